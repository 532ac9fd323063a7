/*
 * Lets the user write a text-only post and choose its audience, then hands the text to
 * PostOptionsActivity. onCreateView wires the buttons, shows or hides the zone and advisor
 * sections from the DataLocation and DataUser singletons, and calls loadUserInfo for the header.
 * The three send buttons follow the same path and differ only in the to_publish extra: "1" for
 * following, "0" for private and "2" for zone. loadUserInfo reuses the cached user when it has
 * both an image URL and a display name. Otherwise it fetches the user and their followings and
 * stores them in DataUser before showing them.
 */
package com.renriza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.PostOptionsActivity;
import com.renriza.activitys.PostTockActivity2;
import com.renriza.customviews.SoinLightEditText;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

public class TextFragment extends Fragment implements View.OnClickListener{


    SoinRomanTextView tockTextUsername;
    ImageView tockTextUserImage;
    SoinLightEditText tockEditText;
    RelativeLayout postTockTextLayout, bottomContent;


    /**
     * Fragments are recreated through a public no-argument constructor, so this one takes no
     * arguments.
     */
    public TextFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View textFragmentView = inflater.inflate(R.layout.fragment_tock_text, container, false);

        textFragmentView.findViewById(R.id.tock_text_close_container).setOnClickListener(this);
        textFragmentView.findViewById(R.id.button_following).setOnClickListener(this);
        textFragmentView.findViewById(R.id.button_zone).setOnClickListener(this);
        textFragmentView.findViewById(R.id.button_private).setOnClickListener(this);

        // The zone button shows when no zone is set or when the zone's company_permission_post
        // equals "1"; any other value hides it.
        textFragmentView.findViewById(R.id.button_zone).setVisibility(

                (DataLocation.Companion.getInstance().getZone()==null || DataLocation.Companion.getInstance().getZone().company_permission_post.equals("1"))?View.VISIBLE:View.GONE
        );

        // Logs only whether a company id is present, never its value.
        Log.e("TOCKT: COMPANY",DataUser.Companion.getInstance().getUserCompanyId() != null ? "no null" : "null");

        // The advisor section is hidden both when the company id is null and when it holds the
        // literal text "null".
        textFragmentView.findViewById(R.id.advisor_text_container).setVisibility((DataUser.Companion.getInstance().getUserCompanyId() == null || DataUser.Companion.getInstance().getUserCompanyId().equals("null") ) ? View.GONE : View.VISIBLE);

        tockTextUserImage = (ImageView)textFragmentView.findViewById(R.id.tock_media_user_image);
        tockTextUsername = (SoinRomanTextView)textFragmentView.findViewById(R.id.tock_media_user_name);
        tockEditText = (SoinLightEditText)textFragmentView.findViewById(R.id.tock_post_text);
        postTockTextLayout = (RelativeLayout)textFragmentView.findViewById(R.id.post_text_layout);
        bottomContent = (RelativeLayout)textFragmentView.findViewById(R.id.bottom_content);

        postTockTextLayout.setOnClickListener(this);

        loadUserInfo();

        return textFragmentView;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.tock_text_close_container:
                PostTockActivity2.clickAltenatives(4,true);
                break;
            case R.id.button_following:

                // Empty text is refused with a toast; text made only of spaces is not empty and
                // passes this check.
                if(tockEditText.getText().toString().equals("")){
                    Alert.INSTANCE.toast(getString(R.string.post_tock_no_id));
                }else{
                    // Static flag set before launching; nothing in this class clears it.
                    MainActivity.onlyText = true;
                    String mediaUrl = "";
                    String tockContent = tockEditText.getText().toString();
                    Intent intent = new Intent(getActivity(), PostOptionsActivity.class);
                    intent.putExtra("url", mediaUrl);
                    intent.putExtra("type", "text");
                    intent.putExtra("tock_content", tockContent);
                    // The private and zone branches below repeat this path and send "0" and "2"
                    // instead.
                    intent.putExtra("to_publish", "1");
                    startActivity(intent);
                }

