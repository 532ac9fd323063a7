/*
 * Lets the user change their nickname and sends the new value to a remote web service.
 * onCreateView fills the input from the user held by the DataUser singleton and shows a notice
 * while the typed text still equals the stored nickname. The keyboard Done action and a tap on
 * verify_email_container both call saveInfo, but only when the text differs from the stored
 * nickname. saveInfo puts the Base64-encoded user id and nickname into URL path segments and loads
 * that URL through Ion. On success it writes the nickname back into the shared user object, passes
 * it to EditProfileFragment.updateData and closes the screen.
 */
package com.renriza.fragments.profiles;

import android.annotation.SuppressLint;
import android.content.Context;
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

import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class EditNicknameFragment extends Fragment implements View.OnClickListener {

    View view;
    /**
     * Static, so all instances of this fragment share the input most recently inflated; the
     * listeners and the saveInfo callback read it through this field, so onCreateView must have
     * run first.
     */
    static SoinRomanEditText userEmail;
    static SoinRomanTextView userEmailInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(2131492991, container, false);

        userEmail = (SoinRomanEditText) view.findViewById(R.id.user_email);
        userEmailInfo = (SoinRomanTextView) view.findViewById(R.id.email_verficiation_info);

        view.findViewById(R.id.edit_profile_change_info).setOnClickListener(this);
        view.findViewById(R.id.verify_email_container).setOnClickListener(this);
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);

        // requireNonNull throws NullPointerException when no user is loaded, rather than showing
        // an empty field.
        userEmail.setText(Objects.requireNonNull(DataUser.Companion.getInstance().getUser()).user_nickname);
        // The watcher is added after setText, so filling in the current nickname does not fire it,
        // and the notice keeps its layout-defined state until the first edit.
        userEmail.addTextChangedListener(new TextWatcher() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error view and the info text are both visible only while the text equals the
                // stored nickname. For example, with stored "ana", typing "anab" hides both, and
                // deleting back to "ana" shows them again.
                view.findViewById(R.id.email_error).setVisibility(s.toString()
                        .equals(DataUser.Companion.getInstance().getUser().user_nickname) ? View.VISIBLE : View.GONE );
                userEmailInfo.setText("¡El nickname sigue siendo el mismo!");
                userEmailInfo.setTextColor(Color.parseColor("#0fb5b6"));
                userEmailInfo.setVisibility(s.toString()
                        .equals(DataUser.Companion.getInstance().getUser().user_nickname) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                // Returning false for any other action lets the editor apply its default handling.
                boolean handled = false;

                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:

                        if (!userEmail.getText().toString().equals(DataUser.Companion.getInstance().getUser().user_nickname)) {
                            saveInfo();
                        }
                        // Done is consumed even when nothing is saved, so an unchanged nickname
                        // leaves the keyboard and the screen as they are.
                        handled = true;
                        break;
                }

                return handled;
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verify_email_container: {
                if (!userEmail.getText().toString().equals(Objects.requireNonNull(DataUser.Companion.getInstance().getUser()).user_nickname))
                    saveInfo();
                break;
            }

            case R.id.button_profile_back: {
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            }
        }
    }

    // Base64 with '/' and '+' swapped so the value can be used as a URL path segment
    private String toBase64(String value) {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);

        // NO_WRAP keeps the output on one line, and '=' padding is kept. For example, "ab?"
        // encodes to "YWI/", which is sent as "YWI,".
        return Base64.encodeToString(data, Base64.NO_WRAP).replace("/", ",").replace("+", ".");
    }

    private void saveInfo() {
        // The user id appears twice: as is after uid, and Base64-encoded after user_id. The token
        // is inserted as is.
        String URL = "http://api.example/ws/index.php/service/ws" +
                "/ws_id/61" +
                "/uid/" + DataUser.Companion.getInstance().getUserId() +
                "/token/" + DataUser.Companion.getInstance().getToken() +
                "/vrs/2" +
                "/user_id/" + toBase64(Objects.requireNonNull(DataUser.Companion.getInstance().getUserId())) +
                "/user_nickname/" + toBase64(userEmail.getText().toString());

        Ion.with(Objects.requireNonNull(getContext()))
                .load(URL)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The response can arrive after the fragment has been detached.
                        // getActivity is then null, and returning early avoids touching a screen
                        // that is gone.
                        if (getActivity() == null) {
                            return;
                        }
                        if (e == null) {
                            // A result of "0" under ws_response.data.result means the server
                            // rejected the change, and ws_result_message is shown. Any other
                            // string counts as success.
                            boolean errorOccured = result.get("ws_response").getAsJsonObject().get("data").getAsJsonObject().get("result").getAsString().equals("0");

                            if (errorOccured) {
                                Alert.INSTANCE.toast("¡Ups!\n" + result.get("ws_result_message").getAsString());
                            } else {
                                // The soft keyboard is hidden through the fragment root's window
                                // token before the screen is left.
                                Objects.requireNonNull((InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                // The singleton is updated first, so
                                // EditProfileFragment.updateData receives the same value that the
                                // rest of the app now reads. It is called with the tag 2.
                                Objects.requireNonNull(DataUser.Companion.getInstance().getUser()).user_nickname = userEmail.getText().toString();
                                EditProfileFragment.updateData(DataUser.Companion.getInstance().getUser().user_nickname, 2);

                                // onBackPressed pops this screen, and finish then closes the
                                // hosting activity as well.
                                getActivity().onBackPressed();
                                getActivity().finish();
                            }
                        } else {
                            // A network or parse failure shows a generic string resource message
                            // and logs the stack trace.
                            Alert.INSTANCE.toast("¡Ups!\n" + getString(2131755690));
                            e.printStackTrace();
                        }
                    }
                });
    }
}
