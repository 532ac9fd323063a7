/*
 * Lets the user edit their phone number, with a spinner showing country dialing codes, and sends
 * the number to a remote web service. onCreateView builds Country objects from three parallel
 * string-array resources, binds them to the spinner, and shows the selected entry's code beside
 * the input. The Done action saves when checkPhone passes. A tap on verify_email_container saves
 * only when the text differs from the stored phone. saveInfo sends only the text of the input
 * field; the selected code is displayed but not included in the URL. On success the number is
 * written back to the shared user and to EditProfileFragment, and the screen closes.
 */
package com.renriza.fragments.profiles;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.adapters.CountryArrayAdapter;
import com.renriza.customviews.SoinRomanEditText;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.model.Country;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditPhoneFragment extends Fragment implements View.OnClickListener {

    View view;
    /**
     * Static fields are shared by all instances and are read by the listeners and the request
     * callback after onCreateView sets them.
     */
    static SoinRomanEditText userPhone;
    static SoinRomanTextView userPhoneInfo, userCode;
    static Spinner countrySpinner;

    /**
     * Filled in onCreateView in the same order as the three string lists, so a spinner position is
     * also an index into countriesCodes.
     */
    ArrayList<Country> mCountryList = new ArrayList<>();
    List<String> countries;
    List<String> countriesShort;
    List<String> countriesCodes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(2131492992, container, false);

        userPhone = (SoinRomanEditText) view.findViewById(R.id.user_email);
        userCode = (SoinRomanTextView) view.findViewById(R.id.user_code);
        userPhoneInfo = (SoinRomanTextView) view.findViewById(R.id.email_verficiation_info);
        countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);

        userPhone.setText(DataUser.Companion.getInstance().getUser().user_phone);

        view.findViewById(R.id.edit_profile_change_info).setOnClickListener(this);
        view.findViewById(R.id.verify_email_container).setOnClickListener(this);
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);

        // The three arrays are parallel: index i of each describes the same country. The loop runs
        // over countries.size(), so the other two arrays must be at least as long or get throws
        // IndexOutOfBoundsException.
        countries = Arrays.asList(getResources().getStringArray(2130903043));
        countriesShort = Arrays.asList(getResources().getStringArray(2130903040));
        countriesCodes = Arrays.asList(getResources().getStringArray(2130903042));

        for (int i = 0; i < countries.size(); i++) {
            Country country = new Country();
            country.name = countries.get(i);
            country.code = countriesCodes.get(i);
            country.short_name = countriesShort.get(i);

            mCountryList.add(country);
        }

        // The same row layout is used for the closed spinner and for its drop-down rows.
        CountryArrayAdapter adapter = new CountryArrayAdapter(getActivity(), 2131493167, mCountryList);
        adapter.setDropDownViewResource(2131493167);

        countrySpinner.setAdapter(adapter);

        userPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                boolean handled = false;

                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:

                        // Unlike the tap path, Done does not compare the text with the stored
                        // phone; it saves whenever checkPhone returns true.
                        if (checkPhone(userPhone.getText().toString())) {
                            saveInfo();
                        }
                        // Done is consumed whether or not a save starts, so the editor's default
                        // handling does not run.
                        handled = true;
                        break;
                }

                return handled;
            }
        });

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes countriesCodes directly, which works because the adapter
                // list was built in the same order. For example, a code of "52" is shown as
                // "(+52)".
                userCode.setText("(+" + countriesCodes.get(i) + ")");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verify_email_container: {
                // Saves only when the field differs from the stored phone, so tapping with an
                // unchanged number sends nothing.
                if (!userPhone.getText().toString().equals(DataUser.Companion.getInstance().getUser().user_phone))
                    saveInfo();
                break;
            }

            case R.id.button_profile_back: {
                getActivity().onBackPressed();
                break;

            }

        }
    }

    // Base64 with '/' and '+' swapped so the value can be used as a URL path segment
    private String toBase64(String value) {
        // data starts empty, so an empty string would be encoded if the encoding were missing.
        // UTF-8 is required on every Java platform, so the catch branch is not reached.
        byte[] data = new byte[0];

        try {
            data = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

        // Swaps '/' to ',' and '+' to '.', so "ab?" (Base64 "YWI/") is sent as "YWI,".
        return base64.replace("/", ",").replace("+", ".");
    }

    private void saveInfo() {
        // The phone travels Base64-encoded in the user_phone segment, next to the raw uid and
        // token segments.
        String URL = "https://api.example/ws/index.php/service/ws" +
                "/ws_id/61" +
                "/uid/" + DataUser.Companion.getInstance().getUserId() +
                "/token/" + DataUser.Companion.getInstance().getToken() +
                "/vrs/2" +
                "/user_id/" + toBase64(DataUser.Companion.getInstance().getUserId()) +
                "/user_phone/" + toBase64(userPhone.getText().toString());

        Ion.with(getContext())
                .load(URL)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A detached fragment has no activity, so a late response is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        if (e == null) {
                            // A result string of "0" marks a server-side failure, and
                            // ws_result_message is shown; any other value is treated as success.
                            boolean errorOccured = result.get("ws_response").getAsJsonObject().get("data").getAsJsonObject().get("result").getAsString().equals("0");

                            if (errorOccured) {
                                Alert.INSTANCE.toast("¡Ups!\n" + result.get("ws_result_message").getAsString());
                            } else {
                                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

                                // The shared user is updated before updateData, so other screens
                                // see the new number. updateData receives it with the tag 1.
                                DataUser.Companion.getInstance().getUser().user_phone = userPhone.getText().toString();
                                EditProfileFragment.updateData(DataUser.Companion.getInstance().getUser().user_phone, 1);

                                // Pops this screen and then finishes the hosting activity.
                                getActivity().onBackPressed();
                                getActivity().finish();
                            }
                        } else {
                            // A transport or parse failure shows a generic string resource
                            // message.
                            Alert.INSTANCE.toast("¡Ups!\n" + getString(2131755690));
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns true for any value, which makes it the only gate on the Done path.
     */
    private boolean checkPhone(String value) {
        return true;
    }
}
