/*
 * Shows a user's profile inside MainProfileActivity: a collapsing header with avatar, cover, name
 * and bio sits above a four-page ViewPager of tocks, information, followed and followers.
 * onCreateView builds four print helpers and keeps them in static fields, and the static
 * PlaceholderFragment pages reach them through those fields to inflate and init their layouts.
 * onResume and each helper's Refresh call getProfile, which posts one request for every profile
 * section. Its callback fills the header through printUser and printState, hands each helper its
 * list, prints only the visible page and stops every swipe spinner. The other pages print later
 * from onPageSelected, which calls Update on any helper whose init_data is still false.
 */
package com.renriza.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.activitys.MenuMyProfileActivity;
import com.renriza.activitys.MenuProfileActivity;
import com.renriza.costumview.ProfileInformationPrint;
import com.renriza.costumview.TocksPrint;
import com.renriza.costumview.UsersPrint;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTabLayout;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.Company;
import com.renriza.model.Relation;
import com.renriza.model.User;
import com.renriza.model.tock.Other;
import com.renriza.model.tock.Tock;
import com.renriza.singletons.DataUser;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Views and helpers are static so the static PlaceholderFragment below can reach them; each new
 * view creation of this fragment reassigns them.
 */
@SuppressLint("StaticFieldLeak")
public class PeopleProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Empty public constructor, which the framework needs to recreate the fragment by reflection.
     */
    public PeopleProfileFragment() {

    }

    /**
     * Set by PlaceholderFragment to the page layout it inflated last; onCreateView uses its own
     * local variable of the same name.
     */
    static View rootView;
    /**
     * Created in onCreateView before initView attaches it to mViewPager.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * profileName, profileNickname, profileInfo and profileLink fade as the bar collapses; the
     * banner name and nickname slide in only near full collapse.
     */
    static SoinRomanTextView profileName, profileBannerName, profileBannerNickname;
    static SoinMediumTextView profileNickname, profileInfo, profileLink;
    /**
     * actionImage and actionText make up the action button, which printState turns into an edit
     * action on the own profile.
     */
    static ImageView profileUserImage, profileBannerImage, actionImage;
    /**
     * Draws a blurred copy of profileBannerImage, which printUser sets as its target.
     */
    static BlurringView profileBlur;
    static RelativeLayout buttonOptionsProfile, buttonChatProfile, buttonGalleryProfile;
    static SoinRomanTextView actionText;
    private static SoinRomanTabLayout tabLayout;
    static CollapsingToolbarLayout profileCollapsingToolbar;
    /**
     * Screen size in pixels, filled in initView; the app bar height is 70% of size.y.
     */
    static Point size = new Point();
    static AppBarLayout profileAppBar;
    /**
     * True while the banner name and nickname are hidden; onOffsetChanged shows them at 85%
     * collapse and then sets this to false.
     */
    private boolean mIsTheTitleContainerVisible = true;
    /**
     * Incremented on every offset change of a followed, unlocked profile.
     */
    int y = 0;
    /**
     * The action_profile row, faded out together with the avatar once the header passes the blur
     * threshold.
     */
    static LinearLayout buttonLayoutFollow;

    /**
     * Starts true, so the first offset callback below the threshold switches to the unblurred
     * state and fades the avatar and buttons in.
     */
    boolean blurring = true;

    /**
     * Last known position of the profile, or empty strings when the response has none; passed on
     * to the own-profile menu and the activity.
     */
    static String latitude, longitude;

    /**
     * When true, the next printUser installs the custom tab views; initView sets it each time the
     * view is rebuilt.
     */
    boolean reloadTab = true;

    /**
     * Full-screen loader, hidden when getProfile completes, with or without an error.
     */
    RelativeLayout profileLoaderContainer;

    /**
     * Null until the first response arrives, which is why the page listener checks it before
     * writing counts.
     */
    User user;


    /**
     * Page helpers: PlaceholderFragment calls their init with the inflated page, and getProfile
     * feeds them their lists.
     */
    static HomeTocksPrint UserTocks;
    static ProfileInformationPrint profileInformation;
    static FollowPrint UserFollower, UserFollowing;

    Company company = new Company();

    /**
     * The viewer's flags toward this profile. onOffsetChanged reads is_locked and is_following,
     * and the other-profile menu receives is_locked and is_alert.
     */
    Relation relation = new Relation();
    static Activity sActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance, and with it user, relation and the flags, survives configuration
        // changes; only the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This local rootView shadows the static field of the same name, which the pages use.
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Icon font used for the chat glyph below.
        final Typeface font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        sActivity = getActivity();

        // The helpers must exist before the pager creates its pages, because PlaceholderFragment
        // calls init on them. Each helper gets the id requested by MainProfileActivity, and the
        // cast means this fragment works only inside that activity.
        UserTocks = new HomeTocksPrint(getActivity(), "1", ((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest);
        profileInformation = new ProfileInformation(getActivity(), ((MainProfileActivity) getActivity()).idProfileToRequest);
        // The two follow helpers differ only by the response section they read, data_followers or
        // data_following.
        UserFollower = new FollowPrint(getActivity(), "data_followers", ((MainProfileActivity) getActivity()).idProfileToRequest);
        UserFollowing = new FollowPrint(getActivity(), "data_following", ((MainProfileActivity) getActivity()).idProfileToRequest);
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        initView(rootView, font);
        return rootView;
    }

    /**
     * Binds views and listeners, sizes the header and wires the page and scroll listeners;
     * onCreateView calls it once per view creation.
     */
    private void initView(View rootView, Typeface font) {

        //Init buttons listeners.
        rootView.findViewById(R.id.button_profile_back).setOnClickListener(this);
        rootView.findViewById(R.id.button_profile_options).setOnClickListener(this);
        // action_profile is the same view held below as buttonLayoutFollow.
        rootView.findViewById(R.id.action_profile).setOnClickListener(this);

        // Loader.
        profileLoaderContainer = (RelativeLayout) rootView.findViewById(R.id.profile_loader_container);

        //Profile.
        profileUserImage = (ImageView) rootView.findViewById(R.id.image_profile);
        profileBannerImage = (ImageView) rootView.findViewById(R.id.image_banner_profile);
        profileBlur = (BlurringView) rootView.findViewById(R.id.blur_profile);
        profileName = (SoinRomanTextView) rootView.findViewById(R.id.profile_name);
        profileBannerName = (SoinRomanTextView) rootView.findViewById(R.id.profile_banner_name);
        profileBannerNickname = (SoinRomanTextView) rootView.findViewById(R.id.profile_banner_nickname);
        profileNickname = (SoinMediumTextView) rootView.findViewById(R.id.profile_nickname);
        profileInfo = (SoinMediumTextView) rootView.findViewById(R.id.profile_info);
        profileLink = (SoinMediumTextView) rootView.findViewById(R.id.profile_link);
        buttonChatProfile = (RelativeLayout) rootView.findViewById(R.id.button_profile_chat);
        buttonGalleryProfile = (RelativeLayout) rootView.findViewById(R.id.button_profile_gallery);
        buttonOptionsProfile = (RelativeLayout) rootView.findViewById(R.id.button_profile_options);
        actionImage = (ImageView) rootView.findViewById(R.id.action_image);
        actionText = (SoinRomanTextView) rootView.findViewById(R.id.action_text);
        buttonLayoutFollow = (LinearLayout) rootView.findViewById(R.id.action_profile);

        //Tab Layout
        tabLayout = (SoinRomanTabLayout) rootView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        TextView chatIcon = (TextView) rootView.findViewById(R.id.chat_icon);
        chatIcon.setTypeface(font);
        // Glyph from the icomoon font set above.
        chatIcon.setText("\uE902");

        // The banner title and subtitle start hidden: they are pushed down by the banner height
        // minus 10 px and faded to zero, and the flag below records that hidden state.
        profileBannerName.animate().translationY(profileBannerImage.getHeight() - 10).alpha(0.0f).setDuration(1000);
        profileBannerNickname.animate().translationY(profileBannerImage.getHeight() - 10).alpha(0.0f).setDuration(1000);
        mIsTheTitleContainerVisible = true;

        // The adapter is attached before setupWithViewPager so the tab layout finds four pages.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int position) {
                Point sizeBottombar = new Point();
                Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getSize(sizeBottombar);
                switch (position) {
                    case 0:
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        // Cleared first, so a null user leaves an empty subtitle instead of the
                        // previous page's text.
                        profileBannerNickname.setText("");
                        // For example, 12 publications give "12 tocks".
                        if (user != null) profileBannerNickname.setText(user.user_tock_publication_number + " tocks");
                        // init_data is a nullable Boolean; while it is null no response has filled
                        // the helper yet, so nothing runs.
                        if (UserTocks.rootView != null) {
                            if (UserTocks.init_data != null) {
                                if (!UserTocks.init_data) {
                                    UserTocks.Update();
                                }
                            }
                        }
                        break;

                    case 1:
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        profileBannerNickname.setText("");
                        // The information page's subtitle is the nickname with an @ prefix.
                        if (user != null) profileBannerNickname.setText("@" + user.user_nickname);
                        if (profileInformation.rootView != null) {
                            if (profileInformation.init_data != null) {
                                if (!profileInformation.init_data) {
                                    profileInformation.Update();
                                }
                            }
                        }
                        break;

                    // Position 2 is the followed list and 3 the followers, matching sections 3 and
                    // 4 in PlaceholderFragment.
                    case 2:
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        profileBannerNickname.setText("");
                        if (user != null) profileBannerNickname.setText(user.user_following_number + " Seguidos");
                        if (UserFollowing.rootView != null) {
                            if (UserFollowing.init_data != null) {
                                if (!UserFollowing.init_data) {
                                    UserFollowing.Update();
                                }
                            }
                        }
                        break;

                    case 3:
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        profileBannerNickname.setText("");
                        if (user != null) profileBannerNickname.setText(user.user_followers_number + " Seguidores");
                        if (UserFollower.rootView != null) {
                            if (UserFollower.init_data != null) {
                                if (!UserFollower.init_data) {
                                    UserFollower.Update();
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // Creates one tab per page with the empty titles from getPageTitle; printUser later
        // replaces them with custom views.
        tabLayout.setupWithViewPager(mViewPager);
        // Set again so the rebuilt tabs get custom views on the next printUser.
        reloadTab = true;


        //Init info header.
        profileAppBar = (AppBarLayout) rootView.findViewById(R.id.profile_appbar);
        profileCollapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.profile_collapsing_toolbar);
        // For example, a 1920 px tall display gives a 1344 px app bar.
        Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getSize(size);
        profileAppBar.getLayoutParams().height = (int) (size.y * 0.7);
        // Doubles the collapsed height of the toolbar.
        profileCollapsingToolbar.setMinimumHeight(profileCollapsingToolbar.getMinimumHeight() * 2);
        profileAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // A locked profile, or one the viewer does not follow, cannot collapse: any
                // nonzero offset snaps the bar back to expanded without animation, so the fading
                // code below never runs for it.
                if (relation.is_locked.equals("1")) {
                    if (verticalOffset != 0) profileAppBar.setExpanded(true, false);
                } else {
                    if (!relation.is_following.equals("1")) {
                        if (verticalOffset != 0) profileAppBar.setExpanded(true, false);
                    } else {
                        // The blur threshold is 80% of the scroll range in integer math; a range
                        // of 1000 px gives 800.
                        double blurValue = ((profileAppBar.getTotalScrollRange()) * 80) / 100;
                        // Percentage collapsed, as a whole number because the division is on ints;
                        // an offset of -500 in a range of 1000 gives 50.
                        float alpha = Math.abs(verticalOffset) * 100 / profileAppBar.getTotalScrollRange();
                        // Text alpha falls from 255 to 0; at 50% collapsed it is 255 - 127.5 =
                        // 127.5, which rounds to 128 below.
                        float color = 255 - (alpha * 255) / 100;
                        int totalScrollRage = appBarLayout.getTotalScrollRange();
                        //AppBAR
                        if ((float) Math.abs(verticalOffset) / (float) totalScrollRage >= 0.85f) {
                            if (mIsTheTitleContainerVisible) {
                                profileBannerName.animate().translationY(0).alpha(1.0f).setDuration(1000);
                                profileBannerNickname.animate().translationY(0).alpha(1.0f).setDuration(1000);
                                mIsTheTitleContainerVisible = false;
                            }
                        } else {
                            if (!mIsTheTitleContainerVisible) {
                                profileBannerName.animate().translationY(profileBannerImage.getHeight() - 10).alpha(0.0f).setDuration(1000);
                                // When hidden, the nickname is pushed down by the banner height
                                // minus 5 and the name by the banner height minus 10.
                                profileBannerNickname.animate().translationY(profileBannerImage.getHeight() - 5).alpha(0.0f).setDuration(1000);
                                mIsTheTitleContainerVisible = true;
                            }
                        }
                        y++;

                        // Crossing the threshold downward fades in the blurred banner and fades
                        // out the avatar and buttons, and crossing back reverses it. The flag
                        // makes each switch run once per crossing.
                        if ((!blurring) && (Math.abs(verticalOffset) >= blurValue)) {
                            blurring = true;
                            profileBlur.animate().translationY(0).alpha(1.0f).setDuration(500);
                            profileBannerImage.animate().translationY(0).alpha(1.0f).setDuration(500);
                            buttonLayoutFollow.animate().translationY(0).alpha(0.0f).setDuration(500);
                            profileUserImage.animate().translationY(0).alpha(0.0f).setDuration(500);
                            buttonGalleryProfile.animate().translationY(0).alpha(0.0f).setDuration(500);
                            buttonChatProfile.animate().translationY(0).alpha(0.0f).setDuration(500);
                        } else if ((blurring) && (Math.abs(verticalOffset) < blurValue)) {
                            blurring = false;
                            profileBlur.animate().translationY(0).alpha(0.0f).setDuration(500);
                            profileBannerImage.animate().translationY(0).alpha(0.0f).setDuration(500);
                            buttonLayoutFollow.animate().translationY(0).alpha(1.0f).setDuration(500);
                            profileUserImage.animate().translationY(0).alpha(1.0f).setDuration(500);
                            buttonGalleryProfile.animate().translationY(0).alpha(1.0f).setDuration(500);
                            buttonChatProfile.animate().translationY(0).alpha(1.0f).setDuration(500);
                        }
                        // Name and bio fade in white and the nickname and link in teal (0, 158,
                        // 167), all using the alpha computed above.
                        profileName.setTextColor(Color.argb(Math.round(color), 255, 255, 255));
                        profileNickname.setTextColor(Color.argb(Math.round(color), 0, 158, 167));
                        profileInfo.setTextColor(Color.argb(Math.round(color), 255, 255, 255));
                        profileLink.setTextColor(Color.argb(Math.round(color), 0, 158, 167));
                    }
                }
            }
        });


        // On the own profile the activity also keeps the id in idProfileAux.
        if (((MainProfileActivity) getActivity()).idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId())) {
            ((MainProfileActivity) getActivity()).idProfileAux = ((MainProfileActivity) getActivity()).idProfileToRequest;
        }
    }

    /**
     * When the requested id is the signed-in user's, applies the own-profile look: edit action,
     * disabled-style background, main-color tab bar, chat hidden and unbound, gallery shown and
     * bound to onClick. For any other profile it changes nothing, so the layout defaults stay.
     */
    public void printState() {
        if (((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId())) {
            actionImage.setImageResource(R.drawable.ic_edit_white_36dp);
            actionText.setText(getResources().getString(R.string.comun_edit));
            // Same 70% height as set in initView.
            profileAppBar.getLayoutParams().height = (int) (size.y * 0.7);
            buttonLayoutFollow.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disable_guest));
            tabLayout.setBackgroundResource(R.color.main_color);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_white));

            buttonChatProfile.setVisibility(View.INVISIBLE);
            buttonChatProfile.setOnClickListener(null);
            buttonGalleryProfile.setVisibility(View.VISIBLE);
            buttonGalleryProfile.setOnClickListener(this);
        }
    }

    @Override
    public void onResume() {
        // Reloads the profile on every resume, including the first, so returning from the menu or
        // chat shows fresh data.
        super.onResume();
        getProfile(((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest);
    }

    ///WebServices Requests
    private void getProfile(final String id) {
        // Sends one request with every data_ flag set to 1, so a single response carries the user,
        // tocks, followers, following, last location, gallery and interests for all pages.
        String url_sin = "";
        String url_con = "https://api.service.example/ws/index.php/service/ws/ws_id/111/uid/" +
                DataUser.Companion.getInstance().getUserId() +
                "/token/" + DataUser.Companion.getInstance().getToken() +
                "/vrs/2/user_id/" + id +
                "/data_user/1/data_tock/1/data_followers/1/data_following/1/data_location_last/1/data_gallery/1/data_interest/1/tst/" +
                StringExtensionsKt.getActualTime(url_sin);

        // Ion.with(this) ties the request to this fragment. The body starts with the shared
        // service parameters from DataUser, followed by the version, the profile id and the
        // section flags.
        Ion.with(this)
                .load("https://api.service.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", id)
                .setBodyParameter("data_user", "1")
                .setBodyParameter("data_tock", "1")
                .setBodyParameter("data_followers", "1")
                .setBodyParameter("data_following", "1")
                .setBodyParameter("data_location_last", "1")
                .setBodyParameter("data_gallery", "1")
                .setBodyParameter("data_interest", "1")
                .setBodyParameter("tst", StringExtensionsKt.getActualTime(url_sin))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On success the header is filled before the lists, so printUser and
                        // printState first run with the user parsed here.
                        if (e == null) {
                            Log.e("TOCKT: USER", result.toString());
                            // The loader is hidden on success and on failure.
                            profileLoaderContainer.setVisibility(View.GONE);
                            // JSONManager builds the user from the response; requireNonNull below
                            // throws if it returns null.
                            user = JSONManager.Companion.user(result);

                            if (Objects.requireNonNull(user).lastPosition == null) {
                                latitude = "";
                                longitude = "";
                            } else {
                                latitude = user.lastPosition.userzonelast_latitude;
                                longitude = user.lastPosition.userzonelast_longitude;
                            }
                            // Viewing one's own profile also refreshes the stored signed-in user.
                            if (user.user_id.equals(DataUser.Companion.getInstance().getUserId())) {
                                DataUser.Companion.getInstance().setUser(user);
                            }

                            // This first relation comes from the user object; it is replaced from
                            // data_user further down, followed by a second printUser.
                            relation = user.relation_aux;
                            printUser();
                            printState();

                            Log.e("TOKCT: RESULT", result.toString());
                            // Each list is handed over with init_data false, so no page prints
                            // until the switch below or onPageSelected.
                            UserTocks.ListTocks = JSONManager.Companion.tocks(result, false, "user");
                            UserTocks.init_data = false;
                            UserTocks.intemvisible_aux = -1;

                            UserFollower.ListUsers = JSONManager.Companion.users(result, "data_followers");
                            UserFollower.init_data = false;
                            // After each reload the follow helpers restart paging at 2, with
                            // page_aux set to -1.
                            UserFollower.Page = 2;
                            UserFollower.page_aux = -1;

                            UserFollowing.ListUsers = JSONManager.Companion.users(result, "data_following");
                            UserFollowing.init_data = false;
                            UserFollowing.Page = 2;
                            UserFollowing.page_aux = -1;
                            user = JSONManager.Companion.user(result);
                            // An empty tock list gets one synthetic Tock with content type -5 and
                            // zero counts, so the tocks page shows a message instead of nothing.
                            if (UserTocks.ListTocks == null || UserTocks.ListTocks.size() <= 0) {
                                Tock tock = new Tock();
                                tock.tock_content = "¡Aún no hay contenido! El usuario que sigues no ha realizado ningún Tock, ó te perdiste sus publicaciones";
                                tock.tock_content_type_id = "-5";
                                tock.tock_id = "¡Hey!";
                                tock.tock_type_id = "1";
                                Other other = new Other();
                                other.setCount_like("0");
                                other.setCount_read("0");
                                other.set_like("0");
                                other.set_read("0");
                                tock.other = other;
                                UserTocks.ListTocks.add(tock);
                            }
                            Log.e("TOCKT: SIZE", UserFollower.ListUsers.size() + " - " + UserFollowing.ListUsers.size());

                            // The follow lists get the same treatment: one User entry carries the
                            // message, and its user_error is 3 when user_privacity_followers is 1,
                            // otherwise 2.
                            if (UserFollower.ListUsers == null || UserFollower.ListUsers.size() <= 0) {
                                User person = new User();
                                person.user_about = getString(R.string.message_no_follow);
                                person.user_error = user.user_privacity_followers.equals("1") ? "3" : "2";
                                person.user_id = "¡Wow!";
                                UserFollower.ListUsers.add(person);
                            }

                            if (UserFollowing.ListUsers == null || UserFollowing.ListUsers.size() <= 0) {
                                User person = new User();
                                person.user_about = getString(R.string.message_no_follow_me);
                                person.user_error = user.user_privacity_followers.equals("1") ? "3" : "2";
                                // On the own profile the id field carries a different string
                                // resource.
                                person.user_id = DataUser.Companion.getInstance().getUserId().equals(id) ? getString(R.string.message_no_follow_me_client) :
                                        "¡Ups!";
                                UserFollowing.ListUsers.add(person);
                            }

                            company = JSONManager.Companion.userCompany(result);
                            relation = JSONManager.Companion.relation(result, "data_user");
                            printUser();


                            // Only the current page is printed now and marked init_data true; the
                            // rest keep false and print through Update when they are selected.
                            // Positions 0 to 3 are tocks, information, following and followers.
                            switch (mViewPager.getCurrentItem()) {
                                case 0:
                                    UserTocks.init_data = true;
                                    UserTocks.Print();
                                    break;
                                case 1:
                                    profileInformation.init_data = true;
                                    profileInformation.Print();
                                    break;
                                case 2:
                                    UserFollowing.init_data = true;
                                    UserFollowing.Print();
                                    break;
                                case 3:
                                    UserFollower.init_data = true;
                                    UserFollower.Print();
                                    break;
                            }
                        } else {
                            // A failure hides the loader; the profile is requested again on resume
                            // or on a pull-to-refresh. The swipe spinners below are stopped
                            // on both paths.
                            profileLoaderContainer.setVisibility(View.GONE);
                        }
                        // Spinners are stopped on both paths for each page whose view has been
                        // created.
                        if (UserTocks.rootView != null) {
                            UserTocks.swipeRefresh.setRefreshing(false);
                        }
                        if (profileInformation.rootView != null) {
                            profileInformation.swipeRefresh.setRefreshing(false);
                        }
                        if (UserFollowing.rootView != null) {
                            UserFollowing.swipeRefresh.setRefreshing(false);
                        }
                        if (UserFollower.rootView != null) {
                            UserFollower.swipeRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Copies the user into the header and into the activity's name and image fields, loads both
     * images through Ion and points the blur at the banner. On the first call after a view rebuild
     * it installs the tab views, and it ends by clearing profileChanged on the activity.
     */
    @SuppressLint("SetTextI18n")
    private void printUser() {
        ((MainProfileActivity) Objects.requireNonNull(getActivity())).nameProfileToRequest = user.user_name_privacity;
        ((MainProfileActivity) getActivity()).urlProfileToRequest = user.user_image_profile_url;
        profileName.setText(user.user_name_privacity);
        profileBannerName.setText(user.user_name_full);
        profileBannerNickname.setText(user.user_tock_publication_number + " tocks");

        // Only an exact empty string hides the bio; any other value shows it. The link follows the
        // same rule and is rendered as HTML.
        if (user.user_about != null && user.user_about.equals("")) {
            profileInfo.setVisibility(View.GONE);
        } else {
            profileInfo.setVisibility(View.VISIBLE);
            profileInfo.setText(user.user_about);
        }
        if (user.getUserWebsite() != null && user.getUserWebsite().equals("")) {
            profileLink.setVisibility(View.GONE);
        } else {
            profileLink.setVisibility(View.VISIBLE);
            profileLink.setText(Html.fromHtml(user.getUserWebsite()));
        }

        // The avatar loads from the second profile image URL and the banner from the cover URL.
        Ion.with(MyApplication.Companion.getAppContext())
                .load(user.user_image_profile_second_url)
                .withBitmap()
                .smartSize(false)
                .intoImageView(profileUserImage);

        Ion.with(MyApplication.Companion.getAppContext())
                .load(user.user_image_cover_url)
                .withBitmap()
                .smartSize(false)
                .intoImageView(profileBannerImage);
        // The blur view needs the banner as its target, and invalidate redraws it with the new
        // image.
        profileBlur.setBlurredView(profileBannerImage);
        profileBlur.invalidate();
        String text_config = "1,2,3,4";
        // Splitting "1,2,3,4" on commas with optional spaces gives four ids, and each id is mapped
        // to a tab title below.
        List<String> myList = Arrays.asList(text_config.split("\\s*,\\s*"));
        // Custom tab views are attached only on the first printUser call after each view creation.
        if (reloadTab) {
            reloadTab = false;
            for (int i = 0; i < myList.size(); i++) {
                tabView = View.inflate(getContext(), R.layout.costum_tab, null);
                tabTextView = tabView.findViewById(R.id.tab_title);
                WindowManager windowManager = (WindowManager) Objects.requireNonNull(getContext()).getSystemService(getContext().WINDOW_SERVICE);
                Display mDisplay = Objects.requireNonNull(windowManager).getDefaultDisplay();
                Point mDevice = new Point();
                mDisplay.getSize(mDevice);
                // Each tab is at least a quarter of the screen width when there are four or more
                // entries, otherwise the width divided by the count; 1080 px and four tabs give
                // 270 px.
                tabView.setMinimumWidth((mDevice.x / (myList.size() > 3 ? 4 : myList.size())));
                switch (myList.get(i).replace(",", "")) {
                    case "1":
                        tabTextView.setText(getString(R.string.message_tocks));
                        // getTabAt(i) finds a tab because setupWithViewPager created one for each
                        // of the four pages.
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabView);
                        break;
                    case "2":
                        tabTextView.setText(getString(R.string.message_info));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabView);
                        break;
                    case "3":
                        tabTextView.setText(getString(R.string.message_following));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabView);
                        break;
                    case "4":
                        tabTextView.setText(getString(R.string.message_followers));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabView);
                        break;
                }
            }
        }
        ((MainProfileActivity) getActivity()).profileChanged = false;
    }

    /**
     * The last inflated custom tab and its title, reassigned on each loop step in printUser.
     */
    SoinRomanTextView tabTextView;
    View tabView;

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; the own-profile checks compare the requested id with the
        // signed-in user's id.
        switch (v.getId()) {
            case R.id.button_profile_back:
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.button_profile_options:
                // The own profile opens MenuMyProfileActivity with the last coordinates; another
                // profile opens MenuProfileActivity with the lock and alert flags and the id. Both
                // menus receive this activity through a static field set before startActivity.
                if (((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId())) {
                    Intent intent = new Intent(getActivity(), MenuMyProfileActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    MenuMyProfileActivity.activityFather = getActivity();
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MenuProfileActivity.class);
                    MenuProfileActivity.activityFather = getActivity();
                    intent.putExtra("relation", relation.is_locked);
                    intent.putExtra("user_id", ((MainProfileActivity) getActivity()).idProfileToRequest);
                    intent.putExtra("user_alert", relation.is_alert);
                    startActivity(intent);
                    MenuProfileActivity.isCompany = false;
                }
                break;
            case R.id.button_profile_chat:
                // Chat opens with the profile's id, shown name and image, plus the company name
                // and picture only when the user has company data.
                Intent intent = new Intent(v.getContext(), ChatConversationActivity.class);
                intent.putExtra("user_id", user.user_id);
                intent.putExtra("name", user.user_name_privacity);
                intent.putExtra("image", user.user_image_profile_url);
                if (user.company_aux != null) {
                    intent.putExtra("company", user.company_aux.company_name);
                    intent.putExtra("image_company", user.company_aux.company_picture_url);
                }
                v.getContext().startActivity(intent);
                break;
            case R.id.button_profile_gallery:
                ((MainProfileActivity) Objects.requireNonNull(getActivity())).goToGallery();
                break;
            case R.id.action_profile:
                // The action button acts only on the own profile: it sets profile type 2, the id
                // and the coordinates on the activity and calls goToProfile. On other profiles a
                // click does nothing.
                if (((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId())) {
                    ((MainProfileActivity) getActivity()).profileType = 2;
                    ((MainProfileActivity) getActivity()).idProfileToRequest = DataUser.Companion.getInstance().getUserId();
                    ((MainProfileActivity) getActivity()).lat = latitude;
                    ((MainProfileActivity) getActivity()).lon = longitude;
                    ((MainProfileActivity) getActivity()).goToProfile();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    // Tocks list of the profile; a refresh reloads the whole profile.
    public class HomeTocksPrint extends TocksPrint {

        HomeTocksPrint(Activity activity, String rowsToShow, String userId) {
            // Passes rowsToShow and the "user" source on to TocksPrint.
            super(activity, rowsToShow, "user", userId);
        }

        @Override
        public void Refresh() {
            // A pull-to-refresh reloads the whole profile rather than one list, because a single
            // response feeds every page.
            getProfile(((MainProfileActivity) Objects.requireNonNull(PeopleProfileFragment.this.getActivity())).idProfileToRequest);
        }
    }

    /**
     * Helper for the information page; its Refresh also reloads the whole profile.
     */
    public class ProfileInformation extends ProfileInformationPrint {

        ProfileInformation(Activity activity, String userId) {
            super(activity, userId);
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(PeopleProfileFragment.this.getActivity())).idProfileToRequest);
        }
    }

    /**
     * Followers or following list, chosen by the section key passed as rowsToShow.
     */
    public class FollowPrint extends UsersPrint {

        FollowPrint(Activity activity, String rowsToShow, String userId) {
            super(activity, rowsToShow, userId);
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(PeopleProfileFragment.this.getActivity())).idProfileToRequest);
        }
    }

    /**
     * Page fragment with no state of its own: it inflates a layout for its section number, hands
     * it to the matching static helper and stores it in the static rootView.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {
        }

        //Returns a new instance of this fragment for the given section  number.

        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Sections are 1-based: ViewPager position 0 becomes section 1.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Sections 1, 3 and 4 share the recycler layout and 2 uses the information layout; any
            // other number returns the previously stored static rootView.
            int position = Objects.requireNonNull(getArguments()).getInt("section_number");
            switch (position) {
                case 1:
                    rootView = inflater.inflate(R.layout.fragment_recycler_configuration, container, false);

                    UserTocks.init(rootView);
                    break;

                case 2:
                    rootView = inflater.inflate(R.layout.fragment_profile_information, container, false);
                    profileInformation.init(rootView);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.fragment_recycler_configuration, container, false);
                    UserFollowing.init(rootView);
                    break;
                case 4:
                    rootView = inflater.inflate(R.layout.fragment_recycler_configuration, container, false);
                    UserFollower.init(rootView);
                    break;
            }
            return rootView;
        }
    }

    /**
     * Fixed set of four pages; FragmentPagerAdapter keeps the created pages in the child fragment
     * manager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position + 1 so PlaceholderFragment sees sections 1 to 4.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are empty because printUser draws them with custom tab views; positions
            // outside 0 to 3 return null.
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
                case 2:
                    return "";
                case 3:
                    return "";
            }
            return null;
        }
    }
}
