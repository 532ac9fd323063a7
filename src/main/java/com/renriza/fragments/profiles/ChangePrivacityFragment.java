/*
 * Shows and saves the user's privacy switches. onCreateView binds six switches, requests the
 * blocked users to show how many there are, and calls init to set each switch from the User cached
 * in DataUser. saveData posts every switch as a Base64 "1" or "0" flag, and after a request
 * without error it writes the same flags back into the cached User, so a later init shows the
 * saved state. The ubication and distance switches are stored inverted: checked means "0".
 */
package com.renriza.fragments.profiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.activitys.MainEditProfileActivity;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ChangePrivacityFragment extends Fragment implements View.OnClickListener{

    Switch privacyProfileToggle;
    Switch privacyHideFollowersToggle;
    Switch privacyUseNickname;
    Switch privacyHideUbication;
    Switch privacyShowDistance;
    Switch privacySaveTockPrivate;

    SoinRomanTextView privacityBlockUserNumber;

    LottieAnimationView loaderAnimationView;

    View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(2131492980,container, false);

        privacyProfileToggle = (Switch) mView.findViewById(R.id.privacity_toogle_privacy_profile);
        privacyHideFollowersToggle = (Switch) mView.findViewById(R.id.privacity_toogle_hide_followers);
        privacyUseNickname = (Switch) mView.findViewById(R.id.privacity_toogle_use_nickname);
        privacyHideUbication = (Switch) mView.findViewById(R.id.privacity_toogle_hide_ubication);
        privacyShowDistance = (Switch) mView.findViewById(R.id.privacity_toogle_show_distance);
        privacySaveTockPrivate = (Switch) mView.findViewById(R.id.privacity_toogle_save_tock_private);
        privacityBlockUserNumber = (SoinRomanTextView) mView.findViewById(R.id.privacity_block_user_number);
        loaderAnimationView = (LottieAnimationView) mView.findViewById(R.id.loader_animation_view);

        mView.findViewById(R.id.edit_profile_change_info).setOnClickListener(this);
        mView.findViewById(R.id.button_profile_back).setOnClickListener(this);
        mView.findViewById(R.id.privacity_block_container).setOnClickListener(this);

        // This request starts on every onCreateView. Its callback writes to
        // privacityBlockUserNumber, so the findViewById calls above must stay before it.
        Ion.with(getContext())
                .load("https://ws-backend.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameter("uid", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("token",DataUser.Companion.getInstance().getToken())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("data_blocked", "1")
                .setBodyParameter("data_request_type", "1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (e == null) {


                            // The whole response is logged at error level under the tag RESULT.
                            Log.e("RESULT", result.toString());
                            List<User> usersBlocked = JSONManager.Companion.getUsersBlocked(result, "data_blocked", "user");

                            // A null list from JSONManager shows "0"; otherwise the list's size is
                            // shown, so three blocked users show "3".
                            privacityBlockUserNumber.setText((usersBlocked != null ? usersBlocked.size() + "" : "0"));

                        }
                    }
                });


        // init runs right after the request starts, so the switches show the cached values while
        // the count is still loading.
        init();

        return mView;
    }

    public void init(){

        // Every privacy field read here except user_privacity_ghost is compared without a null
        // check, so those fields must be non-null in the cached User.
        User user = DataUser.Companion.getInstance().getUser();

        privacyProfileToggle.setChecked(user.user_privacity_profile.equals("1"));
        privacyHideFollowersToggle.setChecked(user.user_privacity_followers.equals("1"));
        privacyUseNickname.setChecked(user.user_privacity_name.equals("1"));
        // A null ghost value leaves the switch unchecked. Only "0" checks it, because this flag is
        // stored inverted.
        privacyHideUbication.setChecked(user.user_privacity_ghost != null && user.user_privacity_ghost.equals("0"));
        // This mapping is also inverted: "0" means the distance is shown.
        privacyShowDistance.setChecked(user.user_privacity_location.equals("0"));
        privacySaveTockPrivate.setChecked(user.user_privacity_tockprivate.equals("1"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_profile_back:
                getActivity().onBackPressed();
                break;

            case R.id.edit_profile_change_info:
                saveData();
                break;

            case R.id.privacity_block_container:
                // Navigation to the blocked-users list goes through a static method on the
                // activity, not through this fragment's activity instance.
                MainEditProfileActivity.goToUserBlocked();
                break;
        }
    }

    public void saveData(){

        // The loader stays visible until the callback hides it, which happens on both success and
        // failure.
        loaderAnimationView.setVisibility(View.VISIBLE);

        Ion.with(getContext())
                .load("https://ws-backend.example/ws/index.php/service/ws/ws_id/61")
                .setBodyParameter("uid", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("token", DataUser.Companion.getInstance().getToken())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", toBase64(DataUser.Companion.getInstance().getUserId()))
                .setBodyParameter("user_privacity_name", toBase64(privacyUseNickname.isChecked() ? "1" : "0"))
                .setBodyParameter("user_privacity_followers", toBase64(privacyHideFollowersToggle.isChecked() ? "1" : "0"))
                .setBodyParameter("user_privacity_tockprivate", toBase64(privacySaveTockPrivate.isChecked() ? "1" : "0"))
                .setBodyParameter("user_privacity_profile", toBase64(privacyProfileToggle.isChecked() ? "1" : "0"))
                .setBodyParameter("user_privacity_location", toBase64(privacyShowDistance.isChecked() ? "0" : "1"))
                .setBodyParameter("user_privacity_ghost", toBase64(privacyHideUbication.isChecked() ? "0" : "1"))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        loaderAnimationView.setVisibility(View.GONE);

                        // Only the transport exception is checked here. The body's result field is
                        // not read before the cached User is updated.
                        if(e == null){

                            // These assignments mirror the values sent above, including the
                            // inverted pair, so the next init sets the same switch states the user
                            // saved.
                            DataUser.Companion.getInstance().getUser().user_privacity_profile = (privacyProfileToggle.isChecked() ? "1" : "0");
                            DataUser.Companion.getInstance().getUser().user_privacity_followers = (privacyHideFollowersToggle.isChecked() ? "1" : "0");
                            DataUser.Companion.getInstance().getUser().user_privacity_name = (privacyUseNickname.isChecked() ? "1" : "0");
                            DataUser.Companion.getInstance().getUser().user_privacity_location = (privacyShowDistance.isChecked() ? "0" : "1");
                            DataUser.Companion.getInstance().getUser().user_privacity_ghost = (privacyHideUbication.isChecked() ? "0" : "1");
                            DataUser.Companion.getInstance().getUser().user_privacity_tockprivate = (privacySaveTockPrivate.isChecked() ? "1" : "0");

                        }else{
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Uses the same encoding as ChangePasswordFragment.toBase64: UTF-8 bytes, single-line Base64,
     * '/' becomes ',' and '+' becomes '.'. It returns "" if UTF-8 is unsupported.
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
