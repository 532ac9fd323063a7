/*
 * Profile menu screen: it draws its icons from a bundled font and keeps the latitude and longitude
 * from its intent to forward to the profile screen. Each row's tap is routed to another activity.
 * It finishes itself whenever it is paused, so opening any of those screens also closes the menu.
 * The close row clears stored user and data state, calls the Facebook logout helper and restarts
 * at InitActivity in a fresh task.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.controller.ServiceManager;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.kotlin.login.TermsAndConditionsActivity;
import com.renriza.model.DataManager;
import com.renriza.singletons.DataUser;

public class MenuMyProfileActivity extends Activity implements View.OnClickListener{

    public static Activity activityFather;

    /**
     * Location from the launching intent, null if not supplied; it is passed unchanged to
     * MainProfileActivity.
     */
    public String latitude;
    public String longitude;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.mover_izquierda,R.anim.mover_derecha);
        setContentView(R.layout.activity_menu_my_profile);

        // Each icon view shows one private-use code point of icomoon.ttf, so the glyph drawn
        // depends on that font file.
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "icomoon.ttf");
        TextView textView = (TextView)findViewById(R.id.edit_icon);
        textView.setTypeface(typeface);
        textView.setText("\ue913");
        textView = (TextView)findViewById(R.id.prize_icon);
        textView.setTypeface(typeface);
        textView.setText("\uea0a");
        textView = (TextView)findViewById(R.id.change_password_icon);
        textView.setTypeface(typeface);
        textView.setText("\uea09");
        textView = (TextView)findViewById(R.id.change_privacity_icon);
        textView.setTypeface(typeface);
        textView.setText("\ue9ee");
        textView = (TextView)findViewById(R.id.term_and_conditions_icon);
        textView.setTypeface(typeface);
        textView.setText("\uea0b");

        SoinRomanTextView version = (SoinRomanTextView) findViewById(R.id.version);
        version.setText("Version " + "4.2.82");
        findViewById(R.id.edit_profile).setOnClickListener(this);
        findViewById(R.id.view_prize).setOnClickListener(this);
        findViewById(R.id.edit_password).setOnClickListener(this);
        findViewById(R.id.configuration_privacity).setOnClickListener(this);
        findViewById(R.id.term_and_conditions).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            latitude = extras.getString("latitude");
            longitude = extras.getString("longitude");
        }
    }

    /**
     * Because the menu finishes on pause, it is no longer on the back stack once another screen
     * opens.
     */
    @Override
    public void onPause() {
        super.onPause();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_prize:
                startActivity(new Intent(this, PrizeActivity.class));
                break;
            case R.id.edit_profile:
                Intent ii = new Intent(this, MainProfileActivity.class);
                // profileType 2 goes with the current user's own id, and the stored location is
                // forwarded.
                ii.putExtra("profileType", 2);
                ii.putExtra("idProfileUser", DataUser.Companion.getInstance().getUserId());
                ii.putExtra("latitude", latitude);
                ii.putExtra("longitude", longitude);

                startActivity(ii);
                break;
            case R.id.edit_password:
                Intent i = new Intent(this, MainEditProfileActivity.class);
                // MainEditProfileActivity picks its fragment from fragmentType: 1 for the password
                // row, 0 for the privacy row.
                i.putExtra("fragmentType", 1);
                startActivity(i);
                break;
            case R.id.configuration_privacity:
                Intent data = new Intent(this, MainEditProfileActivity.class);
                data.putExtra("fragmentType", 0);
                startActivity(data);
                break;
            case R.id.term_and_conditions:
                startActivity(new Intent(this, TermsAndConditionsActivity.class));
                break;
            case com.flurgle.camerakit.R.id.back:
                finish();
                break;
            case R.id.close:
                // Local user and data storage are cleared before the Facebook logout. NEW_TASK
                // with CLEAR_TASK then removes every existing activity, so back cannot return to
                // signed-in screens.
                DataManager.getInstance().deleteStorage();
                DataUser.Companion.getInstance().deleteStorage();
                ServiceManager.callFacebookLogout(MyApplication.Companion.getAppContext());
                Intent intent = new Intent(this, InitActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;

        }
    }
}
