/*
 * Shows another user's profile, fetched in one request that returns the user, their tocks, their
 * followers and who they follow. It fills a collapsing header and four tab pages, and handles the
 * follow, unfollow and unlock actions. getProfile's callback is the hub: it stores user and
 * relation, draws the header through printUser and printState, and fills the list helpers. Only
 * the visible page is printed at once; each other page prints when it is selected. Each pager page
 * is a PlaceholderFragment that passes its inflated view to a helper owned here. Every helper's
 * Refresh goes back through getProfile, and while the header scrolls, the blur, fading text and
 * title animation are driven from the app bar offset.
 */
package com.renriza.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.koushikdutta.ion.ImageViewBitmapInfo;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is its own click listener for the back, options, action, chat and gallery buttons.
 * printState adds and removes it on the chat and gallery buttons to match the relation.
 */
public class AnotherProfile extends Fragment implements View.OnClickListener{



    /**
     * Filled with the screen size in initView and read again by printState, which sets the app bar
     * height from size.y.
     */
    Point size = new Point();

    AppBarLayout profileAppBar;
    CollapsingToolbarLayout profileCollapsingToolbar;

    RelativeLayout profileLoaderContainer;

    ImageView profileUserImage;
    ImageView profileBannerImage;
    BlurringView profileBlur;

    SoinRomanTextView profileName;
    SoinRomanTextView profileBannerName;
    SoinRomanTextView profileBannerNickname;
    SoinMediumTextView profileNickname;
    SoinMediumTextView profileInfo;
    SoinMediumTextView profileLink;

    RelativeLayout buttonChatProfile;
    RelativeLayout buttonGalleryProfile;
    RelativeLayout buttonOptionsProfile;

    ImageView actionImage;
    SoinRomanTextView actionText;
    LinearLayout buttonLayoutFollow;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    private SoinRomanTabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * These four helpers are built in onCreateView from the activity's idProfileAux. The tab pages
     * attach their views to them, and getProfile fills their lists.
     */
    HomeTocksPrint UserTocks;
    FollowPrint UserFollower;
    FollowPrint UserFollowing;
    ProfileInformation profileInformation;

    /**
     * True while the banner name and nickname are faded out and pushed down. onOffsetChanged flips
     * it so each slide-in or slide-out starts only once per threshold crossing.
     */
    private boolean mIsTheTitleContainerVisible = true;

    int y=0;
    /**
     * Starts true, so the first offset below the blur limit fades the blur and banner out and
     * shows the avatar and buttons.
     */
    boolean blurring = true;
    Activity sActivity;
    View tabView;
    SoinRomanTextView tabTextView;
    /**
     * Lets printUser build the custom tab views only once after setupWithViewPager, instead of on
     * every profile reload.
     */
    boolean reloadTab=true;