                break;
            case R.id.button_private:

                if(tockEditText.getText().toString().equals("")){
                    Alert.INSTANCE.toast(getString(R.string.post_tock_no_id));
                }else{
                    MainActivity.onlyText = true;
                    String mediaUrl = "";
                    String tockContent = tockEditText.getText().toString();
                    Intent intent = new Intent(getActivity(), PostOptionsActivity.class);
                    intent.putExtra("url", mediaUrl);
                    intent.putExtra("type", "text");
                    intent.putExtra("tock_content", tockContent);
                    intent.putExtra("to_publish", "0");
                    startActivity(intent);
                }
                break;

            case R.id.button_zone:
                if(tockEditText.getText().toString().equals("")){
                    Alert.INSTANCE.toast(getString(R.string.post_tock_no_id));
                }else{
                    MainActivity.onlyText = true;
                    String mediaUrl = "";
                    String tockContent = tockEditText.getText().toString();
                    Intent intent = new Intent(getActivity(), PostOptionsActivity.class);
                    intent.putExtra("url", mediaUrl);
                    intent.putExtra("type", "text");
                    intent.putExtra("tock_content", tockContent);
                    intent.putExtra("to_publish", "2");
                    startActivity(intent);
                }
                break;
            case R.id.post_text_layout:
                // Tapping the prompt hides it and reveals the bottom controls; nothing in this
                // class reverses the swap.
                postTockTextLayout.setVisibility(View.GONE);
                bottomContent.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    private void loadUserInfo(){

        // The cache is used only when a user exists and both its profile image URL and display
        // name are non-null and non-empty. If either is missing, a fresh fetch is made.
        if(DataUser.Companion.getInstance().getUser() != null && ((DataUser.Companion.getInstance().getUser().user_image_profile_url != null && !DataUser.Companion.getInstance().getUser().user_image_profile_url.equals("")) && (DataUser.Companion.getInstance().getUser().user_name_privacity != null && !DataUser.Companion.getInstance().getUser().user_name_privacity.equals("")))){

            Ion.with(MyApplication.Companion.getAppContext())
                    .load(DataUser.Companion.getInstance().getUser().user_image_profile_url.replace("https","http"))
                    .withBitmap()
                    .smartSize(true)
                    .intoImageView(tockTextUserImage);

            tockTextUsername.setText(DataUser.Companion.getInstance().getUser().user_name_privacity);

        }else {
            // Ion.with(this) ties the request to the fragment; it asks for the user record and the
            // following list in one call.
            Ion.with(this)
                    .load("https://tockall.com/ws/index.php/service/ws/ws_id/111")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                    .setBodyParameter("data_user", "1")
                    .setBodyParameter("data_following", "1")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        public void onCompleted(Exception e, JsonObject result) {


                            // When stateResult rejects the response, nothing is stored and the
                            // header keeps its layout defaults.
                            if (JSONManager.Companion.stateResult(result)) {

                                JsonObject jUser = result.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_user");
                                // The user and followings go into the DataUser singleton first,
                                // and the header then reads the user back from there, so later
                                // screens can reuse the cache.
                                DataUser.Companion.getInstance().setUser(JSONManager.Companion.getUser(jUser));
                                DataUser.Companion.getInstance().setUserFollowings(JSONManager.Companion.users(result, "data_following"));


                                // Same image load as the cached branch, now using the freshly
                                // stored user.
                                Ion.with(MyApplication.Companion.getAppContext())
                                        .load(DataUser.Companion.getInstance().getUser().user_image_profile_url.replace("https","http"))
                                        .withBitmap()
                                        .smartSize(true)
                                        .intoImageView(tockTextUserImage);

                                tockTextUsername.setText(DataUser.Companion.getInstance().getUser().user_name_privacity);
                            }

                        }
                    });

        }
    }

}
