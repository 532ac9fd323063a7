/*
 * Shows one profile summary row for a given user id, filled from two chained POST requests made
 * with Ion. Creating the row's holder wires two horizontal lists, a gallery and interests, each
 * with its own adapter keyed by the same user id. Binding requests the user's data, then fills the
 * about text, location and both images, and hides empty sections. Only after that succeeds does it
 * request the age, gender and civil-status catalogs, which turn the user's ids into a readable
 * line. The holder keeps the ids from the first response in its fields so the second callback can
 * read them.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.adapters.InterestsAdapter;
import com.renriza.kotlin.adapters.PhotoAndVideoOnlineAdapter;
import com.renriza.model.Age;
import com.renriza.model.Gender;
import com.renriza.model.StatusCivil;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.List;

public class ProfileInformationAdapter extends RecyclerView.Adapter<ProfileInformationAdapter.ViewHolder>{

    public Activity act;
    public String userId;
    public Boolean init_data = null;
    public User user = new User();

    /**
     * The holder declares its own lists with these same names, and its callbacks fill those lists
     * rather than these static ones.
     */
    private static List<Age> ageList = new ArrayList<>();
    private static List<Gender> genderList = new ArrayList<Gender>();
    private static List<StatusCivil> statusList = new ArrayList<>();


    /**
     * Keeps the activity and the profile's user id; both are handed to each holder this adapter
     * creates, and the id is passed again on every bind.
     */
    public ProfileInformationAdapter(Activity act, String userId) {
        this.act = act;
        this.userId = userId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_user_social_info, parent, false);

        // The adapter passes itself in because the holder is a static nested class and has no
        // implicit reference to it.
        return new ViewHolder(view, act, userId, ProfileInformationAdapter.this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Each bind starts a fresh network load, so rebinding the single row fetches the profile
        // again.
        holder.bindViewHolder(userId);
    }

    @Override
    public int getItemCount() {
        // Exactly one row: the whole profile is laid out in a single item.
        return 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private SoinRomanTextView aboutUser, aboutLabel, interestLabel, networksLabel;
        private RelativeLayout contentGallery, contentInterest;
        private SoinMediumTextView ubicationUser, informationUser;
        private AppCompatImageView coverImage;
        private RoundedImageView imageUser;
        /**
         * Replaced by the parsed user in the first callback; it starts as an empty User so the
         * reference is not null before the response arrives.
         */
        public User user = new User();
        ProfileInformationAdapter adapter;
        /**
         * Reassigned in the constructor, so it ends up holding the interests list's layout
         * manager, not the gallery's.
         */
        public LinearLayoutManager llm;

        Activity act;
        public List<Age> ageList = new ArrayList<>();
        public List<Gender> genderList = new ArrayList<Gender>();
        public List<StatusCivil> statusList = new ArrayList<>();

        /**
         * Set inside the first callback and read by the nested catalog callback; they stay empty
         * strings until the profile response arrives.
         */
        public String ageId = "";
        public String genderId = "";
        public String civilId = "";


        ViewHolder(View v, Activity act, String userId, ProfileInformationAdapter adapter) {
            super(v);
            this.adapter = adapter;
            this.act = act;

            // Gallery strip: horizontal, with fixed size turned off because its items depend on
            // loaded content.
            RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.list);
            recyclerView.setHasFixedSize(false);
            llm = new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(new PhotoAndVideoOnlineAdapter(act, userId, "galleryInformation"));

            RecyclerView recyclerView_ = (RecyclerView)v.findViewById(R.id.list_);
            recyclerView_.setHasFixedSize(false);
            llm = new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false);
            recyclerView_.setLayoutManager(llm);
            // loadinfo is called before the interests adapter is attached to its list.
            InterestsAdapter interestsAdapter = new InterestsAdapter(act, true, false, userId);
            interestsAdapter.loadinfo();
            recyclerView_.setAdapter(interestsAdapter);
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Looks up the views on every bind and then sends the profile request. All text and
         * visibility changes happen inside the request callbacks; if a request fails, only a stack
         * trace is printed.
         */
        private void bindViewHolder(String userId){

            // The icon font is loaded from assets, and the two icon views below each show one
            // glyph from it, selected by a private-use code point.
            Typeface myFont = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
            TextView fbIcon = (TextView) itemView.findViewById(R.id.facebook_icon);
            fbIcon.setTypeface(myFont);
            fbIcon.setText("\uea1c");

            TextView insIcon = (TextView) itemView.findViewById(R.id.instagram_icon);
            insIcon.setTypeface(myFont);
            insIcon.setText("\uea22");

            aboutUser = (SoinRomanTextView) itemView.findViewById(R.id.about);
            aboutLabel = (SoinRomanTextView) itemView.findViewById(R.id.about_label);
            interestLabel = (SoinRomanTextView) itemView.findViewById(R.id.interest_label);
            networksLabel = (SoinRomanTextView) itemView.findViewById(R.id.networks_label);
            ubicationUser = (SoinMediumTextView) itemView.findViewById(R.id.ubication_user);
            informationUser = (SoinMediumTextView) itemView.findViewById(R.id.information_user);
            imageUser = (RoundedImageView) itemView.findViewById(R.id.image_user);
            coverImage = (AppCompatImageView) itemView.findViewById(R.id.cover);

            contentGallery = (RelativeLayout) itemView.findViewById(R.id.content_gallery);
            contentInterest = (RelativeLayout) itemView.findViewById(R.id.content_interest);
            // First request: the shared service parameters plus flags asking for the user record,
            // last location, gallery and interests of userId.
            Ion.with(MyApplication.Companion.getAppContext())
                    .load("http://apphost.example/ws/index.php/service/ws/ws_id/111")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("user_id", userId)
                    .setBodyParameter("data_user", "1")
                    .setBodyParameter("data_location_last", "1")
                    .setBodyParameter("data_gallery", "1")
                    .setBodyParameter("data_interest", "1")
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            if(e == null) {
                                // Three parsers read the same response: the profile, its gallery
                                // items and its interests.
                                user = JSONManager.Companion.user(result);
                                List<?> gallery = JSONManager.Companion.getGallery(result);
                                List<?> interests = JSONManager.Companion.interests(result, "data_interest", "user");


                                // Null or empty about text falls back to a fixed Spanish message.
                                if(user.user_about != null && !user.user_about.equals("")) {
                                    aboutUser.setText(user.user_about);
                                } else {
                                    aboutUser.setText("No hay información disponible.");
                                }
                                aboutLabel.setText(R.string.about_labe_me);
                                interestLabel.setText(R.string.interest);
                                networksLabel.setText(R.string.networks);


                                // An empty gallery hides its whole section.
                                if(gallery.size() < 1) {
                                    contentGallery.setVisibility(View.GONE);
                                }
                                // Empty interests hide the section only when viewing someone
                                // else's profile; on the logged-in user's own profile the section
                                // stays visible.
                                if(interests.size() < 1 && !userId.equals(DataUser.Companion.getInstance().getUserId())){
                                    interestLabel.setVisibility(View.GONE);
                                    contentInterest.setVisibility(View.GONE);
                                }


                                // ageId is reset to an empty string rather than read from the
                                // user, while the gender and civil ids come from the parsed user;
                                // the catalog callback below reads all three.
                                ageId = "";
                                genderId = user.user_gender_id;
                                civilId = user.user_civil_id;

                                // The location line is built by concatenating a fixed Spanish
                                // prefix with the city.
                                ubicationUser.setText("Ubicado en " + user.user_city);
                                // The profile and cover images load asynchronously, straight into
                                // their views.
                                Ion.with(MyApplication.Companion.getAppContext())
                                        .load(user.user_image_profile_url)
                                        .withBitmap()
                                        .smartSize(true)
                                        .intoImageView(imageUser);

                                Ion.with(MyApplication.Companion.getAppContext())
                                        .load(user.user_image_cover_url)
                                        .withBitmap()
                                        .smartSize(true)
                                        .intoImageView(coverImage);


                                // This second request is sent only after the profile succeeds,
                                // because mapping needs genderId and civilId; it asks for the age,
                                // gender and civil-status catalogs.
                                Ion.with(MyApplication.Companion.getAppContext())
                                        .load("http://apphost.example/ws/index.php/service/ws/ws_id/178")
                                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                                        .setBodyParameter("vrs", "2")
                                        .setBodyParameter("data_age", "1")
                                        .setBodyParameter("data_gender", "1")
                                        .setBodyParameter("data_civil", "1")
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject result) {
                                                if (e == null) {
                                                    // These assign the holder's own list fields,
                                                    // replacing their contents on each bind.
                                                    ageList = JSONManager.Companion.getAges(result);
                                                    genderList = JSONManager.Companion.getGenders(result);
                                                    statusList = JSONManager.Companion.getStatusCivil(result);

                                                    String aux = "";
                                                    String aux2  = "";
                                                    String aux3  = "";

                                                    // A gender id of "4" skips the lookup and leaves the
                                                    // gender part empty; if several entries share an id,
                                                    // the last match wins.
                                                    if (!genderId.equals("4")) {
                                                        for (int j = 0; j < genderList.size(); j++) {
                                                            if (genderList.get(j).gender_id.equals(genderId)) {
                                                                aux = genderList.get(j).gender_name;
                                                            }
                                                        }
                                                    }

                                                        // Civil id "6" skips the lookup in the same way. A
                                                        // match appends ", " to the gender text when that
                                                        // text is not empty, so gender and civil status come
                                                        // out separated.
                                                        if (!civilId.equals("6")){
                                                            for (int j = 0; j < statusList.size(); j++) {
                                                                if (statusList.get(j).civil_id.equals(civilId)) {
                                                                    if (!aux.equals("")) {
                                                                        aux += ", ";
                                                                    }
                                                                    aux2 = statusList.get(j).civil_name;
                                                                }
                                                            }
                                                        }

                                                    // The age suffix gets its separator on the civil
                                                    // text if there is one, else on the gender text.
                                                    // Trace: gender Hombre, civil Soltero, age 30 gives
                                                    // "Hombre, " + "Soltero, " + "30 años."; gender and
                                                    // age with no civil status gives "Hombre, " + "30
                                                    // años.".
                                                    if (!ageId.equals("0")){
                                                        for (int j = 0; j < ageList.size(); j++) {
                                                            if (ageList.get(j).age_id.equals(ageId)) {
                                                                if (!aux2.equals("")) {
                                                                    aux2 += ", ";
                                                                } else {
                                                                    if (!aux.equals("")) {
                                                                        aux += ", ";
                                                                    }
                                                                }
                                                                aux3 = ageList.get(j).age_name + " años.";
                                                            }
                                                        }
                                                    }

                                                    // The three parts are joined with no further
                                                    // separators, so if all three are empty the line is
                                                    // empty.
                                                    informationUser.setText(aux + aux2 + aux3);

                                                } else {
                                                    // A catalog failure leaves informationUser
                                                    // untouched.
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }else {
                                // A profile failure leaves every view as inflated, or as a
                                // previous bind left it.
                                e.printStackTrace();
                            }
                        }
                    });


        }
    }
}