    /**
     * Placeholder objects that printState and the offset listener read until the getProfile
     * response replaces them. An empty userPrivacityProfile is never "1", so the header can scroll
     * until the profile arrives.
     */
    User user = new User();
    Company company = new Company();
    Relation relation = new Relation();
    String userPrivacityProfile = "";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_profile, container, false);
        // Loads the icon font from the app assets and sets a private-use glyph as the chat
        // button's label.
        Typeface font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        TextView chat_icon = (TextView) view.findViewById(R.id.chat_icon);
        chat_icon.setTypeface(font);
        chat_icon.setText("\ue902");
        sActivity = getActivity();

        // The hosting activity must be a MainProfileActivity, or this cast throws. Its
        // idProfileAux decides whose profile every helper loads.
        UserTocks = new HomeTocksPrint(getActivity(),"1", ((MainProfileActivity)Objects.requireNonNull(getActivity())).idProfileAux);
        profileInformation = new ProfileInformation(getActivity(),((MainProfileActivity)getActivity()).idProfileAux);
        UserFollower = new FollowPrint(getActivity(), "data_followers", ((MainProfileActivity)getActivity()).idProfileAux);
        UserFollowing = new FollowPrint(getActivity(), "data_following", ((MainProfileActivity)getActivity()).idProfileAux);
        // Pages reach the helpers through this parent reference. PlaceholderFragment falls back to
        // getParentFragment when parent is null.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mSectionsPagerAdapter.parent = this;

        initView(view);


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment keeps this instance across configuration changes, so user, relation
        // and the helpers stay while onCreateView runs again.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initView(View view) {
        // The profile request starts before the views below are looked up. Its callback runs
        // later, after initView has bound the views it touches.
        getProfile(((MainProfileActivity)Objects.requireNonNull(getActivity())).idProfileAux);
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);
        view.findViewById(R.id.button_profile_options).setOnClickListener(this);
        view.findViewById(R.id.action_profile).setOnClickListener(this);

        this.profileLoaderContainer = view.findViewById(R.id.loader_container);

        this.profileUserImage= view.findViewById(R.id.image_profile);

        this.profileBannerImage= view.findViewById(R.id.image_banner_profile);
        this.profileBlur= view.findViewById(R.id.blur_profile);
        this.profileName= view.findViewById(R.id.profile_name);
        this.profileBannerName = view.findViewById(R.id.profile_banner_name);
        this.profileBannerNickname= view.findViewById(R.id.profile_banner_nickname);
        this.profileNickname= view.findViewById(R.id.profile_nickname);
        this.profileInfo= view.findViewById(R.id.profile_info);
        this.profileLink= view.findViewById(R.id.profile_link);

        this.buttonChatProfile=view.findViewById(R.id.button_profile_chat);
        this.buttonGalleryProfile=view.findViewById(R.id.button_profile_gallery);
        this.buttonOptionsProfile=view.findViewById(R.id.button_profile_options);

        this.actionImage = view.findViewById(R.id.action_image);
        this.actionText = view.findViewById(R.id.action_text);
        this.buttonLayoutFollow = view.findViewById(R.id.action_profile);

        this.tabLayout= view.findViewById(R.id.tabs_profile);
        this.mViewPager= view.findViewById(R.id.viewpager);


        // Starts the banner name and nickname hidden, which matches mIsTheTitleContainerVisible
        // being true. Before layout, the banner's height is usually 0, so the offset is about -10
        // px.
        this.profileBannerName.animate().translationY(this.profileBannerImage.getHeight()-10).alpha(0.0f).setDuration(1000);
        this.profileBannerNickname.animate().translationY(this.profileBannerImage.getHeight()-10).alpha(0.0f).setDuration(1000);
        this.mIsTheTitleContainerVisible=true;


        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int position) {
                Point size = new Point();
                Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getSize(size);
                // Every case shows the bottom bar again if it was hidden and puts that page's
                // summary in the banner nickname. It then calls the helper's Update only when the
                // page view exists and init_data is false, which means the data was loaded but not
                // printed. A null init_data means no data has come yet.
                switch (position) {
                    case 0:
                        if(!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate()
                                    .translationY(0)
                                    .alpha(1.0f)
                                    .setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        // Position 0 shows the tock count, for example 12 gives "12 tocks".
                        profileBannerNickname.setText("");
                        profileBannerNickname.setText(user.user_tock_publication_number+" tocks");


                        if(UserTocks.rootView!=null) {
                            if(UserTocks.init_data!=null) {
                                if (!UserTocks.init_data) {
                                    UserTocks.Update();
                                }
                            }
                        }
                        break;
                    case 1:
                        if(!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate()
                                    .translationY(0)
                                    .alpha(1.0f)
                                    .setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }

                        profileBannerNickname.setText("");
                        profileBannerNickname.setText("@"+user.user_nickname);
                        // Position 1 is the information page, and the banner shows "@" plus the
                        // nickname.
                        if(profileInformation.rootView!=null) {
                            if(profileInformation.init_data!=null) {
                                if (!profileInformation.init_data) {
                                    profileInformation.Update();
                                }
                            }
                        }
                        break;
                    case 2:
                        if(!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate()
                                    .translationY(0)
                                    .alpha(1.0f)
                                    .setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        profileBannerNickname.setText("");
                        profileBannerNickname.setText(user.user_following_number+" Seguidos");

                        // Position 2 pairs with UserFollowing and position 3 with UserFollower,
                        // the same order PlaceholderFragment uses for sections 3 and 4.
                        if(UserFollowing.rootView!=null) {
                            if(UserFollowing.init_data!=null) {
                                if (!UserFollowing.init_data) {
                                    UserFollowing.Update();
                                }
                            }
                        }

                        break;
                    case 3:
                        if(!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate()
                                    .translationY(0)
                                    .alpha(1.0f)
                                    .setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        profileBannerNickname.setText("");
                        profileBannerNickname.setText(user.user_followers_number+" Seguidores");

                        if(UserFollower.rootView!=null) {
                            if(UserFollower.init_data!=null) {
                                if (!UserFollower.init_data) {
                                    UserFollower.Update();
                                }
                            }
                        }

                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // setupWithViewPager makes one tab per adapter page, four in all. Setting reloadTab makes
        // the next printUser put custom views on them.
        tabLayout.setupWithViewPager(mViewPager);
        reloadTab = true;

        profileAppBar= view.findViewById(R.id.profile_appbar);

        profileCollapsingToolbar = view.findViewById(R.id.profile_collapsing_toolbar);

        getActivity().getWindowManager().getDefaultDisplay().getSize(size);

        // The expanded header takes 70% of the screen height, for example 1920 px gives 1344 px.
        profileAppBar.getLayoutParams().height = (int)(size.y*0.7);

        // Doubles the collapsed height already set on the toolbar, so more of the header stays
        // visible when fully scrolled.
        profileCollapsingToolbar.setMinimumHeight(profileCollapsingToolbar.getMinimumHeight()*2);

        profileAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Blocked and private profiles keep the header fully expanded
                if(relation.is_locked.equals("1")){
                    // Setting expanded without animation on every non-zero offset pins the header
                    // open while the profile is locked or private.
                    if(verticalOffset!=0) profileAppBar.setExpanded(true,false);
                }else if(userPrivacityProfile.equals("1")){
                    if(verticalOffset!=0) profileAppBar.setExpanded(true,false);
                } else {
                    // Both values use integer arithmetic before becoming doubles. With a scroll
                    // range of 1000, blurLimit is 800, and an offset of -450 gives mToolbarAlpha2
                    // = 45.
                    double blurLimit = profileAppBar.getTotalScrollRange() * 80 / 100;
                    double mToolbarAlpha2 = Math.abs(verticalOffset) * 100 / profileAppBar.getTotalScrollRange();
                    final int maxScroll = appBarLayout.getTotalScrollRange();
                    final float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
                    // The compact title slides in once the header is at least 85% collapsed, for
                    // example an offset of -850 on a range of 1000.
                    if (percentage >= 0.85f) {
                        if (mIsTheTitleContainerVisible) {
                            profileBannerName.animate().translationY(0).alpha(1.0f).setDuration(1000);
                            profileBannerNickname.animate().translationY(0).alpha(1.0f).setDuration(1000);
                            mIsTheTitleContainerVisible = false;
                        }
                    } else {
                        if (!mIsTheTitleContainerVisible) {
                            profileBannerName.animate().translationY(profileBannerImage.getHeight() - 10).alpha(0.0f).setDuration(1000);
                            profileBannerNickname.animate().translationY(profileBannerImage.getHeight() - 5).alpha(0.0f).setDuration(1000);
                            mIsTheTitleContainerVisible = true;
                        }
                    }
                    y++;
                    // Crossing 80% of the range fades in the blurred banner and fades out the
                    // action button, avatar, gallery and chat. Going back below it reverses this.
                    // The blurring flag makes each change run once per crossing instead of on
                    // every offset event.
                    if (!blurring && (Math.abs(verticalOffset)) >= blurLimit) {
                        blurring = true;
                        profileBlur.animate().translationY(0).alpha(1.0f).setDuration(500);
                        profileBannerImage.animate().translationY(0).alpha(1.0f).setDuration(500);
                        buttonLayoutFollow.animate().translationY(0).alpha(0.0f).setDuration(500);
                        profileUserImage.animate().translationY(0).alpha(0.0f).setDuration(500);
                        buttonGalleryProfile.animate().translationY(0).alpha(0.0f).setDuration(500);
                        buttonChatProfile.animate().translationY(0).alpha(0.0f).setDuration(500);
                    } else if (blurring && (Math.abs(verticalOffset)) < blurLimit) {
                        blurring = false;
                        profileBlur.animate().translationY(0).alpha(0.0f).setDuration(500);
                        profileBannerImage.animate().translationY(0).alpha(0.0f).setDuration(500);
                        buttonLayoutFollow.animate().translationY(0).alpha(1.0f).setDuration(500);
                        profileUserImage.animate().translationY(0).alpha(1.0f).setDuration(500);
                        buttonGalleryProfile.animate().translationY(0).alpha(1.0f).setDuration(500);
                        buttonChatProfile.animate().translationY(0).alpha(1.0f).setDuration(500);
                    }
                    // The profile texts fade as the header collapses: alpha = 255 - pct*255/100.
                    // At 45% that is 140.25, rounded to 140. At 0% it is 255, and fully collapsed
                    // it is 0.
                    float alpha = (float) (255 - ((mToolbarAlpha2 * 255) / 100));
                    profileName.setTextColor(Color.argb(Math.round(alpha), 255, 255, 255));
                    profileNickname.setTextColor(Color.argb(Math.round(alpha), 0, 158, 167));
                    profileInfo.setTextColor(Color.argb(Math.round(alpha), 255, 255, 255));
                    profileLink.setTextColor(Color.argb(Math.round(alpha), 0, 158, 167));
                }
            }
        });

        if(((MainProfileActivity) getActivity()).idProfileAux.equals(DataUser.Companion.getInstance().getUserId())){
            ((MainProfileActivity) getActivity()).idProfileAux = ((MainProfileActivity) getActivity()).idProfileAux;
        }
    }

    @SuppressLint("SetTextI18n")
    public void printState(){
        // The banner is made visible first, and the locked and private branches hide it again.
        // Branches are checked in order: locked, following, public profile, then private and not
        // followed. The last also covers a pending request, where is_following is "2".
        profileBannerImage.setVisibility(View.VISIBLE);
        profileBlur.setVisibility(View.VISIBLE);
        if(relation.is_locked.equals("1")){
            profileBannerImage.setVisibility(View.GONE);
            profileBlur.setVisibility(View.GONE);
            // With the banner gone, the app bar fills the screen minus half the tab bar. For
            // example, 1920 with a 144 px tab bar gives 1848. The negative top margin below pulls
            // the tabs up by their full height.
            profileAppBar.getLayoutParams().height = size.y - tabLayout.getHeight()/2;
            actionImage.setImageResource(R.drawable.ico_profile_bloqueadopor_white);
            actionText.setText(getResources().getString(R.string.message_locking));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.primary));
            tabLayout.setBackgroundResource(R.color.white);

            profileLink.setTextColor(getResources().getColor(R.color.darkText));
            profileNickname.setTextColor(getResources().getColor(R.color.darkText));
            buttonChatProfile.setVisibility(View.INVISIBLE);
            // In the locked state, chat and gallery are hidden and their listeners removed, so an
            // invisible button cannot be tapped.
            buttonChatProfile.setOnClickListener(null);
            buttonGalleryProfile.setVisibility(View.INVISIBLE);
            buttonGalleryProfile.setOnClickListener(null);
            buttonLayoutFollow.setBackground(getResources().getDrawable(R.drawable.rounded_light_button));

            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
            params.setMargins(0,-tabLayout.getHeight(),0,0);
            tabLayout.setLayoutParams(params);
        }else if(relation.is_following.equals("1")){
            // Following restores the 70% header and offers unfollow on the dark button. Chat and
            // gallery are shown and clickable again.
            profileAppBar.getLayoutParams().height = (int)(size.y*0.7);
            actionImage.setImageResource(R.drawable.ico_profile_blocked_white);
            actionText.setText(getResources().getString(R.string.message_unfollow));
            buttonLayoutFollow.setBackground(getResources().getDrawable(R.drawable.rounded_dark_button));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.red));
            tabLayout.setBackgroundResource(R.color.dark);
            buttonChatProfile.setVisibility(View.VISIBLE);
            buttonChatProfile.setOnClickListener(this);
            buttonGalleryProfile.setVisibility(View.VISIBLE);
            buttonGalleryProfile.setOnClickListener(this);
        }else if(user.user_privacity_profile.equals("0")){
            profileAppBar.getLayoutParams().height = (int)(size.y*0.7);
            actionImage.setImageResource(R.drawable.ico_profile_blocked_dark);
            actionText.setText(getResources().getString(R.string.message_start_follow));
            buttonLayoutFollow.setBackground(getResources().getDrawable(R.drawable.rounded_follow_button));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.primary));
            tabLayout.setBackgroundResource(R.color.grayDark);
            buttonChatProfile.setVisibility(View.VISIBLE);
            buttonChatProfile.setOnClickListener(this);
            buttonGalleryProfile.setVisibility(View.VISIBLE);
            buttonGalleryProfile.setOnClickListener(this);
        }else{
            profileBannerImage.setVisibility(View.GONE);
            profileBlur.setVisibility(View.GONE);
            profileAppBar.getLayoutParams().height = size.y - tabLayout.getHeight()/2;
            // On a private profile, a request in progress ("2") shows the pending label instead of
            // the follow label.
            if(relation.is_following.equals("2")){
                actionText.setText("Pendiente");
            }else {
                actionText.setText(getString(R.string.message_follow));
            }
            buttonLayoutFollow.setBackground(getResources().getDrawable(R.drawable.rounded_follow_button));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.primary));
            tabLayout.setBackgroundResource(R.color.grayDark);

            buttonChatProfile.setVisibility(View.INVISIBLE);
            buttonChatProfile.setOnClickListener(null);
            buttonGalleryProfile.setVisibility(View.INVISIBLE);
            buttonGalleryProfile.setOnClickListener(null);
            actionImage.setImageResource(R.drawable.ico_profile_blocked_dark);
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
            params.setMargins(0,-tabLayout.getHeight(),0,0);
            tabLayout.setLayoutParams(params);

        }
    }

    /**
     * A single GET with the viewer's uid and token, the target user_id, and flags for the user,
     * tocks, followers, following and last location. The tst segment is appended last from
     * getActualTime.
     */
    private void getProfile(String user_id){
        String URL = "https://api.example/ws/index.php/service/ws/ws_id/111/" +
                "uid/" +DataUser.Companion.getInstance().getUserId()+
                "/token/"+DataUser.Companion.getInstance().getToken()+
                "/vrs/2"+
                "/user_id/"+user_id+
                "/data_user/1"+
                "/data_tock/1" +
                "/data_followers/1"+
                "/data_following/1"+
                "/data_location_last/1"+
                "/tst/"+ StringExtensionsKt.getActualTime("");

        Ion.with(this).load(URL).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onCompleted(Exception e, JsonObject response) {
                if(e==null) {
                    profileLoaderContainer.setVisibility(View.GONE);
                    user = JSONManager.Companion.user(response);
                    // When the loaded profile is the viewer's own, the cached DataUser copy is
                    // replaced with it.
                    if(Objects.requireNonNull(user).user_id.equals(DataUser.Companion.getInstance().getUserId())){
                        DataUser.Companion.getInstance().setUser(user);
                    }
                    userPrivacityProfile = user.user_privacity_profile;
                    // The relation first comes from the user object. It is replaced further down
                    // by the one parsed from data_user.
                    relation=user.relation_aux;

                    // The header is drawn before the lists are set. printUser runs again after the
                    // user is parsed a second time.
                    printUser();
                    printState();
                    /////////// TOCKS ///////////
                    UserTocks.ListTocks = JSONManager.Companion.tocks(response,false,"user");
                    // init_data false means "loaded, not yet printed", which lets onPageSelected
                    // call Update for pages that are not visible. The paging fields are reset so
                    // each list starts from this response.
                    UserTocks.init_data = false;
                    UserTocks.intemvisible_aux=-1;
                    /////////// FOLLOWERS ///////////
                    UserFollower.ListUsers = JSONManager.Companion.users(response,"data_followers");
                    UserFollower.init_data=false;
                    UserFollower.Page = 2;
                    UserFollower.page_aux = -1;
                    /////////// FOLLOWING ///////////
                    UserFollowing.ListUsers = JSONManager.Companion.users(response,"data_following");
                    UserFollowing.init_data=false;
                    UserFollowing.Page =2;
                    UserFollowing.page_aux=-1;
                    /////////// USER ///////////
                    user= JSONManager.Companion.user(response);
                    //// ADD ERROR ROWS ////
                    /////////// TOCKS ///////////
                    if(UserTocks.ListTocks==null || UserTocks.ListTocks.size()<=0) {
                        Tock err = new Tock();
                        err.tock_content = getString(R.string.message_need_new_tocks)+getString(R.string.message_be_the_first_tock_stocker);
                        err.tock_content_type_id = "-5";
                        err.tock_id = "¡Hey!";
                        err.tock_type_id = "1";
                        Other other = new Other();
                        other.setCount_like("0");
                        other.setCount_read("0");
                        other.set_like("0");
                        other.set_read("0");
                        err.other=other;
                        if(UserTocks.ListTocks==null) UserTocks.ListTocks = new ArrayList<>();
                        UserTocks.ListTocks.add(err);
                    }
                    /////////// FOLLOWERS ///////////
                    if(UserFollower.ListUsers==null || UserFollower.ListUsers.size()<=0) {
                        User err = new User();
                        err.user_about = user.user_privacity_followers.equals("1") ? getString(R.string.message_need_new_followers_privacity_on) : getString(R.string.message_need_new_followers_privacity_off);
                        err.user_error = user.user_privacity_followers.equals("1") ? "3": "2";
                        err.user_id = "¡Wow!";
                        if(UserFollower.ListUsers==null) UserFollower.ListUsers = new ArrayList<>();
                        UserFollower.ListUsers.add(err);
                    }
                    /////////// FOLLOWING ///////////
                    if(UserFollowing.ListUsers==null  || UserFollowing.ListUsers.size()<=0) {
                        User err = new User();
                        err.user_about = user.user_privacity_followers.equals("1") ? getString(R.string.message_need_new_following_privacity_on) : getString(R.string.message_need_new_following_privacity_off);
                        err.user_error = user.user_privacity_followers.equals("1") ? "3": "2";
                        // The following placeholder uses the same privacy flag. On the viewer's
                        // own profile, its user_id field holds the empty-list message.
                        err.user_id= DataUser.Companion.getInstance().getUserId().equals(user_id) ? getString(R.string.message_your_list_is_empty):"¡Ups!";
                        if(UserFollowing.ListUsers==null) UserFollowing.ListUsers = new ArrayList<>();
                        UserFollowing.ListUsers.add(err);
                    }
                    /////////// COMPANY ///////////
                    company=JSONManager.Companion.userCompany(response);
                    relation = JSONManager.Companion.relation(response,"data_user");

                    printUser();

                    // Only the page on screen is printed right away, and it is marked init_data
                    // true so selecting it later will not print it again.
                    switch (mViewPager.getCurrentItem()){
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

                }else{
                    // A failed request only hides the loader. The page keeps the placeholder user
                    // and relation.
                    profileLoaderContainer.setVisibility(View.GONE);
                }

                // Refresh spinners stop after success or failure, but only on helpers whose page
                // view exists. A null rootView means that page was never inflated.
                if(UserTocks.rootView!=null){
                    UserTocks.swipeRefresh.setRefreshing(false);
                }
                if(profileInformation.rootView!=null){
                    profileInformation.swipeRefresh.setRefreshing(false);
                }
                if(UserFollowing.rootView!=null){
                    UserFollowing.swipeRefresh.setRefreshing(false);
                }
                if(UserFollower.rootView!=null){
                    UserFollower.swipeRefresh.setRefreshing(false);
                }

            }
        });

    }

    /**
     * Sends a follow (type "1") as a POST with DataUser's shared parameters. onClick has already
     * changed relation.is_following. If the network call fails, the state goes back to "0" and is
     * redrawn, but only while the fragment is still attached to an activity.
     */
    private void Follow(){
        String URL = "https://api.example/ws/index.php/service/ws/ws_id/15";
        Builders.Any.U load = Ion.with(MyApplication.appContext)
                .load(URL)
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id",(((MainProfileActivity)Objects.requireNonNull(getActivity())).idProfileAux))
                .setBodyParameter("type", "1");
        load.setBodyParameter("tst", StringExtensionsKt.getActualTime(""));
        load.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if(e==null){
                   // On success, the server's result goes to JSONManager.stateResult, and the
                   // local relation keeps its new value.
                   JSONManager.Companion.stateResult(jsonObject);
                } else {
                    relation.is_following = "0";
                    if (getActivity() != null) printState();
                }
            }
        });
    }

    /**
     * Same as Follow, but with type "2" to unfollow. A failed call sets is_following back to "1".
     */
    private void RemoveFollow(){
        String URL = "https://api.example/ws/index.php/service/ws/ws_id/15";
        Builders.Any.U load = Ion.with(MyApplication.appContext)
                .load(URL)
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id",((MainProfileActivity)Objects.requireNonNull(getActivity())).idProfileAux)
                .setBodyParameter("type", "2");
        load.setBodyParameter("tst", StringExtensionsKt.getActualTime(""));
        load.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject jsonObject) {
                if(e==null){
                    JSONManager.Companion.stateResult(jsonObject);
                } else {
                    relation.is_following = "1";
                    if (getActivity() != null) printState();
                }
            }
        });
    }

    /**
     * Gives the hosting activity the profile's display name and image URL, then fills the header
     * from the current user.
     */
    @SuppressLint("SetTextI18n")
    private void printUser(){
        ((MainProfileActivity) Objects.requireNonNull(getActivity())).nameProfileToRequest = user.user_name_privacity;
        ((MainProfileActivity) getActivity()).urlProfileToRequest = user.user_image_profile_url;

        profileName.setText(user.user_name_full);
        profileNickname.setText(user.user_nickname);
        profileBannerName.setText(user.user_name_full);
        profileBannerNickname.setText(user.user_tock_publication_number+" tocks");
        // The about text is hidden only when it is exactly empty. A null value keeps the field
        // visible.
        if(user.user_about!=null && user.user_about.equals("")){
            profileInfo.setVisibility(View.GONE);
        }else{
            profileInfo.setVisibility(View.VISIBLE);
            profileInfo.setText(user.user_about);
        }
        if(user.getUserWebsite()==null || user.getUserWebsite().equals("")){
            profileLink.setVisibility(View.GONE);
        }else{
            profileLink.setVisibility(View.VISIBLE);
            // The website string goes through Html.fromHtml, so any markup in it is rendered, not
            // shown as text.
            profileLink.setText(Html.fromHtml(user.getUserWebsite()));
        }



        Ion.with(MyApplication.Companion.getAppContext())
                .load(user.user_image_profile_second_url.replace("https","http"))
                .withBitmap()
                .smartSize(false)
                .intoImageView(profileUserImage);
        // The blur is attached to the banner only after the cover bitmap has loaded without error,
        // so it blurs the real image.
        Ion.with(MyApplication.Companion.getAppContext())
                .load(user.user_image_cover_url.replace("https","http"))
                .withBitmap()
                .smartSize(false)
                .intoImageView(profileBannerImage).
                withBitmapInfo().
                setCallback(new FutureCallback<ImageViewBitmapInfo>() {
                    @Override
                    public void onCompleted(Exception e, ImageViewBitmapInfo imageViewBitmapInfo) {
                        if(e==null) {
                            profileBlur.setBlurredView(profileBannerImage);
                            profileBlur.invalidate();
                        }
                    }
                });

        // Splitting the fixed list on commas, with any spaces around them, gives the ids "1" to
        // "4". Each id picks a tab title string, and the view goes on the tab at the same index.
        List<String> strings = Arrays.asList("1,2,3,4".split("\\s*,\\s*"));
        if(reloadTab) {
            reloadTab =false;
            for (int i = 0; i < strings.size(); i++) {
                tabView = View.inflate(getContext(), R.layout.tab_layout_item_profile, null);
                tabTextView = (SoinRomanTextView) tabView.findViewById(R.id.tab_title);

                WindowManager wm = (WindowManager) Objects.requireNonNull(getContext()).getSystemService(Context.WINDOW_SERVICE);
                Display display = Objects.requireNonNull(wm).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // With four entries, every tab view is at least a quarter of the screen width, for
                // example 1080 px gives 270 px.
                if(strings.size()<=3){
                    tabView.setMinimumWidth(width/(strings.size()));
                }else{
                    tabView.setMinimumWidth(width/4);
                }
                switch (strings.get(i).replace(",","")) {
                    case "1":
                        tabTextView.setText(getString(R.string.profile_tab_item_1));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabView);
                        break;
                    case "2":
                        tabTextView.setText(getString(R.string.profile_tab_item_2));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabView);
                        break;
                    case "3":
                        tabTextView.setText(getString(R.string.profile_tab_item_3));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabView);
                        break;
                    case "4":
                        tabTextView.setText(getString(R.string.profile_tab_item_4));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tabView);
                        break;
                }
            }
        }
        ((MainProfileActivity) getActivity()).profileChanged =false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_profile_back:
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.action_profile:
                // Tapping the action button on the viewer's own profile switches the activity to
                // profile type 2 for that user.
                if(((MainProfileActivity)Objects.requireNonNull(getActivity())).idProfileAux.equals(DataUser.Companion.getInstance().getUserId())){
                    ((MainProfileActivity)getActivity()).profileType = 2;
                    ((MainProfileActivity)getActivity()).idProfileAux = DataUser.Companion.getInstance().getUserId();
                    ((MainProfileActivity)getActivity()).goToProfile();
                }else{
                    // On a locked profile, the button sends an unlock request (type_id "1").
                    // is_locked is set to "0" when the request finishes, with or without an error.
                    // printState below runs before that, so it still draws the locked state.
                    if(relation.is_locked.equals("1")){
                        String URL = "https://api.example/ws/index.php/service/ws/ws_id/130";
                        Ion.with(MyApplication.Companion.getAppContext())
                                .load(URL)
                                .setBodyParameter("uid",DataUser.Companion.getInstance().getUserId())
                                .setBodyParameter("vrs","2")
                                .setBodyParameter("foreign_id",((MainProfileActivity)getActivity()).idProfileAux)
                                .setBodyParameter("token",DataUser.Companion.getInstance().getToken())
                                .setBodyParameter("type_id","1")
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        relation.is_locked="0";
                                    }
                                });
                    }else{
                        // Following is toggled at once, before the request. Unfollowing sets "0".
                        // Following sets "2" (pending) on a private profile or "1" on a public
                        // one. Follow and RemoveFollow undo this if the network call fails.
                        if(relation.is_following.equals("1")){
                            relation.is_following = "0";
                            RemoveFollow();
                        } else {
                            if(user.user_privacity_profile.equals("1")){
                                relation.is_following = "2";
                            }else{
                                relation.is_following = "1";
                            }
                            Follow();
                        }
                    }
                }
                // Redraws straight away from the relation values just set.
                printState();
                break;
            case R.id.button_profile_options:
                // The viewer's own profile opens MenuMyProfileActivity. Another profile opens
                // MenuProfileActivity with the lock state, user id and alert flag. In both cases
                // the static activityFather is set before startActivity.
                if(((MainProfileActivity)Objects.requireNonNull(getActivity())).idProfileAux.equals(DataUser.Companion.getInstance().getUserId())){
                    Intent intent = new Intent(getActivity(),MenuMyProfileActivity.class);
                    MenuMyProfileActivity.activityFather = getActivity();
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(),MenuProfileActivity.class);
                    MenuProfileActivity.activityFather = getActivity();
                    intent.putExtra("relation",relation.is_locked);
                    intent.putExtra("user_id",((MainProfileActivity)getActivity()).idProfileAux);
                    intent.putExtra("user_alert",relation.is_alert);
                    startActivity(intent);
                    MenuProfileActivity.isCompany =false;
                }

                break;
            case R.id.button_profile_chat:
                // Opens a chat with the loaded user. Company name and picture are added only when
                // user.company_aux is set.
                Intent intent = new Intent(view.getContext(), ChatConversationActivity.class);
                intent.putExtra("user_id",user.user_id);
                intent.putExtra("name",user.user_name_privacity);
                intent.putExtra("image",user.user_image_profile_url);
                if(user.company_aux!=null){
                    intent.putExtra("company",user.company_aux.company_name);
                    intent.putExtra("image_company",user.company_aux.company_picture_url);
                }
                view.getContext().startActivity(intent);

                break;
            case R.id.button_profile_gallery:
                ((MainProfileActivity) Objects.requireNonNull(getActivity())).goToGallery();
                break;
        }
    }

    /**
     * A fixed four-page adapter. Each page is a PlaceholderFragment numbered from 1 and pointing
     * back to this fragment. Titles are empty because printUser puts custom views on the tabs.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public Fragment parent;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = PlaceholderFragment.newInstance(position + 1);
            ((PlaceholderFragment) fragment).parent = parent;
            return fragment;
        }
        @Override
        public int getCount() {
            return 4;
        }
        @Override
        public CharSequence getPageTitle(int position) {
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

    /**
     * Each page inflates a layout for its section number and gives the root view to the matching
     * helper's init: 1 tocks, 2 information, 3 following, 4 followers. Any other number returns a
     * null view.
     */
    public static class PlaceholderFragment extends Fragment {
        public Fragment parent;
        public PlaceholderFragment() {
        }
        private static final String ARG_SECTION_NUMBER = "section_number";
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = null;
            // parent is a plain field that Bundle state does not restore. When it is null, the
            // enclosing AnotherProfile is found through getParentFragment.
            if (parent == null) {
                parent = getParentFragment();
            }

            switch (Objects.requireNonNull(getArguments()).getInt(ARG_SECTION_NUMBER)) {
                case 1:
                    rootView = inflater.inflate(R.layout.view_activity_tab, container, false);
                    ((AnotherProfile)parent).UserTocks.init(rootView);
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.profile_information, container, false);
                    ((AnotherProfile)parent).profileInformation.init(rootView);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.view_activity_tab, container, false);
                    ((AnotherProfile)parent).UserFollowing.init(rootView);
                    break;
                case 4:
                    rootView = inflater.inflate(R.layout.view_activity_tab, container, false);
                    ((AnotherProfile)parent).UserFollower.init(rootView);
                    break;
            }
            return rootView;
        }
    }

    /**
     * A pull-to-refresh on the tocks page reloads the whole profile through getProfile. That
     * replaces all four lists, not only the tocks.
     */
    public class HomeTocksPrint extends TocksPrint {
        HomeTocksPrint(Activity context, String type, String user_id) {
            super(context, type, "user", user_id);
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity)Objects.requireNonNull(AnotherProfile.this.getActivity())).idProfileAux);
        }
    }

    /**
     * Both follower lists refresh through the same full reload. The constructor's key picks which
     * list the helper shows.
     */
    public class FollowPrint extends UsersPrint{
        FollowPrint(Activity activity,String typeFond, String user_profile_id) {
            super(activity, typeFond, user_profile_id);
        }
        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity)Objects.requireNonNull(AnotherProfile.this.getActivity())).idProfileAux);
        }

    }

    /**
     * The information page refreshes with the activity's idProfileToRequest. The other helpers use
     * idProfileAux.
     */
    public class ProfileInformation extends ProfileInformationPrint {
        ProfileInformation(Activity context, String userId) {
            super(context, userId);
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity)Objects.requireNonNull(AnotherProfile.this.getActivity())).idProfileToRequest);
        }
    }

}
