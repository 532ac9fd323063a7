/*
 * Hosts the profile screens for a person, company or place inside one activity. getBundles reads
 * the launch extras to fix profileType and the id to request, and goToProfile then picks the first
 * fragment from that type. Each goTo method records a code in fragmentView and pushes a fragment
 * through OpenView; back presses pop them through RemoveView until one is left, and then the
 * activity closes. Static fields (homeBottomBar, onBackFrom, onBackGoHome, isEditProfile) are
 * shared with other activities so that a "go home" request can unwind through several screens.
 */
package com.renriza.activitys;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.fragments.profiles.AnotherProfile;
import com.renriza.fragments.profiles.EditProfileCircleImageFragment;
import com.renriza.fragments.profiles.EditProfileFragment;
import com.renriza.fragments.profiles.EditProfileLandscapeImageFragment;
import com.renriza.fragments.profiles.EditProfilePortraitImageFragment;
import com.renriza.fragments.profiles.GallerySlideShowFragment;
import com.renriza.fragments.profiles.PeopleProfileFragment;
import com.renriza.fragments.profiles.PostImageFragment;
import com.renriza.fragments.profiles.UploadImageToProfileFragment;
import com.renriza.fragments.profiles.company.CompanyProfileFragment;
import com.renriza.fragments.profiles.company.PlacesProfileFragment;
import com.renriza.kotlin.chat.ChatActivity;
import com.renriza.kotlin.discover.DiscoverActivity;
import com.renriza.kotlin.fragment.gallery.ProfileGalleryFragment;
import com.renriza.model.Gallery;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

