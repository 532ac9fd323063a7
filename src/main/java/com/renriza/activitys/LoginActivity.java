/*
 * Signs a user in either with email and password or through the Facebook SDK login button, then
 * opens MainActivity. Both paths call showProgress to swap the form for an animated indicator,
 * post form fields through Ion to the same web service URL family, and hand the JSON reply to
 * JSONManager.login. A true result leads to gotoIntroduction, while a false result or network
 * error calls hideProgress to restore the form. Launch extras can start either path automatically,
 * and Facebook results only arrive because onActivityResult forwards them to the shared
 * CallbackManager.
 */
package com.renriza.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.decoder.Base64ParseToUrl;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.login.TermsAndConditionsActivity;
import com.renriza.kotlin.login.forgotPasswordActivity;
import com.renriza.singletons.DataDevice;
import com.renriza.utils.Alert;
import com.renriza.utils.TranformString;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate and fed by onActivityResult; the login button's callback is registered
     * against it, so it must exist before any Facebook result arrives.
     */
    private CallbackManager callbackManager;

    /**
     * Set either from the form in Login or from launch extras in onCreate, and read later by
     * loginNormal when its request is built.
     */
    private String email;
    private String password;
    /**
     * Refreshed from DataDevice just before each login path runs; loginNormal reads this field
     * instead of fetching the token itself, so callers must set it first.
     */
    private String device_token_push;


    @SuppressLint("StaticFieldLeak")
    public static Activity father;


    /**
     * Posts the stored email, the password run through TranformString.sha256 and the device
     * details to web service 1 as form fields. JSONManager.login, given the root content view,
     * decides the outcome: true opens MainActivity, while false or a transport exception brings
     * the form back through hideProgress.
     */
    public void loginNormal() {

        showProgress();
        Ion.with(this)
                .load("https://service.example/ws/index.php/service/ws/ws_id/1")
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_email", email)
                .setBodyParameter("user_password", TranformString.sha256(password))
                .setBodyParameter("device_token_push", device_token_push)
                .setBodyParameter("device_id_unique", DataDevice.Companion.getInstance().getUniqueID())
                .setBodyParameter("device_type_id", "2")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e == null) {
                    boolean is_Ok = JSONManager.Companion.login(jsonObject, false, findViewById(android.R.id.content));
                    if (is_Ok)
                        gotoIntroduction();
                    else
                        hideProgress();
                } else {
                    hideProgress();
                }
            }
        });
    }


    //With data are passed by parameters so "vrs" = "2" will be added no matter what
    public void LoginFacebook(String... data) {
        showProgress();
        Map<String, List<String>> bodyParameters;
        bodyParameters = new HashMap<>();

        // data[0] selects the web service id appended to the URL, and the rest are key/value
        // pairs. With the call from onCreate, "14" gives a URL ending in ws_id/14, and i=1 maps
        // data[1] "user_facebook_id" to data[2]. An odd number of trailing items would make data[i
        // + 1] run past the array end.
        String urlWS = "https://service.example/ws/index.php/service/ws/ws_id/" + data[0];
        for (int i = 1; i < data.length; i += 2)
            bodyParameters.put(data[i], Collections.singletonList(data[i + 1]));


        Ion.with(this)
                .load(urlWS)
                .setBodyParameters(bodyParameters)
                .setBodyParameter("vrs", "2")
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if (e == null) {
                    // Unlike loginNormal, this call passes true and no view to JSONManager.login.
                    boolean is_Ok = JSONManager.Companion.login(jsonObject, true);

                    if (is_Ok)
                        gotoIntroduction();
                    else
                        hideProgress();
                } else {
                    hideProgress();
                }
            }
        });
    }


    /**
     * Kept as a field so the delayed Runnable in onCreate can call performClick on it.
     */
    LoginButton loginButton;

    /**
     * Hides the soft keyboard, then replaces the login form with the progress ImageView. On
     * Lollipop or later it loads a drawable and starts it only if it implements Animatable; older
     * versions get a different static image. requireNonNull makes a missing input service fail at
     * once with an exception.
     */
    public void showProgress() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(inputMethodManager).hideSoftInputFromWindow(findViewById(R.id.login_form).getWindowToken(), 0);
        findViewById(R.id.login_form).setVisibility(View.GONE);
        findViewById(R.id.login_progress).setVisibility(View.VISIBLE);

        ImageView pImage = (ImageView) findViewById(R.id.login_progress);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pImage.setImageResource(2131230834);
            Drawable drawable = pImage.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } else {
            pImage.setImageResource(2131230813);
        }

    }

    /**
     * Only swaps the visibility back; an animation started in showProgress is not stopped here.
     */
    public void hideProgress() {
        findViewById(R.id.login_form).setVisibility(View.VISIBLE);
        findViewById(R.id.login_progress).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back navigation opens InitActivity and finishes this screen instead of simply closing
        // it, so this activity does not stay on the stack.
        Intent intent = new Intent(LoginActivity.this, InitActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492916);

        //Font for facebook icon
        Typeface font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        // The icomoon.ttf typeface supplies the glyph for the private-use character set below, so
        // the icon only renders with this font applied.
        TextView facebook_icon = (TextView) findViewById(R.id.facebook_icon);
        facebook_icon.setTypeface(font);
        facebook_icon.setText("\uea1c");

        findViewById(R.id.change_pass).setOnClickListener(this);
        findViewById(R.id.email_sign_in_button).setOnClickListener(this);
        findViewById(R.id.conditions).setOnClickListener(this);

        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);

        //Facebook Enviroment
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions(Arrays.asList("public_profile", "user_friends", "email"));

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {


            @Override
            public void onSuccess(LoginResult loginResult) {
                // Once Facebook grants a token, a Graph "me" request fetches the fields set below
                // and runs asynchronously, so the login continues only inside this callback.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                // A null profile object, as on a failed Graph request, restores
                                // the form and stops.
                                if (object == null) {
                                    hideProgress();
                                    return;
                                }
                                Alert.INSTANCE.toast(getString(2131755755) + " \n " + object.optString("name"));
                                device_token_push = DataDevice.Companion.getInstance().getPushToken();

                                // Builds "first middle last" with single spaces and skips the
                                // middle name when it is empty; first "Ana", no middle and last
                                // "Ruiz" give "Ana Ruiz". optString returns "" for absent keys, so
                                // missing parts leave only the spaces.
                                String usernameFull = object.optString("first_name") + " ";

                                String middle = object.optString("middle_name");

                                if (middle != null && !middle.equals(""))
                                    usernameFull += object.optString("middle_name") + " ";

                                usernameFull += object.optString("last_name");

                                // The full name is Base64-encoded from its default-charset bytes,
                                // then passed through Base64ParseToUrl.ParseBase64 before it is
                                // sent.
                                usernameFull = Base64.encodeToString(usernameFull.getBytes(), Base64.DEFAULT);
                                usernameFull = Base64ParseToUrl.ParseBase64(usernameFull);

                                // Web service 14 receives the Facebook id, the encoded name and
                                // the device fields as pairs; LoginFacebook adds vrs itself.
                                LoginFacebook("14", "user_facebook_id", object.optString("id"),
                                        "user_name_full", usernameFull,
                                        "device_token_push", device_token_push,
                                        "device_type_id", "2",
                                        "device_id_unique", DataDevice.Companion.getInstance().getUniqueID());
                            }
                        });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "first_name,last_name,middle_name,id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }


            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }

        });


        // Launch extras choose an automatic login: clickfacebook starts the Facebook flow,
        // otherwise both em and pw must be non-empty to start an email login. With no extras the
        // form just waits for input.
        Bundle intent = getIntent().getExtras();
        if (intent != null) {

            if (intent.getBoolean("clickfacebook", false)) {

                showProgress();
                Handler handler = new Handler();
                // postDelayed runs the click 300 ms later on this thread, after onCreate has
                // returned, not while it is still running.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginButton.performClick();
                    }
                }, 300);

            } else {
                email = intent.getString("em", "");
                password = intent.getString("pw", "");
                if (!email.equals("") && !password.equals("")) {
                    showProgress();
                    // Filled here because loginNormal reads the field rather than fetching the
                    // token.
                    device_token_push = DataDevice.Companion.getInstance().getPushToken();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loginNormal();
                        }
                    }, 300);
                }
            }
        }


    }


    @Override
    public void onClick(View v) {

        // Only the three listeners set in onCreate reach here; any other id falls through without
        // action.
        switch (v.getId()) {

            case R.id.email_sign_in_button:
                Login();
                break;
            case R.id.change_pass:
                gotoRestorePassword();
                break;
            case R.id.conditions:
                Intent intent = new Intent(LoginActivity.this, TermsAndConditionsActivity.class);
                startActivity(intent);
                break;
        }

    }

    private EditText mEmailView;
    private EditText mPasswordView;

    /**
     * Validates the form, then calls loginNormal. The password is checked before the email, so
     * when both are empty both fields show errors but focus lands on the email field, the last one
     * assigned.
     */
    public void Login() {
        device_token_push = DataDevice.Companion.getInstance().getPushToken();
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);
        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the login attempt.
        email = mEmailView.getText().toString();
        password = mPasswordView.getText().toString();

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(2131755197));
            focusView = mPasswordView;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(2131755196));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            loginNormal();
        }
    }

    public void gotoRestorePassword() {
        Intent intent = new Intent(LoginActivity.this, forgotPasswordActivity.class);
        startActivity(intent);
    }

    public void gotoIntroduction() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Without forwarding to callbackManager, the LoginButton callback registered in onCreate would
     * never receive the login result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook Activity result
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
