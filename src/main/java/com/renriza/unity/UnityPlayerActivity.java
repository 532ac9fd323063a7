/*
 * Hosts a Unity player inside an Android activity and passes session values from the launching
 * intent to the Unity scene. onCreate detects compass and gyroscope support, copies intent extras
 * into static fields and records itself in the static act field before building the player. The
 * static get_ methods each send one of those fields to a method of the "SceneController" object
 * through UnitySendMessage, so they report whatever the last onCreate stored. The lifecycle,
 * focus, key and touch callbacks forward to the same UnityPlayer, and one static TextToSpeech
 * engine is shared across instances for spoken output.
 */
package com.renriza.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.renriza.utils.Alert;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

/**
 * onInit is left empty, so speaking does not wait for the engine to report readiness.
 */
public class UnityPlayerActivity extends Activity implements TextToSpeech.OnInitListener{
    protected UnityPlayer mUnityPlayer;
    /**
     * Latest instance to run onCreate; the static navigation helpers finish and launch activities
     * through it rather than through their Activity argument.
     */
    protected static UnityPlayerActivity act;
    /**
     * Defaults used until an intent supplies a value; being static, values persist from one launch
     * to the next unless overwritten.
     */
    public static String token = "0", uid = "0", place_id = "0", company_id = "0", big_surface_id = "0", first_place_id = "0", serv_type = "1", check_sensor_compass = "0", check_sensor_gyro = "1", companySubsidiary = "";
    public static String urlLogo = "", url360 = "", companyName = "", companyId = "", bigCompanyId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, which happens at the end of onCreate, or the window
        // feature request is rejected.
        UnityPlayerActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A previous instance's engine is shut down before the shared static reference is
        // replaced, so only one engine is held at a time.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(this, this);
        Bundle ud = getIntent().getExtras();
        PackageManager packageManager = getPackageManager();
        // Stored as "1" or "0" strings because they are sent to Unity as message text.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            check_sensor_compass = "1";
        } else {
            check_sensor_compass = "0";
        }
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
            check_sensor_gyro = "1";
        } else {
            check_sensor_gyro = "0";
        }
        if(ud!=null)
        {
            // Assigned without a null check, so a missing "uid" or "token" extra sets the field to
            // null.
            uid = ud.getString("uid");
            token = ud.getString("token");

            // Note the key crossover: company_id reads "true_company_id", while big_surface_id
            // reads "company_id"; both fall back to "0".
            company_id = ud.getString("true_company_id") == null ? "0" : ud.getString("true_company_id");
            big_surface_id = ud.getString("company_id") == null ? "0" : ud.getString("company_id");

            // These keys only overwrite when present, so an absent key keeps the value from an
            // earlier launch.
            if (ud.getString("place_id")!=null){
                place_id =ud.getString("place_id");
            }
            if (ud.getString("first_place_id")!=null){
                first_place_id =ud.getString("first_place_id");
            }
            if (ud.getString("serv_type")!=null){
                serv_type =ud.getString("serv_type");
            }

            if (ud.getString("place_image_360_url")!=null){
                url360 =ud.getString("place_image_360_url");
            }

            if (ud.getString("company_logo_url")!=null && !ud.getString("company_logo_url").equals("")){
                urlLogo =ud.getString("company_logo_url");
            }

            if (ud.getString("companyId")!=null && !ud.getString("companyId").equals("")){
                companyId =ud.getString("companyId");
            }
            if (ud.getString("bigCompanyId")!=null && !ud.getString("bigCompanyId").equals("")){
                bigCompanyId =ud.getString("bigCompanyId");
            }


            // Unlike the fields above, companyName and companySubsidiary are reset when their
            // extras are missing, to "" and "0" respectively.
            if (ud.getString("company_name")!=null){
                companyName =ud.getString("company_name");
            } else {
                companyName = "";
            }

            if (ud.getString("companysubsidiary")!=null && !ud.getString("companysubsidiary").equals("")){
                companySubsidiary =ud.getString("companysubsidiary");
            } else {
                companySubsidiary = "0";
            }

        }
        // Opaque 32-bit format for the window surface that the Unity player draws into.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        // Set before setContentView so the static helpers can reach this instance once the player
        // is shown.
        act = this;
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

    }

    @Override protected void onDestroy ()
    {
        // Only the current instance shuts the engine; an older instance destroyed after a newer
        // one started leaves the newer engine running.
        if (act == this && textToSpeech != null) {
            textToSpeech.shutdown();
        }
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    /**
     * Resets serv_type to "1" so the next scene sees the default, finishes the stored instance,
     * then queues a back press on its UI thread via end().
     */
    public static void ReturnToMainActivity(Activity act){
        serv_type = "1";
        UnityPlayerActivity.act.finish();
        UnityPlayerActivity.act.end();
    }

    /**
     * Starts PrizeActivity from the stored instance; the act parameter is shadowed by the static
     * field and not used.
     */
    public static void getMyPrizes(Activity act){
        Intent intent = new Intent(UnityPlayerActivity.act, com.renriza.activitys.PrizeActivity.class);
        UnityPlayerActivity.act.startActivity(intent);
    }

    public static void get_first_place_id() {
        UnityPlayer.UnitySendMessage("SceneController", "u_first_place_id", first_place_id);
    }

    public static void get_place_id() {
        UnityPlayer.UnitySendMessage("SceneController", "u_get_place_id", place_id);
    }

    public static void get_u_id(){
        UnityPlayer.UnitySendMessage("SceneController", "u_get_u_id", uid);
    }

    public static void get_token(){
        UnityPlayer.UnitySendMessage("SceneController", "u_get_token", token);
    }

    public static void get_companyId(){
        UnityPlayer.UnitySendMessage("SceneController", "u_get_companyId", companyId);
    }

    public static void get_company_id(){
        UnityPlayer.UnitySendMessage("SceneController", "u_get_company_id", company_id);
    }
    public static void get_big_surface_id(){
        UnityPlayer.UnitySendMessage("SceneController", "u_get_big_surface_id", big_surface_id);
    }

    static TextToSpeech textToSpeech;

    public static void make_toast(String alert) {
        Alert.INSTANCE.toast(alert);
    }

    /**
     * Requires onCreate to have created the engine first; null or empty text is ignored. On API 28
     * and above the rate is set to 1.5 before each call, and QUEUE_FLUSH drops any utterance still
     * queued.
     */
    public static void textToSpeech(final String text) {
        if (text != null && !"".equals(text)) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
                textToSpeech.setSpeechRate(1.5f);
            }
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    @Override
    public void onInit(int status) {

    }

    public static void get_type_serv(){
        UnityPlayer.UnitySendMessage("SceneController", "u_get_type_serv", serv_type);
    }
    public static void get_check_sensor_compass() {
        UnityPlayer.UnitySendMessage("SceneController", "u_get_check_sensor_compass", check_sensor_compass);
    }
    public static void get_check_sensor_gyro() {
        UnityPlayer.UnitySendMessage("SceneController", "u_get_check_sensor_gyro", check_sensor_gyro);
    }

    public static void get_big_surface_url_logo(){
        UnityPlayer.UnitySendMessage("SceneController", "u_get_big_surface_url_logo", urlLogo);
    }
    public static void get_url_360(){
        UnityPlayer.UnitySendMessage("SceneController", "u_get_url_360", url360);
    }
    public static void get_company_sub() {
        UnityPlayer.UnitySendMessage("SceneController", "u_get_company_sub", companySubsidiary);
    }
    public static void get_big_surface_name() {
        UnityPlayer.UnitySendMessage("SceneController", "u_get_big_surface_name", companyName);
    }

    public static void get_language() {
        // Sends the three-letter ISO 639-2 code of the default locale, for example "eng" for
        // English.
        final String lang = Locale.getDefault().getISO3Language();
        UnityPlayer.UnitySendMessage("SceneController", "u_get_language", lang);
    }

    /**
     * Wraps onBackPressed in runOnUiThread so it can be called from a non-UI thread.
     */
    public void end() {
        runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayerActivity.this.onBackPressed();
            }
        });
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to the player; all other actions take the normal
        // dispatch path, which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
}
