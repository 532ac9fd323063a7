/*
 * Routes the app's start. With a stored session it opens MainActivity and, on top of it, the
 * screen named by a push notification's extras, then closes itself; without one it shows the entry
 * page, whose buttons open LoginActivity or RegisterActivity. notificationTarget maps the
 * notification's data_type to an intent and returns null for anything it does not know.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.singletons.DataUser;

/**
 * The launcher. With a stored session it opens the home, and the tock, profile or conversation
 * that a push notification points at; without one it offers to log in, to log in with Facebook or
 * to sign up.
 */
public class InitActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userId = DataUser.Companion.getInstance().getUserId();
        String token = DataUser.Companion.getInstance().getToken();
        // A session needs a user id that is neither null nor "-1" and a token that is neither null
        // nor empty.
        if (userId != null && !userId.equals("-1") && token != null && !token.equals("")) {
            // The home starts first, so the notification's screen opens above it and back leads to
            // the home.
            startActivity(new Intent(this, MainActivity.class));
            Intent target = notificationTarget(getIntent().getExtras());
            if (target != null) startActivity(target);
            // Finishing keeps this screen out of the back stack once a session exists.
            finish();
            return;
        }
        setContentView(R.layout.activity_init);
        // Both screens get this activity through their static father field.
        LoginActivity.father = this;
        RegisterActivity.father = this;
        findViewById(R.id.init_login).setOnClickListener(this);
        findViewById(R.id.init_facebook).setOnClickListener(this);
        findViewById(R.id.init_register).setOnClickListener(this);
    }

    /**
     * The screen a notification opens (MyFirebaseMessagingService puts data_type and its ids):
     * 1 and 4 a tock, 2 a profile, 3 a chat conversation.
     */
    private Intent notificationTarget(Bundle extras) {
        // A launch without a data_type, such as a tap on the app icon, opens no extra screen.
        if (extras == null || extras.getString("data_type") == null) return null;
        Intent intent = null;
        switch (extras.getString("data_type")) {
            // Types 1 and 4 both open the tock named by data_tock_id.
            case "1":
            case "4":
                intent = new Intent(this, TockActivity.class);
                intent.putExtra("tock_id", extras.getString("data_tock_id"));
                break;
            case "2":
                intent = new Intent(this, MainProfileActivity.class);
                intent.putExtra("profileType", 0);
                intent.putExtra("idProfileUser", extras.getString("data_creator_id"));
                break;
            case "3":
                intent = new Intent(this, ChatConversationActivity.class);
                intent.putExtra("user_id", extras.getString("data_message_creator_id"));
                intent.putExtra("name", extras.getString("title"));
                intent.putExtra("image", extras.getString("icon"));
                intent.putExtra("company", extras.getString("data_message_company_name", ""));
                intent.putExtra("image_company", extras.getString("data_message_company_image", ""));
                break;
        }
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.init_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.init_facebook:
                Intent facebook = new Intent(this, LoginActivity.class);
                // The same login screen, with the clickfacebook extra set to true.
                facebook.putExtra("clickfacebook", true);
                startActivity(facebook);
                break;
            case R.id.init_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }
}
