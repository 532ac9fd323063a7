/*
 * Shows a small profile menu for another user, whose id, relation and alert state arrive as intent
 * extras, and sends the chosen action to the web service. onCreate reads the extras, relabels or
 * hides the block and notifications rows, and wires the back, block and notifications views to
 * onClick. onClick routes a tap to blockUser or, depending on user_alert, to notificationUser or
 * unNotificationkUser. Each of these posts the current user's uid and token from DataUser through
 * Ion and closes the menu when the call succeeds. onPause also closes it, so the menu never
 * survives losing the foreground.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flurgle.camerakit.R;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.singletons.DataUser;

public class MenuProfileActivity extends Activity implements View.OnClickListener {

	public String relation;

	public static boolean isCompany = false;

	public static Activity activityFather;

	public String user_id;
	/**
	 * When this equals "1", the notifications row is relabelled and a tap sends user_alert 0; any
	 * other value makes a tap send 1.
	 */
	String user_alert = "0";

	/**
	 * Sent as type_id by blockUser. Stays "0" unless onCreate sets it to "1", which happens when
	 * relation is "1".
	 */
	String type_id = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131492924);

		Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "icomoon.ttf");

		TextView button = (TextView) findViewById(R.id.back);
		button.setTypeface(font);
		button.setText("\ue9e1");
	    findViewById(R.id.back).setOnClickListener(this);
        findViewById(com.renriza.R.id.block).setOnClickListener(this);
        findViewById(com.renriza.R.id.notifications).setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) { 
        	relation = extras.getString("relation");
        	user_id = extras.getString("user_id");
        	user_alert = extras.getString("user_alert");
        }

        // Relation "1" relabels the block row and flips type_id; relation "5" removes the block
        // row from the layout with GONE.
        if("1".equals(relation)){
            ((TextView) findViewById(com.renriza.R.id.block_text)).setText(getString(2131755742));
			type_id = "1";
        }
		else if("5".equals(relation))
			findViewById(com.renriza.R.id.block).setVisibility(View.GONE);

		// A user_alert of "1" relabels the notifications row to match the request onClick will
		// send, while "5" hides the block row, not the notifications row.
		if(user_alert.equals("1")){
			((TextView) findViewById(com.renriza.R.id.notifications_text)).setText(getString(2131755737));
		} else if(user_alert.equals("5"))
			findViewById(com.renriza.R.id.block).setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		// Finishing on every pause closes the menu as soon as another activity or the home screen
		// takes over.
		super.onPause();  
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
        {
           case R.id.back:
              finish();
          	  break;
        	    
           case com.renriza.R.id.block:
               blockUser();
           	  break;

               case com.renriza.R.id.notifications:
                   if (user_alert.equals("1"))
                       unNotificationkUser();
                   else
                       notificationUser();
                   break;

        }  
	}

    void notificationUser() {

        // Posts uid, token, vrs 2, the target user_id and user_alert 1; unNotificationkUser sends
        // the same request with user_alert 0. On failure the stack trace is printed and the menu
        // stays open.
        Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/77")
                .setBodyParameter("uid", DataUser.Companion.getInstance().getUserId()).setBodyParameter("token", DataUser.Companion.getInstance().getToken())
                .setBodyParameter("vrs", "2").setBodyParameter("user_id", user_id).setBodyParameter("user_alert", "1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
                    if (e == null) {
                        finish();
                    } else
                        e.printStackTrace();
                }
                });

    }


    void unNotificationkUser() {

        Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/77")
                .setBodyParameter("uid", DataUser.Companion.getInstance().getUserId()).setBodyParameter("vrs", "2").setBodyParameter("user_id", user_id)
                .setBodyParameter("token", DataUser.Companion.getInstance().getToken()).setBodyParameter("user_alert", "0")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
                    if (e == null) {
                        finish();
                    } else
                        e.printStackTrace();
                }
                });

    }


    void blockUser() {

		// Sends the shown user as foreign_id with the type_id chosen in onCreate; success closes
		// the menu, and a failure is dropped without any log line.
		Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/130")
				.setBodyParameter("uid", DataUser.Companion.getInstance().getUserId()).setBodyParameter("vrs", "2")
				.setBodyParameter("foreign_id", user_id).setBodyParameter("token", DataUser.Companion.getInstance().getToken())
				.setBodyParameter("type_id", type_id)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
					if (e == null) {
						finish();
					} 
				}
				});

	}

}
