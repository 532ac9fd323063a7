/*
 * Lets the signed-in user change their password. onCreateView binds the fields and two buttons,
 * and the save button runs sendNewPassword, which checks the new password locally before posting.
 * Both passwords are hashed with toSha256 and then encoded with toBase64, and they are sent along
 * with the user id and token held by the DataUser singleton. The response callback either shows
 * the server's refusal message or moves on to the profile screen.
 */
package com.renriza.fragments.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.customviews.SoinRomanEditText;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    SoinRomanEditText oldPassword;
    SoinRomanEditText newPassword;
    SoinRomanEditText confirmNewPassword;
    SoinRomanTextView changePsswordMessage;
    View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are cached in fields here, so sendNewPassword can only run after onCreateView
        // has returned.
        mView = inflater.inflate(2131492979, container, false);

        oldPassword = (SoinRomanEditText) mView.findViewById(R.id.change_old_password);
        newPassword = (SoinRomanEditText) mView.findViewById(R.id.change_new_password);
        confirmNewPassword = (SoinRomanEditText) mView.findViewById(R.id.change_confirm_new_password);
        changePsswordMessage = (SoinRomanTextView) mView.findViewById(R.id.change_password_messages);

        mView.findViewById(R.id.edit_profile_change_info).setOnClickListener(this);
        mView.findViewById(R.id.button_profile_back).setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_profile_back:
                getActivity().onBackPressed();
                break;

            case R.id.edit_profile_change_info:
                sendNewPassword();
                break;

        }
    }

    public void sendNewPassword(){

        // length() counts the characters in the field, so a new password needs at least 7
        // characters; a 6-character entry such as "abcdef" gets the first message.
        if(newPassword.length() <= 6) {
            changePsswordMessage.setText(getString(2131755617));
        }
        else if(!newPassword.getText().toString().equals(confirmNewPassword.getText().toString())){
            changePsswordMessage.setText(getString(2131755616));
        }else {

            String oldPasswordEnc = toSha256(oldPassword.getText().toString());
            String newPasswordEnc = toSha256(newPassword.getText().toString());

            // Ion sends the POST asynchronously and calls the callback later. Nothing here
            // disables the button, so each tap sends another request.
            Ion.with(getContext())
                    .load("https://ws-backend.example/ws/index.php/service/ws/ws_id/61")
                    .setBodyParameter("uid", DataUser.Companion.getInstance().getUserId())
                    .setBodyParameter("token", DataUser.Companion.getInstance().getToken())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("user_id", toBase64(DataUser.Companion.getInstance().getUserId()))
                    .setBodyParameter("user_password_type", "1")
                    .setBodyParameter("user_password", toBase64(oldPasswordEnc))
                    .setBodyParameter("user_password1", toBase64(newPasswordEnc))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {

                            // When the request fails, nothing is shown. On success the code
                            // expects ws_response.data.result to be present in the body.
                            if(e == null){

                                JsonObject response = result.get("ws_response").getAsJsonObject();
                                JsonObject data = response.get("data").getAsJsonObject();

                                // A result of 0 means the change was refused, and the server's
                                // message is shown. Any other value is reported and, while this
                                // fragment is still attached, reopens the user's own profile
                                // (profileType 0) and finishes this activity.
                                if(data.get("result").getAsInt() == 0){
                                    changePsswordMessage.setText(result.get("ws_result_message").getAsString());
                                }else{
                                    Alert.INSTANCE.toast(MyApplication.Companion.getAppContext().getString(2131755701));
                                    // The toast uses the application context, so it appears even
                                    // after this fragment is detached; this guard only skips the
                                    // navigation in that case.
                                    if (getActivity() == null) return;

                                    Intent intent = new Intent(getActivity(), MainProfileActivity.class);
                                    intent.putExtra("profileType", 0);
                                    intent.putExtra("idProfileUser", DataUser.Companion.getInstance().getUserId());
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Returns the SHA-256 digest as lowercase hex, two characters per byte, 64 in all. Masking
     * with 0xff turns a negative byte such as -1 into "ff", and a single-digit result such as "a"
     * is padded to "0a". base.getBytes() uses the platform default charset. If SHA-256 is
     * unavailable, the empty StringBuffer is returned as "".
     */
    public String toSha256(String base) {
        StringBuffer hexString = new StringBuffer();
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(base.getBytes());
            byte[] hash = digest.digest();

            for (int i = 0; i < hash.length; i++) {
                String hex = Integer.toHexString(0xff & hash[i]);
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hexString.toString();

    }

    /**
     * Encodes the UTF-8 bytes as single-line Base64, then replaces '/' with ',' and '+' with '.'.
     * For example, the bytes 0xFB 0xFF encode to "+/8=" and are sent as ".,8="; the '=' padding is
     * kept. If UTF-8 were unsupported, the empty array would encode to "".
     */
    private String toBase64(String data){

        byte[] dataByte = new byte[0];
        try {
            dataByte = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return Base64.encodeToString(dataByte, Base64.NO_WRAP).replace("/", ",").replace("+", ".");
    }

}
