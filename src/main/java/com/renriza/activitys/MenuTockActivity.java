/*
 * Shows an overlay menu of actions on one tock, identified by tock_id and its owner user_id, drawn
 * over a blurred screenshot of the calling activity. The caller must set the static activityFather
 * and adapter before starting it: onCreate screenshots activityFather, and the award, block,
 * delete and report callbacks remove the row at position from adapter. onCreate reads the extras,
 * and TypeTock decides from ownership and user_follow which rows are visible and what they do.
 * onClick then routes taps to methods that each post one Ion request with the current user's
 * credentials. Most successful requests close the menu; Follow and UnFollow instead hand the
 * response to JSONManager and leave it open.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.adapters.TocksAdapter;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.singletons.DataUser;
import com.renriza.utils.FilterImage;

public class MenuTockActivity extends Activity implements View.OnClickListener
{
	private TextView shareImage, deleteImage, reportIcon, notificationIcon, awardIcon,
			spamIcon, violenceIcon, adultIcon, prohibitedIcon;
	private ImageView imageCoverDelete, imageCoverReport, imageCoverNotification;

	/**
	 * These are filled from int extras, and Bundle.getInt returns 0 for a missing key. An absent
	 * user_follow therefore behaves as follow state 0 in TypeTock and onClick.
	 */
	public int user_follow, user_alert, position;

	public String tock_id, user_id;

	/**
	 * Sent by reportTock as reason_id. Each reason row overwrites it just before the call
	 * (violence 1, prohibited 2, adult 3, spam 4); spam's value is also the default.
	 */
	private String reportType = "4";

	/**
	 * Must be assigned before this activity starts, because onCreate reads its window to build the
	 * background.
	 */
	public static Activity activityFather;

    /**
     * The award, block, delete and report callbacks remove the row at position from this list;
     * like activityFather, it is static and set from outside.
     */
    public static TocksAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations suppresses the window transition, so the blurred copy of
		// the previous screen appears in place.
		overridePendingTransition(0, 0);
		setContentView(2131492925);

		Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "icomoon.ttf");

		shareImage = (TextView) findViewById(R.id.share_image);
		deleteImage = (TextView) findViewById(R.id.delete_image);
		reportIcon = (TextView) findViewById(R.id.report_icon);
		notificationIcon = (TextView) findViewById(R.id.notification_icon);
		awardIcon = (TextView) findViewById(R.id.award_image);
		spamIcon = (TextView) findViewById(R.id.spam_icon);
		violenceIcon = (TextView) findViewById(R.id.violence_icon);
		adultIcon = (TextView) findViewById(R.id.adult_icon);
		prohibitedIcon = (TextView) findViewById(R.id.prohibited_icon);

		ImageView imgCover = (ImageView) findViewById(R.id.img_cover_blur);
		imageCoverDelete = (ImageView) findViewById(R.id.img_cover_blur_delete);
		imageCoverReport = (ImageView) findViewById(R.id.img_cover_blur_report);
		imageCoverNotification = (ImageView) findViewById(R.id.img_cover_blur_notification);

		// Blurred screenshot of the calling activity as background
		Bitmap image = FilterImage.getBlurredBitmap(this, getScreenShot(activityFather.getWindow().getDecorView()), 25);
		imgCover.setImageBitmap(image);

		Bundle extras = getIntent().getExtras();
		// Without extras, TypeTock never runs, so the icons keep their layout text and no row, not
		// even back, gets a click listener.
		if (extras != null) { 
			user_follow = extras.getInt("user_follow"); 
			user_alert = extras.getInt("user_alert");
			tock_id = extras.getString("tock_id");
			user_id = extras.getString("user_id");
			position = extras.getInt("position");
		
			TypeTock(font);
		}
		
	}

	/**
	 * Sets the icon font glyphs, then picks the layout. When the tock's user_id equals the
	 * signed-in user, the notification, report and share rows are hidden and delete goes to
	 * onClick, which calls deleteTock. Otherwise user_follow selects a case, and a value outside
	 * 0, 1, 3 and 4 hides nothing and wires only the common rows at the end.
	 */
	public void TypeTock(Typeface font){

		shareImage.setTypeface(font);
		shareImage.setText("\ue9ed");
		deleteImage.setTypeface(font);
		deleteImage.setText("\ue9e4");
		reportIcon.setTypeface(font);
		reportIcon.setText("\uea08");
		notificationIcon.setTypeface(font);
		notificationIcon.setText("\ue90c");
		spamIcon.setTypeface(font);
		spamIcon.setText("\ue959");
		violenceIcon.setTypeface(font);
		violenceIcon.setText("\ue9ea");
		adultIcon.setTypeface(font);
		adultIcon.setText("\ue9ff");
		prohibitedIcon.setTypeface(font);
		prohibitedIcon.setText("\uea07");

		TextView button = (TextView) findViewById(R.id.back);
		button.setTypeface(font);
		button.setText("\ue9e1");

		if(user_id.equals(DataUser.Companion.getInstance().getUserId())){

			findViewById(R.id.notification).setVisibility(View.GONE);
			findViewById(R.id.notification_line).setVisibility(View.GONE);
			imageCoverNotification.setVisibility(View.GONE);
			findViewById(R.id.report).setVisibility(View.GONE);
			findViewById(R.id.report_line).setVisibility(View.GONE);
			imageCoverReport.setVisibility(View.GONE);
			findViewById(R.id.share).setVisibility(View.GONE);
			findViewById(R.id.delete_line).setVisibility(View.GONE);
			imageCoverDelete.setVisibility(View.GONE);
			findViewById(R.id.report_line).setVisibility(View.GONE);
			findViewById(R.id.delete).setOnClickListener(this);

		} else {

			// A user_follow of 1 removes delete and share, leaving report and notifications.
			// Values 3, 4 and 0 turn the share row into a follow or unfollow control, and the
			// delete row into a block action.
			switch (user_follow){
				case 1 :

					findViewById(R.id.delete).setVisibility(View.GONE);
					imageCoverDelete.setVisibility(View.GONE);
					findViewById(R.id.line_delete_layout).setVisibility(View.GONE);
					findViewById(R.id.delete_line).setVisibility(View.GONE);
					findViewById(R.id.share).setVisibility(View.GONE);

					findViewById(R.id.report).setOnClickListener(this);
					findViewById(R.id.notification).setOnClickListener(this);

				break;

				case 3 :

					findViewById(R.id.notification).setVisibility(View.GONE);
					findViewById(R.id.notification_line).setVisibility(View.GONE);

					shareImage.setText("\ue903");
					((TextView) findViewById(R.id.share_text)).setText(getString(2131755223));

					findViewById(R.id.report).setOnClickListener(this);
					findViewById(R.id.notification).setOnClickListener(this);

					((SoinRomanTextView) findViewById(R.id.deleted_text)).setText(getString(2131755081));
					deleteImage.setText("\uea07");
					// This anonymous listener replaces onClick for the delete row, so a tap blocks
					// the author via blockUser rather than deleting the tock.
					findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							blockUser();
						}
					});

					break;

				case 4 :

					shareImage.setText("\ue903");
					((TextView) findViewById(R.id.share_text)).setText(getString(2131755741));
					findViewById(R.id.report).setOnClickListener(this);
					findViewById(R.id.notification).setOnClickListener(this);

					((SoinRomanTextView) findViewById(R.id.deleted_text)).setText(getString(2131755081));
					deleteImage.setText("\uea07");
					findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							blockUser();
						}
					});
				break;

				case 0 :

					shareImage.setText("\ue903");
					((TextView) findViewById(R.id.share_text)).setText(getString(2131755741));

					findViewById(R.id.report).setOnClickListener(this);
					findViewById(R.id.notification).setOnClickListener(this);

					((SoinRomanTextView) findViewById(R.id.deleted_text)).setText(getString(2131755081));
					deleteImage.setText("\uea07");
					findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							blockUser();
						}
					});

					TextView textNotification = (TextView) findViewById(R.id.notification_text);

					// Only case 0 sets the notifications label from user_alert. This matches
					// onClick: 1 picks one label and a tap sends user_alert 0, while any other
					// value picks the other label and sends 1.
					if(user_alert == 1)
					textNotification.setText(getString(2131755737));
					else
					textNotification.setText(getString(2131755738));

					break;
			}


		}	
		// These listeners are set in every branch, including for rows hidden above. The reason
		// rows only become reachable after the report row reveals options_report.
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.spam).setOnClickListener(this);
		findViewById(R.id.violence).setOnClickListener(this);
		findViewById(R.id.adult).setOnClickListener(this);
		findViewById(R.id.prohibited).setOnClickListener(this);

	}

	/**
	 * Renders the root of the given view through its drawing cache and builds a Bitmap from that
	 * cache while it is enabled, then switches the cache off again.
	 */
	public static Bitmap getScreenShot(View view) {
	    View screenView = view.getRootView();
	    screenView.setDrawingCacheEnabled(true);
	    Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
	    screenView.setDrawingCacheEnabled(false);
	    return bitmap;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
        {
           case R.id.back:
              finish();
          	  break;
       	    
           case R.id.notification:

			   if(user_alert == 1)
				   unnotificationkUser();
			   else
				   notificationUser();

           	  break;

           case R.id.report:

        	   // Report swaps the delete panel for the list of reasons; nothing is sent until one
        	   // reason row is tapped.
        	   findViewById(R.id.deleted_tock).setVisibility(View.GONE);
        	   findViewById(R.id.options_report).setVisibility(View.VISIBLE);
        	   
           	  break;
           	  
           case R.id.share: 

        	    // A user_follow of 3 follows and 4 or 0 unfollow; for 1 or any other value the tap
        	    // does nothing.
        	    if(user_follow == 3)
        	    	Follow();
        	    else if(user_follow == 4 || user_follow == 0)
        	    	UnFollow();

           	 break;
 
           case R.id.award:

        	   reportAward();
          	  break;
          	  
           case R.id.violence:
        	   reportType = "1";
        	   reportTock();
          	  break;
          	  
           case R.id.adult:
        	   reportType = "3";
        	   reportTock();
          	  break;

               case R.id.delete:

                   deleteTock();

                   break;
          	  
           case R.id.prohibited:
        	   reportType = "2";
        	   reportTock();
          	  break;
          	  
           case R.id.spam:
        	   reportType = "4";
        	   reportTock();
          	  break;

        }
	}

	/**
	 * Posts tock_id as awards_id with type_id 2, and on success drops the row from adapter and
	 * closes the menu.
	 */
	void reportAward() {

		Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/201")
				.setBodyParameter("uid", DataUser.Companion.getInstance().getUserId()).setBodyParameter("token", DataUser.Companion.getInstance().getToken())
				.setBodyParameter("vrs", "2").setBodyParameter("type_id", "2").setBodyParameter("awards_id", tock_id)
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
					if (e == null) {
						adapter.Delete(position);
						finish();
					}
				}
				});

	}

	/**
	 * Posts user_alert 1 for the author; unnotificationkUser sends 0. Success sets the static
	 * MainActivity.reload flag before closing, and failure leaves the menu open with no message.
	 */
	void notificationUser() {

		Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/77")
				.setBodyParameter("uid", DataUser.Companion.getInstance().getUserId()).setBodyParameter("vrs", "2")
				.setBodyParameter("user_id", user_id).setBodyParameter("token", DataUser.Companion.getInstance().getToken())
				.setBodyParameter("user_alert", "1")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
					if (e == null) {
						MainActivity.reload = true;
						finish();
					}
				}
				});

	}

	void unnotificationkUser() {

		Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/77")
				.setBodyParameter("uid", DataUser.Companion.getInstance().getUserId()).setBodyParameter("vrs", "2")
				.setBodyParameter("user_id", user_id).setBodyParameter("token", DataUser.Companion.getInstance().getToken())
				.setBodyParameter("user_alert", "0")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
					if (e == null) {
						MainActivity.reload = true;
						finish();
					}
				}
				});

	}

	/**
	 * Blocks the author by posting user_id as foreign_id with type_id 0; on success the row at
	 * position leaves adapter and the menu closes.
	 */
	void blockUser() {

		Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/130")
				.setBodyParameter("uid", DataUser.Companion.getInstance().getUserId()).setBodyParameter("vrs", "2")
				.setBodyParameter("foreign_id", user_id).setBodyParameter("token", DataUser.Companion.getInstance().getToken())
				.setBodyParameter("type_id", "0")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
					if (e == null) {
						adapter.Delete(position);
						finish();
					} 
				}
				});

	}


	/**
	 * deleteTock and reportTock share one endpoint and tell the action apart by type_id: 0 here,
	 * and 2 in reportTock, which also sends reason_id.
	 */
	void deleteTock() {

		Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/106")
				.setBodyParameter("uid", DataUser.Companion.getInstance().getUserId()).setBodyParameter("vrs", "2")
				.setBodyParameter("tock_id", tock_id).setBodyParameter("token", DataUser.Companion.getInstance().getToken())
				.setBodyParameter("type_id", "0")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
					if (e == null) {
						adapter.Delete(position);
						finish();
					}
				}
				});

	}

	void reportTock() {

		Ion.with(MyApplication.Companion.getAppContext()).load("https://service.example/ws/index.php/service/ws/ws_id/106")
				.setBodyParameter("uid", DataUser.Companion.getInstance().getUserId()).setBodyParameter("vrs", "2")
				.setBodyParameter("tock_id", tock_id).setBodyParameter("reason_id", reportType)
				.setBodyParameter("token", DataUser.Companion.getInstance().getToken())
				.setBodyParameter("type_id", "2")
				.asJsonObject()
				.setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
					if (e == null) {
						adapter.Delete(position);
						finish();
					}
				}
				});

	}

	/**
	 * Unlike the other requests, this one takes its credentials from DataUser's getParamsServices
	 * map and adds type 1 (UnFollow sends 2) and a tst value from getActualTime. The response goes
	 * to JSONManager.stateResult, and the menu stays open.
	 */
	public void Follow(){

		Ion.with(MyApplication.appContext).load("https://service.example/ws/index.php/service/ws/ws_id/15")
				.setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2")
				.setBodyParameter("user_id", user_id).setBodyParameter("type", "1").setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
					if (e == null) {
						JSONManager.Companion.stateResult(jsonObject);
					} 
				}
				});

	}

	public void UnFollow(){

		Ion.with(MyApplication.appContext).load("https://service.example/ws/index.php/service/ws/ws_id/15")
				.setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2")
				.setBodyParameter("user_id", user_id).setBodyParameter("type", "2").setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {; public void onCompleted(Exception e, JsonObject jsonObject) {
					if (e == null) {
						JSONManager.Companion.stateResult(jsonObject);
					} 
				}
				});

	}
}
