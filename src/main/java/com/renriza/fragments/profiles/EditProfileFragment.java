/*
 * Shows the cached signed-in user's profile for editing: images, text fields and four selection
 * lists, plus a map when the user has a last position. Views are kept in static fields so that the
 * static loadProfile and updateData can reach them. onCreateView must therefore run before
 * onResume calls loadProfile, or those fields are still null. Email, phone and nickname are edited
 * in EditDataActivity using codes 0, 1 and 2, and updateData writes a value back by the same
 * codes. saveInfo sends every field, encoded by toBase64, inside one URL; on success it copies the
 * fields into the cached user and reopens MainProfileActivity.
 */
package com.renriza.fragments.profiles;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.EditDataActivity;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.customviews.OpenRegularTextView;
import com.renriza.customviews.SoinRomanEditText;
import com.renriza.decoder.JSONManager;
import com.renriza.model.Age;
import com.renriza.model.Gender;
import com.renriza.model.SexualAffinity;
import com.renriza.model.StatusCivil;
import com.renriza.singletons.DataUser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class EditProfileFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    /**
     * These static view references point at the most recently inflated layout and are shared by
     * every instance of this fragment, which is what lets the static methods below use them.
     */
    static ImageView userImage;
    static ImageView coverImage;
    static ImageView imageMaker;

    static Spinner ageSpinner;
    static Spinner genderSpinner;
    static Spinner statusCivilSpinner;
    static Spinner sexualAffinitySpinner;

    static SoinRomanEditText userName;
    static OpenRegularTextView userNickname;
    static SoinRomanEditText userWebSite;
    static SoinRomanEditText userBiografy;
    static OpenRegularTextView userEmail;
    static OpenRegularTextView userPhoneNumber;
    static TextView city;

    /**
     * The service callback in loadProfile replaces these lists, and the same objects back the
     * spinner adapters. saveInfo indexes them by spinner position, so list order and spinner order
     * always agree.
     */
    static List<Age> ageList = new ArrayList<>();
    static List<Gender> genderList = new ArrayList<>();
    static List<StatusCivil> statusList = new ArrayList<>();
    static List<SexualAffinity> affinityList = new ArrayList<>();
    Typeface customFont;
    static LinearLayout userEmailContainer;
    static LinearLayout userPhoneContainer;
    MapFragment mapFragment;
    static LinearLayout mapContainer;
    /**
     * Set in onCreateView before getMapAsync is called, so onMapReady can unbox them; they stay
     * null if the user has no last position.
     */
    static Double latitude;
    static Double longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        // Sets a static flag on MainProfileActivity when this view is built; nothing in this class
        // clears it.
        MainProfileActivity.isEditProfile = true;

        // The typeface is read from assets each time the view is created; the escaped characters
        // set below are glyphs of this icon font, not readable text.
        customFont = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");

        userImage = (ImageView) view.findViewById(R.id.edit_profile_image_user);
        coverImage = (ImageView) view.findViewById(R.id.edit_profile_cover);
        imageMaker = (ImageView) view.findViewById(R.id.layer_type_image);
        genderSpinner = (Spinner) view.findViewById(R.id.gender_spinner);
        ageSpinner = (Spinner) view.findViewById(R.id.age_spinner);
        sexualAffinitySpinner = (Spinner) view.findViewById(R.id.sexual_affinity_spinner);
        statusCivilSpinner = (Spinner) view.findViewById(R.id.civil_status_spinner);

        userName = (SoinRomanEditText) view.findViewById(R.id.edit_profile_name);
        userNickname = (OpenRegularTextView) view.findViewById(R.id.edit_profile_nickname);
        userWebSite = (SoinRomanEditText) view.findViewById(R.id.edit_profile_website);
        userBiografy = (SoinRomanEditText) view.findViewById(R.id.edit_profile_biografy);
        userEmail = (OpenRegularTextView) view.findViewById(R.id.edit_profile_email);
        userPhoneNumber = (OpenRegularTextView) view.findViewById(R.id.edit_profile_cellphone);

        city = (TextView) view.findViewById(R.id.city);
        mapContainer = (LinearLayout) view.findViewById(R.id.edit_profile_map_container);

        userEmailContainer = (LinearLayout) view.findViewById(R.id.edit_profile_email_container);
        userPhoneContainer = (LinearLayout) view.findViewById(R.id.edit_profile_phone_container);

        // The email and phone rows register both the text view and its container, and onClick maps
        // both ids to the same action, so a tap anywhere on the row opens the editor.
        view.findViewById(R.id.edit_profile_email).setOnClickListener(this);
        view.findViewById(R.id.edit_profile_cellphone).setOnClickListener(this);
        userEmailContainer.setOnClickListener(this);
        userPhoneContainer.setOnClickListener(this);
        userNickname.setOnClickListener(this);
        view.findViewById(R.id.edit_profile_change_info).setOnClickListener(this);
        view.findViewById(R.id.edit_profile_image).setOnClickListener(this);
        view.findViewById(R.id.edit_profile_banner_image).setOnClickListener(this);
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);

        TextView markerIcon = (TextView) view.findViewById(R.id.marker_icon);
        markerIcon.setTypeface(customFont);
        markerIcon.setText("\uea28");

        TextView edit_profile_image_icon = (TextView) view.findViewById(R.id.edit_profile_image_icon);
        edit_profile_image_icon.setTypeface(customFont);
        edit_profile_image_icon.setText("\ue917");

        TextView edit_profile_banner_image_icon = (TextView) view.findViewById(R.id.edit_profile_banner_image_icon);
        edit_profile_banner_image_icon.setTypeface(customFont);
        edit_profile_banner_image_icon.setText("\ue917");

        TextView icon_lapiz = (TextView) view.findViewById(R.id.icon_lapiz);
        icon_lapiz.setTypeface(customFont);
        icon_lapiz.setText("\ue913");

        TextView icon_calendar = (TextView) view.findViewById(R.id.icon_calendar);
        icon_calendar.setTypeface(customFont);
        icon_calendar.setText("\uea01");

        TextView icon_gender = (TextView) view.findViewById(R.id.icon_gender);
        icon_gender.setTypeface(customFont);
        icon_gender.setText("\uea0f");

        TextView icon_status = (TextView) view.findViewById(R.id.icon_status);
        icon_status.setTypeface(customFont);
        icon_status.setText("\uea20");

        TextView icon_affinity = (TextView) view.findViewById(R.id.icon_affinity);
        icon_affinity.setTypeface(customFont);
        icon_affinity.setText("\uea29");

        TextView icon_connectivity = (TextView) view.findViewById(R.id.icon_connectivity);
        icon_connectivity.setTypeface(customFont);
        icon_connectivity.setText("\uea23");

        TextView icon_web_site = (TextView) view.findViewById(R.id.icon_web_site);
        icon_web_site.setTypeface(customFont);
        icon_web_site.setText("\ue94e");

        TextView icon_facebook = (TextView) view.findViewById(R.id.icon_facebook);
        icon_facebook.setTypeface(customFont);
        icon_facebook.setText("\uea1c");

        TextView icon_others_sites = (TextView) view.findViewById(R.id.icon_others_sites);
        icon_others_sites.setTypeface(customFont);
        icon_others_sites.setText("\ue9e0");

        TextView icon_contact = (TextView) view.findViewById(R.id.icon_contact);
        icon_contact.setTypeface(customFont);
        icon_contact.setText("\ue976");

        TextView icon_email = (TextView) view.findViewById(R.id.icon_email);
        icon_email.setTypeface(customFont);
        icon_email.setText("\uea0d");

        TextView icon_phone = (TextView) view.findViewById(R.id.icon_phone);
        icon_phone.setTypeface(customFont);
        icon_phone.setText("\uea0e");

        // Draw user last position in maps
        if (Objects.requireNonNull(DataUser.Companion.getInstance().getUser()).lastPosition != null) {
            // requireNonNull above throws if no user is cached. The coordinates come as strings
            // from the hosting activity, so a null or malformed value makes parseDouble throw
            // here.
            mapContainer.setVisibility(View.VISIBLE);
            latitude = Double.parseDouble(((MainProfileActivity) Objects.requireNonNull(getActivity())).lat);
            longitude = Double.parseDouble(((MainProfileActivity) getActivity()).lon);
            // MapFragment is a framework fragment, so it is looked up in the activity's framework
            // fragment manager rather than this fragment's child manager; if it is absent the next
            // call throws NullPointerException.
            mapFragment = (MapFragment) getActivity().getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

        return view;
    }

    /**
     * Static so it can be called from outside an instance, but it only works after onCreateView
     * has filled the static views. Images and option lists load asynchronously, while the text
     * fields at the end are filled at once from the cached user, before the lists arrive.
     */
    public static void loadProfile() {

        Ion.with(MyApplication.Companion.getAppContext())
                .load(Objects.requireNonNull(DataUser.Companion.getInstance().getUser()).user_image_profile_url)
                .withBitmap()
                .smartSize(true)
                .intoImageView(userImage);

        // The same profile image URL is loaded a second time, into the marker image view.
        Ion.with(MyApplication.Companion.getAppContext())
                .load(DataUser.Companion.getInstance().getUser().user_image_profile_url)
                .withBitmap()
                .smartSize(true)
                .intoImageView(imageMaker);

        Ion.with(MyApplication.Companion.getAppContext())
                .load((DataUser.Companion.getInstance().getUser()).user_image_cover_url)
                .withBitmap()
                .smartSize(true)
                .intoImageView(coverImage);

        // Clears the placeholder background right after the image load is requested, without
        // waiting for it to finish.
        userImage.setBackground(null);

        // One request fetches all four option lists; each data_ flag set to "1" asks for one list,
        // and the shared service parameters from DataUser go in the body as well.
        Ion.with(MyApplication.Companion.getAppContext())
                .load("https://service.example/ws/index.php/service/ws/ws_id/178")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_age", "1")
                .setBodyParameter("data_gender", "1")
                .setBodyParameter("data_civil", "1")
                .setBodyParameter("data_affinity", "1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On failure only the stack trace is printed, and the earlier lists and
                        // adapters stay in place.
                        if (e == null) {

                            ageList = JSONManager.Companion.getAges(result);
                            genderList = JSONManager.Companion.getGenders(result);
                            statusList = JSONManager.Companion.getStatusCivil(result);
                            affinityList = JSONManager.Companion.getSexualAffinity(result);

                            ArrayAdapter<Age> adapter = new ArrayAdapter<>(MyApplication.Companion.getAppContext(), R.layout.item_spinner_selectable_item, ageList);
                            adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                            ageSpinner.setAdapter(adapter);

                            // Selects the entry whose id equals the user's stored id. There is no
                            // break, so a later duplicate id wins. With ids "1", "2", "3" and a
                            // stored id of "2", the spinner is set to position 1. With no match,
                            // the adapter's default selection stays.
                            for (int a = 0; a < ageList.size(); a++) {

                                if (ageList.get(a).age_id.equals(DataUser.Companion.getInstance().getUser().user_age_id)) {

                                    ageSpinner.setSelection(a);
                                }
                            }

                            //  ARRAY ADAPTER GENDER

                            ArrayAdapter<Gender> adapterGender = new ArrayAdapter<>(MyApplication.Companion.getAppContext(), R.layout.item_spinner_selectable_item, genderList);
                            adapterGender.setDropDownViewResource(R.layout.item_spinner_dropdown);
                            genderSpinner.setAdapter(adapterGender);

                            // Same matching as for age; equals is called on the list entry's id,
                            // so an entry with a null id throws.
                            for (int a = 0; a < genderList.size(); a++) {

                                if (genderList.get(a).gender_id.equals(DataUser.Companion.getInstance().getUser().user_gender_id)) {

                                    genderSpinner.setSelection(a);
                                }
                            }

                            //  ARRAY ADAPTER CIVIL STATUS

                            ArrayAdapter<StatusCivil> adapterStatus = new ArrayAdapter<>(MyApplication.Companion.getAppContext(), R.layout.item_spinner_selectable_item, statusList);
                            adapterStatus.setDropDownViewResource(R.layout.item_spinner_dropdown);
                            statusCivilSpinner.setAdapter(adapterStatus);

                            for (int a = 0; a < statusList.size(); a++) {

                                if (statusList.get(a).civil_id.equals(DataUser.Companion.getInstance().getUser().user_civil_id)) {

                                    statusCivilSpinner.setSelection(a);
                                }
                            }

                            //  ARRAY ADAPTER SEXUAL AFFINITY

                            ArrayAdapter<SexualAffinity> adapterAffinity = new ArrayAdapter<>(MyApplication.Companion.getAppContext(), R.layout.item_spinner_selectable_item, affinityList);
                            adapterAffinity.setDropDownViewResource(R.layout.item_spinner_dropdown);
                            sexualAffinitySpinner.setAdapter(adapterAffinity);

                            for (int a = 0; a < affinityList.size(); a++) {

                                if (affinityList.get(a).affinity_id.equals(DataUser.Companion.getInstance().getUser().user_affinity_id)) {

                                    sexualAffinitySpinner.setSelection(a);
                                }
                            }

                        } else {
                            e.printStackTrace();
                        }
                    }
                });

        // These assignments run synchronously, before the option-list callback, so text appears
        // before the spinners are filled.
        userName.setText(DataUser.Companion.getInstance().getUser().user_name_full);
        userNickname.setText(DataUser.Companion.getInstance().getUser().user_nickname);
        userWebSite.setText(DataUser.Companion.getInstance().getUser().user_website);
        userBiografy.setText(DataUser.Companion.getInstance().getUser().user_about);
        city.setText(DataUser.Companion.getInstance().getUser().user_city + " - " + DataUser.Companion.getInstance().getUser().user_country);

        // A null or empty stored email is shown as an empty string instead of passing null to
        // setText.
        if (DataUser.Companion.getInstance().getUser().user_email != null && !DataUser.Companion.getInstance().getUser().user_email.equals("")) {

            userEmail.setText(DataUser.Companion.getInstance().getUser().user_email);
        } else {

            userEmail.setText("");
        }

        userPhoneNumber.setText(DataUser.Companion.getInstance().getUser().user_phone);
    }

    @Override
    public void onClick(View view) {

        // View types passed to goToEditData are 0 for email, 1 for phone and 2 for nickname, the
        // same codes updateData uses for type.
        switch (view.getId()) {
            case R.id.button_profile_back:

                Objects.requireNonNull(getActivity()).onBackPressed();
                break;

            case R.id.edit_profile_email:
            case R.id.edit_profile_email_container:

                goToEditData(0);
                break;

            case R.id.edit_profile_cellphone:
            case R.id.edit_profile_phone_container:

                goToEditData(1);
                break;

            case R.id.edit_profile_nickname:

                goToEditData(2);
                break;

            case R.id.edit_profile_change_info:

                saveInfo();
                break;

            // The profile photo and the cover photo both set photoType and differ only in
            // editPhotoType, 0 or 2, which must be set before goToAdd runs in the activity.
            case R.id.edit_profile_image:

                ((MainProfileActivity) Objects.requireNonNull(getActivity())).photoType = true;
                ((MainProfileActivity) getActivity()).editPhotoType = 0;
                ((MainProfileActivity) getActivity()).goToAdd();
                break;

            case R.id.edit_profile_banner_image:

                ((MainProfileActivity) Objects.requireNonNull(getActivity())).photoType = true;
                ((MainProfileActivity) getActivity()).editPhotoType = 2;
                ((MainProfileActivity) getActivity()).goToAdd();
                break;

            default:
                break;
        }
    }

    /**
     * The chosen field travels as the int extra "viewType", using the codes described in onClick.
     */
    private void goToEditData(int viewType) {

        Intent intent = new Intent(getActivity(), EditDataActivity.class);
        intent.putExtra("viewType", viewType);
        startActivity(intent);
    }

    private void saveInfo() {

        // A spinner with no selection reports position -1, for example when its list is empty. The
        // save is then dropped silently, because the get calls below would otherwise throw.
        if (ageSpinner.getSelectedItemPosition() < 0 || genderSpinner.getSelectedItemPosition() < 0
                || statusCivilSpinner.getSelectedItemPosition() < 0 || sexualAffinitySpinner.getSelectedItemPosition() < 0) {
            return;
        }

        // All data travels in URL path segments. The uid and token go in raw, and every value goes
        // through toBase64 so its characters cannot break the path. For example "Ana" encodes as
        // "QW5h", giving "/user_name_full/QW5h". Spinner values are sent as ids taken from the
        // lists at the selected positions.
        String url = "https://service.example/ws/index.php/service/ws/ws_id/61/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() + "/vrs/2/user_id/" + toBase64(DataUser.Companion.getInstance().getUserId()) +

                "/user_name_full/" + toBase64(userName.getText().toString()) + "/user_nickname/" + toBase64(userNickname.getText().toString()) + "/user_website/" + toBase64(userWebSite.getText().toString()) +
                "/user_about/" + toBase64(userBiografy.getText().toString()) + "/user_gender_id/" + toBase64(genderList.get(genderSpinner.getSelectedItemPosition()).gender_id) +
                "/user_age_id/" + toBase64(ageList.get(ageSpinner.getSelectedItemPosition()).age_id) + "/user_civil_id/" + toBase64(statusList.get(statusCivilSpinner.getSelectedItemPosition()).civil_id) +
                "/user_affinity_id/" + toBase64(affinityList.get(sexualAffinitySpinner.getSelectedItemPosition()).affinity_id);

        // The request carries no body; the server reads everything from the URL built above.
        Ion.with(getContext())
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // On success the cached user is updated from what is on screen. Phone is
                        // always overwritten, but email only when the field is non-empty, so a
                        // blank field keeps the stored email.
                        if (e == null) {

                            DataUser.Companion.getInstance().getUser().user_name_full = userName.getText().toString();
                            DataUser.Companion.getInstance().getUser().user_nickname = userNickname.getText().toString();
                            DataUser.Companion.getInstance().getUser().user_website = userWebSite.getText().toString();
                            DataUser.Companion.getInstance().getUser().user_about = userBiografy.getText().toString();

                            DataUser.Companion.getInstance().getUser().user_phone = userPhoneNumber.getText().toString();
                            if (!userEmail.getText().toString().equals("")) {

                                DataUser.Companion.getInstance().getUser().user_email = userEmail.getText().toString();
                            }

                            // The fragment may have been detached while the request was pending.
                            // The cache has already been updated at this point; only the reopening
                            // of the screen is skipped.
                            if (getActivity() == null) {
                                return;
                            }

                            // Reopens the profile screen with profileType "0" and the same
                            // idProfileToRequest, then finishes the current activity.
                            Intent intent = (new Intent(getContext(), MainProfileActivity.class));
                            intent.putExtra("profileType", "0");
                            intent.putExtra("idProfileUser", ((MainProfileActivity) getActivity()).idProfileToRequest);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // A failed save prints the stack trace only: the cached user keeps its
                            // old values and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads images, option lists and text fields from the cached user, including
        // a return from EditDataActivity.
        loadProfile();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Applies the dark style from a raw resource, then centres the camera on the coordinates
        // stored in onCreateView at zoom level 14.
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                getContext(), R.raw.cartodb_maps_dark_matter));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
    }

    /**
     * Writes a value into the email (0), phone (1) or nickname (2) field; any other type is
     * ignored. It needs onCreateView to have run, because the fields are static and null before
     * then.
     */
    public static void updateData(String value, int type) {

        switch (type) {

            case 0:

                userEmail.setText(value);
                break;

            case 1:

                userPhoneNumber.setText(value);
                break;

            case 2:

                userNickname.setText(value);
                break;
        }
    }

    /**
     * Encodes the UTF-8 bytes as Base64 on one line; NO_WRAP keeps a newline out of the URL. If
     * getBytes failed, the empty array would encode to an empty string. A null text throws
     * NullPointerException at getBytes.
     */
    private String toBase64(String text) {

        byte[] data = new byte[0];
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

        // Swaps the two Base64 characters that would clash in a URL path; padding "=" is kept. The
        // byte 0xFB encodes as "+w==" and is sent as ".w==", and 0xFF encodes as "/w==" and is
        // sent as ",w==".
        base64 = base64.replace("/", ",").replace("+", ".");

        return base64;
    }
}