public class MainProfileActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * The stack mirrors the fragments added to the container, and its top is the visible one.
     * OpenView and RemoveView must update it together with their transactions so the two stay in
     * step.
     */
    public Stack<Fragment> listFragments = new Stack<>();
    FragmentManager fragmentManager;
    /**
     * Static, so it points at the bar of the most recently resumed instance.
     */
    public static LinearLayout homeBottomBar;
    public List<Gallery> userGallery = new ArrayList<>();
    /**
     * These start as empty strings, but getBundles assigns Bundle.getString results to them, which
     * are null when an extra is missing.
     */
    public String lat = "", lon = "", idPlace = "", companyId = "", outputUri = "", circularUri = "", portraitUri = "", companyTabs = "", bigCompanyId = "",
            companyLevel = "", idProfileAux = "", landscapeUri = "";
    /**
     * Holds "chat", "discover" or "activities"; onBackHome reads it to decide which activity to
     * flag.
     */
    public static String onBackFrom = "";
    /**
     * onRestart compares this with "1" and closes the activity when it matches; nothing in this
     * class resets it.
     */
    public static String onBackGoHome = "";
    public String userAdvisorId = "";
    public String placeImage360 = "";
    public String bigCompanyLevel = "";
    public String idProfileToRequest = "";
    public String urlProfileToRequest = "";
    public String nameProfileToRequest = "";
    public String companySubsidiaryTabs = "";
    /**
     * goToProfile maps the values: 0 own person profile, 1 company, 2 edit profile, 3 and 5 place,
     * 4 another person's profile.
     */
    public int profileType;
    /**
     * fragmentView records the last navigation: 0 profile, 1 gallery, 2 add, 3 upload, 4
     * slideshow. editPhotoType selects the image editor in goToUpload: 0 circle, 1 portrait, 2
     * landscape.
     */
    public int currentItem = 0, fragmentView = 0, editPhotoType = 0;
    public static boolean isVisible = false;
    public static boolean isEditProfile = false;
    /**
     * photoType decides in goToUpload between the plain upload fragment (false) and one of the
     * image editors (true).
     */
    public boolean photoType = false, photoTaken = false, isMyProfile = false, galeryTaken = false, reloadGallery = false,
    profileChanged = false, fromGalleryOptions = false, isCompanySubsidiary = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must run before goToProfile, because profileType picks the first fragment.
        // fragmentManager and homeBottomBar must also be set before that call, since OpenView and
        // case 2 use them.
        getBundles();
        fragmentManager = getSupportFragmentManager();
        homeBottomBar = findViewById(R.id.home_bottom_bar);

        TextView map = findViewById(R.id.bnbMap);
        TextView chat = findViewById(R.id.bnbChat);
        TextView profiles = findViewById(R.id.bnbProfiles);
        TextView activities = findViewById(R.id.bnbActivity);

        // The four bottom-bar labels are drawn as glyphs of this asset font rather than as text.
        Typeface iconFont = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        findViewById(R.id.btnHome).setOnClickListener(this);
        findViewById(R.id.btnMap).setOnClickListener(this);
        findViewById(R.id.btnChat).setOnClickListener(this);
        findViewById(R.id.btnActivities).setOnClickListener(this);
        findViewById(R.id.btnPost).setOnClickListener(this);

        activities.setTypeface(iconFont);
        activities.setText("\ue900");

        map.setTypeface(iconFont);
        map.setText("\ue906");

        chat.setTypeface(iconFont);
        chat.setText("\ue901");

        profiles.setTypeface(iconFont);
        profiles.setText("\ue903");

        goToProfile();
    }

    private void getBundles(){
        String userId;
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            profileType = bundle.getInt("profileType");
            // A person id takes priority; the company id is used only when no person id extra
            // exists.
            userId = bundle.getString("idProfileUser") != null ? bundle.getString("idProfileUser") : bundle.getString("idProfileCompany");

            // Type 0 means a person profile whose owner is still unknown. For example, the current
            // user "15" opening id "15" stays 0, while id "16" becomes 4. getInt yields 0 when the
            // extra is absent, and requireNonNull throws if neither id extra was given.
            if(profileType == 0){
                profileType = Objects.requireNonNull(userId).equals(DataUser.Companion.getInstance().getUserId()) ? 0 : 4;
            }
            switch (profileType){
                case 0:
                    idProfileAux = bundle.getString("idProfileAux");
                    idProfileToRequest = bundle.getString("idProfileUser");
                    break;
                case 1:
                    companyTabs = bundle.getString("companyTabs");
                    userAdvisorId = bundle.getString("idProfileUser");
                    idProfileToRequest = bundle.getString("idProfileCompany");
                    if(bundle.getString("companyLevel") != null && !Objects.equals(bundle.getString("companyLevel"), "")){
                        idPlace = bundle.getString("placeId");
                        companyLevel = bundle.getString("companyLevel");
                        bigCompanyId = bundle.getString("bigCompanyId");
                    }
                    // When an advisor user id came along, tabs 5, 4 and 6 are stripped from the
                    // comma list; for example, "1,4,5,6" becomes "1".
                    if(userAdvisorId != null){
                        companyTabs = companyTabs.replace(",5", "");
                        companyTabs = companyTabs.replace(",4", "");
                        companyTabs = companyTabs.replace(",6", "");
                    }
                    break;
                case 2:
                    idProfileToRequest = bundle.getString("idProfileUser");
                    // Both coordinates must be present; otherwise lat and lon keep their empty
                    // defaults.
                    if(bundle.getString("latitude") != null && bundle.getString("longitude") != null){
                        lat = bundle.getString("latitude");
                        lon = bundle.getString("longitude");
                    }
                    break;
                case 3:
                    idPlace = bundle.getString("placeId");
                    placeImage360 = bundle.getString("placeImage360");
                    idProfileToRequest = bundle.getString("idProfileCompany");
                    companySubsidiaryTabs = bundle.getString("companySubsidiaryTabs");
                    break;
                case 4:
                    idProfileAux = bundle.getString("idProfileUser");
                    idProfileToRequest = bundle.getString("idProfileUser");
                    break;
                case 5:
                    lat = bundle.getString("latitud");
                    lon = bundle.getString("longitud");
                    idPlace = bundle.getString("idPlace");
                    this.companyId = bundle.getString("bigCompanyId");
                    bigCompanyId = bundle.getString("companyId");
                    placeImage360 = bundle.getString("placeImage360");
                    bigCompanyLevel = bundle.getString("bigCompanyLevel");
                    idProfileToRequest = bundle.getString("idProfileCompany");
                    companySubsidiaryTabs = bundle.getString("companySubsidiaryTabs");
                    break;
            }

            if(idProfileToRequest != null){
                isMyProfile = idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId());
                // Cancel notification
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is "20" followed by the profile id, so "15" gives 2015. The
                // id must be all digits and the result must fit an int, or parseInt throws
                // NumberFormatException.
                Objects.requireNonNull(notificationManager).cancel(Integer.parseInt("20" + idProfileToRequest));
            }else{
                // Replacing null with "" lets later string comparisons on this id run without a
                // null check.
                idProfileToRequest = "";
                isMyProfile = false;
            }
        }
    }

    public void goToGallery(){
        fragmentView = 1;
        photoType = false;
        // Full-screen views hide the bottom bar; onBackPressed shows it again on every back press.
        homeBottomBar.setVisibility(View.GONE);
        OpenView(new ProfileGalleryFragment());
    }

    public void goToProfile() {
        fragmentView = 0;

        switch (profileType){
            case 0:
                OpenView(new PeopleProfileFragment());
                break;
            case 1:
                OpenView(new CompanyProfileFragment());
                break;
            case 2:
                homeBottomBar.setVisibility(View.GONE);
                OpenView(new EditProfileFragment());
                break;
            case 3:
            case 5:
                OpenView(new PlacesProfileFragment());
                break;
            case 4:
                OpenView(new AnotherProfile());
                break;
        }
    }

    public void goToAdd() {
        fragmentView = 2;
        homeBottomBar.setVisibility(View.GONE);
        OpenView(new PostImageFragment());
    }

    public void goToUpload(){
        fragmentView = 3;
        homeBottomBar.setVisibility(View.GONE);
        if(!photoType){
            OpenView(new UploadImageToProfileFragment());
        }else{
            switch (editPhotoType){
                case 0:
                    OpenView(new EditProfileCircleImageFragment());
                    break;
                case 1:
                    OpenView(new EditProfilePortraitImageFragment());
                    break;
                case 2:
                    OpenView(new EditProfileLandscapeImageFragment());
                    break;
            }
        }
    }

    public void goToSlideShow(){
        fragmentView = 4;
        homeBottomBar.setVisibility(View.GONE);
        OpenView(new GallerySlideShowFragment());
    }

    /**
     * Adds the fragment tagged with its class name, then calls onPause on the current top directly
     * and hides it, so the old view stays in the manager rather than being destroyed. The push
     * happens before commit, and commit runs later on the main thread.
     */
    public void OpenView(Fragment fragment){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.profiles_fragment_container, fragment, fragment.getClass().getName());
        if(listFragments.size() > 0){
            listFragments.lastElement().onPause();
            fragmentTransaction.hide(listFragments.lastElement());
        }
        listFragments.push(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Pauses the current top, removes the given fragment from both the transaction and the stack,
     * then resumes and shows the new top. There must be at least two entries, or lastElement
     * throws NoSuchElementException after the removal; onBackPressed checks this.
     */
    public void RemoveView(Fragment fragment){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        listFragments.lastElement().onPause();

        fragmentTransaction.remove(fragment);
        listFragments.remove(fragment);

        listFragments.lastElement().onResume();
        fragmentTransaction.show(listFragments.lastElement());
        fragmentTransaction.commit();
    }

    /**
     * Each step is a full back press, so enough steps can exhaust the stack and close the
     * activity.
     */
    public void BackSteps(int steps){
        for (int i=0; i < steps;i++){
            onBackPressed();
        }
    }

    /**
     * Marks the activity that opened this one so that it also heads home when it is returned to;
     * an empty or unknown onBackFrom flags nothing.
     */
    public void onBackHome(){
        switch (onBackFrom) {
            case "chat":
                ChatActivity.Companion.setOnBackGoHome("1");
                break;
            case "discover":
                DiscoverActivity.Companion.setOnBackGoHome("1");
                break;
            case "activities":
                ActivitiesActivity.onBackGoHome = "1";
                break;
        }
    }
    @Override
    public void onBackPressed() {
        homeBottomBar.setVisibility(View.VISIBLE);
        // After an edit, a fresh instance of this activity is started for the same id, replacing
        // the whole stack, and the static flag is cleared.
        if(isEditProfile){
            // If edit profile reload profile view
            Intent intent = new Intent(this, MainProfileActivity.class);
            intent.putExtra("profileType", "0");
            intent.putExtra("idProfileUser", idProfileToRequest);
            startActivity(intent);
            finish();
            isEditProfile = false;
        }else if (listFragments.size() > 1) {
            // Pops the top fragment and reveals the one beneath it.
            RemoveView(listFragments.get(listFragments.size() - 1));
        } else {
            // Reached with one fragment left, so the activity closes normally.
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, because another instance may have overwritten the static
        // field while this one was in the background.
        homeBottomBar = findViewById(R.id.home_bottom_bar);
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Passes the go-home request on to this activity's own origin before closing, so every
        // screen in the chain closes in turn.
        if(onBackGoHome.equals("1")){
            onBackHome();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnHome:

                // Home is wired as a listener but takes no action here.
                break;
            case R.id.btnMap:
                // Flags the originating activity and closes this one.
                onBackHome();
                finish();
                break;
            case R.id.btnChat:
                // The chat button opens DiscoverActivity and tags it with "profile" as its origin.
                DiscoverActivity.Companion.setOnBackFrom("profile");
                startActivity(new Intent(this, DiscoverActivity.class));
                break;
            case R.id.btnActivities:
                // Tags ActivitiesActivity with "profile" so it knows where it was opened from.
                ActivitiesActivity.onBackFrom = "profile";
                startActivity(new Intent(this, ActivitiesActivity.class));
                break;
            case R.id.btnPost:
                // Calls the static MainActivity.getFollowings before the post screen opens.
                MainActivity.getFollowings();
                startActivity(new Intent(this, PostTockActivity2.class));
                break;
        }
    }
}
