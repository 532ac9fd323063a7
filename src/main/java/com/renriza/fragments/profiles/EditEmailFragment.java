/*
 * Edits the signed-in user's email address. onCreateView fills the field from the cached User and
 * checks each keystroke against VALID_EMAIL_ADDRESS_REGEX, toggling an error view and an info
 * line. The keyboard's Done action or the verify container calls saveInfo, which sends a GET
 * request with the user id, token and Base64 email in the URL path. On success it updates the
 * cached User, passes the new email to EditProfileFragment.updateData, and leaves the screen.
 */
package com.renriza.fragments.profiles;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.customviews.SoinRomanEditText;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class EditEmailFragment extends Fragment implements View.OnClickListener {

    /**
     * The pattern is anchored and case-insensitive. It needs a local part, '@', a domain and a
     * final dot-separated label of 2 to 6 letters, so a domain with no dot fails.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    /**
     * These view references are static, so they are shared by every instance and point at the
     * views of the instance whose onCreateView ran last.
     */
    static SoinRomanEditText userEmail;
    static SoinRomanTextView userEmailInfo;

    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(2131492989,container, false);

        userEmail = (SoinRomanEditText) view.findViewById(R.id.user_email);
        userEmailInfo = (SoinRomanTextView) view.findViewById(R.id.email_verficiation_info);

        view.findViewById(R.id.edit_profile_change_info).setOnClickListener(this);
        view.findViewById(R.id.verify_email_container).setOnClickListener(this);
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);

        userEmail.setText(DataUser.Companion.getInstance().getUser().user_email);

        userEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Spaces are removed before the check while typing. The Done and verify paths
                // check the raw text, so an address with a space passes here but is not saved.
                view.findViewById(R.id.email_error).setVisibility((checkEmail(s.toString().replace(" ", "")) ? View.GONE : View.VISIBLE));

                // The info line gets a fixed text and colour and is shown under the same condition
                // as the error view, only while the text is invalid.
                userEmailInfo.setText(getString(2131755191));
                userEmailInfo.setTextColor(Color.parseColor("#0fb5b6"));
                userEmailInfo.setVisibility((!checkEmail(s.toString().replace(" ", "")) ? View.VISIBLE : View.GONE));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userEmail.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if(checkEmail(userEmail.getText().toString())){
                        saveInfo();
                    }

                    // Done is reported as handled whether or not the email is valid, so an invalid
                    // address is neither saved nor passed on to the default action.
                    handled = true;
                }
                return handled;
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_profile_back:
                getActivity().onBackPressed();
                break;

            case R.id.verify_email_container:

                if(checkEmail(userEmail.getText().toString())) {
                    // The verify path saves only when the address differs from the cached one,
                    // while Done saves even an unchanged address.
                    if(!userEmail.getText().toString().equals(DataUser.Companion.getInstance().getUser().user_email)) {
                        saveInfo();
                    }
                }

                break;
        }
    }

    private boolean checkEmail(String email){
        // Because the pattern is anchored with ^ and $, find() succeeds only when the whole string
        // matches.
        return VALID_EMAIL_ADDRESS_REGEX.matcher(email).find();
    }

    private String toBase64(String data){

        byte[] dataByte = new byte[0];
        try {
            dataByte = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Base64.encodeToString(dataByte, Base64.NO_WRAP).replace("/", ",").replace("+", ".");
    }

    private void saveInfo(){

        // Every value is placed as a path segment. The modified Base64 from toBase64 contains no
        // '/', so the encoded email cannot split the path, but the uid and token are inserted
        // unencoded.
        String urlTest = "https://ws-backend.example/ws/index.php/service/ws/ws_id/61/uid/"+DataUser.Companion.getInstance().getUserId()+"/token/"
                                                                            +DataUser.Companion.getInstance().getToken()+"/vrs/2/user_id/"+toBase64(DataUser.Companion.getInstance().getUserId())+"/user_email/"
                                                                            +toBase64(userEmail.getText().toString());

        Ion.with(getContext())
                .load(urlTest)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // If the fragment was detached while the request was in flight, the whole
                        // result is dropped, including any error toast.
                        if (getActivity() == null) {
                            return;
                        }
                        if (e == null) {

                            JsonObject response = result.get("ws_response").getAsJsonObject();
                            JsonObject data = response.get("data").getAsJsonObject();

                            // Here result is read as a string and compared with "0", while
                            // ChangePasswordFragment reads it as an int.
                            if(data.get("result").getAsString().equals("0")){
                                Alert.INSTANCE.toast("¡Ups!\n" + result.get("ws_result_message").getAsString());
                            } else {

                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                                // The cached User is updated only after the server accepts the
                                // change, and it uses the raw field text that was sent.
                                DataUser.Companion.getInstance().getUser().user_email = userEmail.getText().toString();

                                EditProfileFragment.updateData(DataUser.Companion.getInstance().getUser().user_email, 0);
                                // onBackPressed pops this screen and finish then closes the
                                // hosting activity as well.
                                getActivity().onBackPressed();
                                getActivity().finish();
                            }
                        }
                        else{
                            Alert.INSTANCE.toast("¡Ups!\n"+getString(2131755690));
                            e.printStackTrace();
                        }
                    }
                });
    }

}
