/*
 * A sign-up screen: onCreate sets the icon font, sizes the header and wires the register, login
 * and terms buttons. A register tap runs evalueData, which reads and checks the three fields.
 * registerUser then posts the encoded name, the email and the password as passed through
 * TranformString.sha256 with Ion, while showProgress swaps the form for a loader. A successful
 * result from JSONManager.stateResult leads to initAplication, which opens LoginActivity with the
 * email and password and finishes both this screen and the activity held in father. Any failure
 * restores the form through hideProgress.
 */
package com.renriza.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.decoder.Base64ParseToUrl;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.login.TermsAndConditionsActivity;
import com.renriza.utils.Alert;
import com.renriza.utils.DeviceSize;
import com.renriza.utils.TranformString;

import java.util.Objects;

public class RegisterActivity extends Activity implements View.OnClickListener{
    /**
     * Filled by evalueData and read later by registerUser and initAplication.
     */
    private String nm,em,pw;
    @SuppressLint("StaticFieldLeak")
    public static Activity father;
    public void registerUser() {
        // The name is turned into bytes with the platform default charset, Base64-encoded, and
        // then passed through Base64ParseToUrl.ParseBase64 before it is sent.
        String name = Base64ParseToUrl.ParseBase64(Base64.encodeToString(nm.getBytes(), Base64.DEFAULT));
        showProgress();
        Ion.with(this)
                .load("http://service.example/ws/index.php/service/ws/ws_id/2")
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_name_full", name)
                .setBodyParameter("user_email", em)
                .setBodyParameter("user_password", TranformString.sha256(pw))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            // A failed state and a network error both just restore the form; no
                            // message is shown here.
                            if (JSONManager.Companion.stateResult(result))
                                initAplication();
                            else
                                hideProgress();
                        } else
                            hideProgress();
                    }
                });
    }

    void initAplication() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a 100 ms delay, LoginActivity receives the password and email as the
                // extras pw and em.
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.putExtra("pw",pw);
                intent.putExtra("em",em);
                startActivity(intent);
                father.finish();
                finish();
            }
        },100);
    }

    public void showProgress(){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the form's window token before the form itself is hidden.
        Objects.requireNonNull(inputManager).hideSoftInputFromWindow(findViewById(R.id.registration).getWindowToken(), 0);

        findViewById(R.id.registration).setVisibility(View.GONE);
        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);
        ImageView loaderImage = (ImageView) findViewById(R.id.login_progress);
        // API 21 and later get the animated drawable, which is started only if it is Animatable;
        // older devices show a static image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            loaderImage.setImageResource(R.drawable.avd_login_anim);
            Drawable drawable = loaderImage.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } else
            loaderImage.setImageResource(R.drawable.logo_loading);
    }
    public void hideProgress(){
        findViewById(R.id.registration).setVisibility(View.VISIBLE);
        findViewById(R.id.login_progress).setVisibility(View.GONE);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Typeface mTypeface = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        TextView facebookIcon = (TextView) findViewById(R.id.facebook_icon);
        facebookIcon.setTypeface(mTypeface);
        facebookIcon.setText("\uea1c");

        // The header height is set to half of the first value that DeviceSize.size returns.
        findViewById(R.id.login_layout).getLayoutParams().height = DeviceSize.size(this)[0]/2;
        findViewById(R.id.register_button).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.conditions).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_button:{
                if(evalueData())
                    registerUser();
            }break;
            case R.id.login_button:{
                Intent intent = new Intent(this, LoginActivity.class);
                // The clickfacebook extra is set to true for LoginActivity.
                intent.putExtra("clickfacebook",true);
                startActivity(intent);
                father.finish();
                finish();
            }break;
            case R.id.conditions:{
                startActivity(new Intent(this, TermsAndConditionsActivity.class));
            }break;
        }
    }

    private boolean evalueData() {
        // Every check runs even after one fails, so all the field errors appear together.
        boolean evalue = true;
        nm = ((TextView) findViewById(R.id.registration_name)).getText().toString();
        em = ((TextView) findViewById(R.id.registration_email)).getText().toString();
        pw = ((TextView) findViewById(R.id.registration_pass)).getText().toString();
        if (TextUtils.isEmpty(pw)) {
            ((TextView) findViewById(R.id.registration_pass)).setError(getResources().getString(R.string.errorEmptyPW));
            evalue = false;
        }
        if (TextUtils.isEmpty(em)) {
            ((TextView) findViewById(R.id.registration_email)).setError(getResources().getString(R.string.errorEmptyPW));
            evalue = false;
        }
        if (TextUtils.isEmpty(nm)) {
            ((TextView) findViewById(R.id.registration_name)).setError(getResources().getString(R.string.errorEmptyPW));
            evalue = false;
        }
        // An empty password also fails this length check, so it gets both the field error and the
        // snackbar; "abc123", with 6 characters, is rejected here.
        if (pw.length() < 8) {
            Alert.INSTANCE.snackBar(getResources().getString(R.string.eightCharacters),findViewById(android.R.id.content));
            evalue = false;
        }
        // An empty email fails both this check and the empty check, and this later setError
        // replaces the earlier message.
        if (!isEmailValid(em)) {
            ((TextView) findViewById(R.id.registration_email)).setError(getResources().getString(R.string.bad_email));
            evalue = false;
        }
        return evalue;
    }

    boolean isEmailValid(CharSequence email) {
        // Uses the platform's EMAIL_ADDRESS pattern and requires the whole text to match.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onBackPressed() {
        // Back always opens InitActivity and closes this screen instead of returning to the
        // previous one.
        startActivity(new Intent(this,InitActivity.class));
        finish();
    }
}
