/*
 * Shows a company's profile screen: a collapsing header with the logo, cover, name and follow,
 * favorite, chat and gallery buttons, above a tab strip whose pages come from the comma-separated
 * tab codes in MainProfileActivity.companyTabs. onCreateView builds one print helper per known
 * code, and the pager adapter maps each code to a PlaceholderFragment that hands its view to the
 * matching helper, or to the shared placesListFragment for code 5. getProfile builds one request
 * from those same codes and also starts a thematic request; once the profile answer arrives it may
 * start a services request and a places request, then fills each helper's list, using a
 * placeholder item when a list is empty, and prints the visible tab. printCompany and printState
 * turn the parsed company, user and relation into header contents, while onClick changes relation
 * fields at once and then posts the change. Each helper's Refresh reruns getProfile, so every
 * method must read the tab codes the same way.
 */
package com.renriza.fragments.profiles.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ImageViewBitmapInfo;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.activitys.MenuMyProfileActivity;
import com.renriza.activitys.MenuProfileActivity;
import com.renriza.costumview.AdvisorPrint;
import com.renriza.costumview.CompanyCategoryPrint;
import com.renriza.costumview.CompanySubsidiaryPrint;
import com.renriza.costumview.RoutePrint;
import com.renriza.costumview.StationPrint;
import com.renriza.costumview.TocksPrint;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTabLayout;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.flighttacker.AirportActivity;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.kotlin.fragment.home.PlacesListFragment;
import com.renriza.model.Company;
import com.renriza.model.CompanyCategory;
import com.renriza.model.Companysubsidiary;
import com.renriza.model.DataManager;
import com.renriza.model.Relation;
import com.renriza.model.Tabs;
import com.renriza.model.User;
import com.renriza.model.tock.Other;
import com.renriza.model.tock.Tock;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.unity.UnityPlayerActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Registered in initView as the click listener for the header buttons, and onClick dispatches on
 * the view id. onCreate retains the instance, so company, relation, tabs and the print helpers
 * survive a configuration change while the view hierarchy is rebuilt.
 */
public class CompanyProfileFragment extends Fragment implements View.OnClickListener{

    // Variables
    View mView;
    /**
     * Created in onCreateView with its parent set to this fragment; its page count is the size of
     * tabs.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Tabs come from setupWithViewPager in initView, and printCompany later replaces each tab's
     * view, so setupWithViewPager must run before the first profile answer is printed.
     */
    private SoinRomanTabLayout tabLayout;
    /**
     * Public; getProfile sets it to true whenever a profile answer carries category data.
     */
    public boolean isFromCompany = false;
    /**
     * Tab codes split from MainProfileActivity.companyTabs on commas with any surrounding spaces,
     * e.g. "1, 2,5" gives ["1","2","5"]; position i in this list is page i in the pager and tab i
     * in the strip. Several methods reassign it from the same source.
     */
    List<String> tabs;
    /**
     * Screen size in pixels, filled in initView and used by printState to size the app bar;
     * static, so every instance shares it.
     */
    static Point size = new Point();
    /**
     * Page returned by the adapter for tab code 5; created in initView and fed by the places
     * request in getProfile.
     */
    public PlacesListFragment placesListFragment;
    /**
     * True while the banner name sits in its hidden, faded-out state; the offset listener flips it
     * each time the name is shown or hidden again.
     */
    private boolean mIsTheTitleContainerVisible = true;
    ImageView actionImage;
    AppCompatImageView goPlacesIcon;
    RelativeLayout goPlacesText;
    ImageView profileCompanyImage;
    ImageView profileBannerImage;
    ImageView profileImageLogo;
    ImageView profileImageLogoTypo;
    BlurringView profileBlur;
    RelativeLayout buttonChatProfile;
    RelativeLayout buttonGalleryProfile;
    RelativeLayout buttonOptionsProfile;
    RelativeLayout buttonOptionsFLight;
    RelativeLayout buttonFavorites;
    RelativeLayout buttonGoPlace;
    SoinRomanTextView profileName;
    SoinRomanTextView profileBannerName;
    SoinMediumTextView profileNickname;
    SoinMediumTextView profileInfo;
    SoinMediumTextView profileLink;
    SoinRomanTextView actionText;
    LinearLayout buttonLayoutFollow;
    ImageView imageCompanyCheck;
    TextView actionFavorite;
    AppBarLayout profileAppBar;
    CollapsingToolbarLayout profileCollapsingToolbar;
    RelativeLayout profileLoaderContainer;
    Typeface custom_font;
    Activity sActivity;

    int y = 0;
    /**
     * True after the collapsed header look (blur and cover visible, buttons faded) was last
     * applied. It starts true so the first offset callback, which arrives below the threshold,
     * switches to the expanded look.
     */
    boolean blurring = true;

    /**
     * Replaced by the parsed company after each successful profile answer; read by printCompany,
     * onClick, the follow and favorite requests and the services callback.
     */
    public  Company company = new Company();
    /**
     * Single extra home item filled by the thematic request; whichever callback finishes second
     * puts it at the top of the home list, and both check so it is added only once.
     */
    Tock InteractiveThematicTock =new Tock();
    /**
     * Its latitude and longitude are the driving destination that goToGS uses when no zone is
     * known.
     */
    public Companysubsidiary companysubsidiary = new Companysubsidiary();
    /**
     * Non-null only after a profile answer for an advisor user; then the header name, about text,
     * link and images come from this user instead of the company.
     */
    User user = null;
    /**
     * Flags between the viewer and this profile, kept as strings such as "0" and "1" (is_following
     * may also become "2"). Each profile answer replaces the object, and onClick edits its fields
     * in place before the matching request is sent.
     */
    public Relation relation = new Relation();
    /**
     * Lets the logo views fade in once, on the first offset callback that crosses neither header
     * threshold.
     */
    boolean firstTime=true;
    /**
     * Filled by getProfile only when tab code 7 is present; a non-empty value makes the profile
     * callback start the separate services request.
     */
    String urlServices = "";

    /**
     * One print helper per tab code: 1 tocks, 2 categories, 3 subsidiaries, 6 routes, 4 advisors,
     * 7 services, 8 stations. Each is created in onCreateView only when its code is in companyTabs
     * and stays null otherwise, which is why callbacks check for null before use.
     */
    HomeTocksPrint CompanyTocks;
    CategoryPrint CompanyCategory;
    CompanySubsidiariesPrint CompanySubsidiaries;
    RoutesPrint CompanyRoutes;
    AdvisorsPrint CompanyAdvisors;
    ServicesPrint CompanyServices;
    StationsPrint CompanyStations;

    /**
     * True until printCompany has set the custom tab views for the current view hierarchy;
     * initView sets it again, so a rebuilt view gets new tab views.
     */
    private boolean reloadTabs = true;

    /**
     * setRetainInstance keeps this fragment object, with its fetched data and helpers, when the
     * host activity is recreated; only onCreateView and initView run again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Inflates the layout, puts icon-font glyphs on the flight and chat labels, creates the
     * helpers for the configured tab codes and the pager adapter, then hands off to initView,
     * which also starts the profile request. The host is cast to MainProfileActivity, so this
     * fragment only works inside that activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(2131492984, container, false);
        // The icon font is loaded before initView, which applies it to the favorite icon as well.
        custom_font = Typeface.createFromAsset(Objects.requireNonNull(getContext()).getAssets(), "icomoon.ttf");
        TextView fightIcon = (TextView) mView.findViewById(R.id.flight_icon);
        fightIcon.setTypeface(custom_font);
        fightIcon.setText("\uE9C4");

        TextView chatIcon = (TextView) mView.findViewById(R.id.chat_icon);
        chatIcon.setTypeface(custom_font);
        chatIcon.setText("\uE902");

        sActivity = getActivity();

        // Code 5 gets no helper here because its page is placesListFragment, and unknown codes
        // create nothing; a helper exists exactly for codes 1, 2, 3, 4, 6, 7 and 8 found in the
        // list.
        tabs = Arrays.asList(((MainProfileActivity) Objects.requireNonNull( getActivity())).companyTabs.split("\\s*,\\s*"));
        for (String tab: tabs) {
            switch (tab.replace(",","")) {
                case "1": // Home
                    CompanyTocks = new HomeTocksPrint(getActivity(), "1");
                    break;
                case "2": // Categories
                    CompanyCategory = new CategoryPrint(getActivity());
                    break;
                case "3": // Companysubsidiaries
                    CompanySubsidiaries = new CompanySubsidiariesPrint(getActivity());
                    break;
                case "4": // Advisors
                    CompanyAdvisors = new AdvisorsPrint(getActivity());
                    break;
                case "6": // Routes
                    CompanyRoutes = new RoutesPrint(getActivity());
                    break;
                case "7": // Services
                    CompanyServices = new ServicesPrint(getActivity());
                    break;
                case "8": // Stations
                    CompanyStations = new StationsPrint(getActivity());
                    break;
            }
        }
        // The adapter reaches tabs and the helpers through parent, so parent has to be set before
        // initView attaches the adapter to the ViewPager.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        ((SectionsPagerAdapter) mSectionsPagerAdapter).parent = this;

        initView(mView);
        return mView;
    }


    /**
     * Binds views and listeners, creates the places page, wires the pager and app bar listeners,
     * sizes the header, and calls getProfile last; the profile callback uses the views bound here
     * and mViewPager, so this order must stay.
     */
    private void initView(View v){

        v.findViewById(R.id.button_profile_back).setOnClickListener(this);
        v.findViewById(R.id.button_profile_options).setOnClickListener(this);
        v.findViewById(R.id.action_profile).setOnClickListener(this);
        v.findViewById(R.id.button_place).setOnClickListener(this);

        profileLoaderContainer = v.findViewById(R.id.loader_container_profile);
        profileCompanyImage = v.findViewById(R.id.image_profile);
        profileBannerImage = v.findViewById(R.id.image_banner_profile);
        profileImageLogo = v.findViewById(R.id.image_company_logo);
        profileImageLogoTypo = v.findViewById(R.id.image_company_logo_typo);
        profileBlur = v.findViewById(R.id.blur_profile);
        profileName = v.findViewById(R.id.profile_name);
        profileBannerName = v.findViewById(R.id.profile_banner_name);
        profileNickname = v.findViewById(R.id.profile_nickname);
        profileInfo = v.findViewById(R.id.profile_info);
        profileLink = v.findViewById(R.id.profile_link);
        buttonChatProfile = v.findViewById(R.id.button_profile_chat);
        buttonGalleryProfile = v.findViewById(R.id.button_profile_gallery);
        buttonOptionsProfile = v.findViewById(R.id.button_profile_options);
        buttonOptionsFLight = v.findViewById(R.id.button_flight_airport);
        buttonFavorites = v.findViewById(R.id.button_favorite);
        buttonGoPlace = v.findViewById(R.id.button_place);
        goPlacesIcon =  v.findViewById(R.id.go_to);
        goPlacesText =  v.findViewById(R.id.go_to_text);
        buttonFavorites.setOnClickListener(this);
        buttonOptionsFLight.setOnClickListener(this);
        actionImage = v.findViewById(R.id.action_image);
        actionText = v.findViewById(R.id.action_text);
        buttonLayoutFollow = v.findViewById(R.id.action_profile);
        imageCompanyCheck = v.findViewById(R.id.image_company_check);
        actionFavorite = v.findViewById(R.id.icon_favorite);
        actionFavorite.setTypeface(custom_font);

        // Created before the adapter is attached because getItem returns this same instance for
        // code 5; it is built for the profile id the host activity was opened with.
        placesListFragment = PlacesListFragment.Companion.newInstance(((MainProfileActivity) Objects.requireNonNull( getActivity())).idProfileToRequest);
        placesListFragment.setFrom("companyProfile");

        // TabView
        tabLayout = v.findViewById(R.id.tabs);
        mViewPager = (ViewPager) v.findViewById(R.id.viewpager);

        // Starts the banner name faded and shifted; before the first layout pass getHeight returns
        // 0, so the shift at this point is -10 pixels.
        profileBannerName.animate().translationY(this.profileBannerImage.getHeight()-10).alpha(0.0f).setDuration(1000);
        // Matches that hidden state, so the offset listener shows the name the first time the
        // header collapses past 85%.
        mIsTheTitleContainerVisible = true;

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            // On each page change, shows the activity's bottom bar if hidden and, when the page's
            // helper has a view and holds data not yet printed, calls its Update.
            @Override
            public void onPageSelected(int position) {
                Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getSize(new Point());

                // Reads the same code list the adapter used, so page position maps to the code
                // tabs.get(position).
                tabs = Arrays.asList(((MainProfileActivity) getActivity()).companyTabs.split("\\s*,\\s*"));
                // Code 5, the places page, has no case, so selecting it leaves the bottom bar and
                // every helper untouched.
                switch (tabs.get(position).replace(",","")) {
                    case "1": // Home
                        // The bottom bar and its isVisible flag are static on MainProfileActivity;
                        // the flag stops the show animation from restarting when the bar is
                        // already visible.
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        // init_data is a boxed Boolean: getProfile sets it false when new data
                        // arrives and printTab sets it true after printing. Only false triggers
                        // Update here, and null is skipped.
                        if ((CompanyTocks.rootView != null) && (CompanyTocks.init_data != null) && (!CompanyTocks.init_data)) {
                            // isFrom is a static field on TocksPrint shared by every tocks
                            // printer, so it is set to this screen's value right before updating.
                            TocksPrint.isFrom = "companyProfile";
                            CompanyTocks.Update();
                        }
                        break;
                    case "2": // Categories
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        if ((CompanyCategory.rootView != null) && (CompanyCategory.init_data != null) && (!CompanyCategory.init_data))
                            CompanyCategory.Update();
                        break;
                    case "3": // Companysubsidiaries
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        if ((CompanySubsidiaries.rootView != null) && (CompanySubsidiaries.init_data != null) && (!CompanySubsidiaries.init_data))
                            CompanySubsidiaries.Update();
                        break;
                    case "4": // Advisors
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        if ((CompanyAdvisors.rootView != null) && (CompanyAdvisors.init_data != null) && (!CompanyAdvisors.init_data))
                            CompanyAdvisors.Update();
                        break;
                    case "6": // Routes
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        if ((CompanyRoutes.rootView != null) && (CompanyRoutes.init_data != null) && (!CompanyRoutes.init_data))
                            CompanyRoutes.Update();
                        break;
                    case "7": // Services
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500);
                            MainProfileActivity.isVisible = true;
                        }
                        if ((CompanyServices.rootView != null) && (CompanyServices.init_data != null) && (!CompanyServices.init_data))
                            CompanyServices.Update();
                        break;
                    case "8": // Stations
                        if (!MainProfileActivity.isVisible) {
                            MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500);
                            MainProfileActivity.isVisible = true;

                        }
                        if ((CompanyStations.rootView != null) && (CompanyStations.init_data != null) && (!CompanyStations.init_data))
                            CompanyStations.Update();
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Creates one tab per adapter page, i.e. one per code; printCompany later replaces each
        // tab's view.
        tabLayout.setupWithViewPager(mViewPager);
        // The tabs just created have no custom views yet, so printCompany has to set them again
        // for this view.
        reloadTabs = true;

        profileAppBar = (AppBarLayout) v.findViewById(R.id.profile_appbar);
        profileCollapsingToolbar = (CollapsingToolbarLayout) v.findViewById(R.id.profile_collapsing_toolbar);

        // The expanded header takes 70% of the screen height: 1920 px gives (int)(1920 * 0.70) =
        // 1344 px.
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        ViewGroup.LayoutParams params = profileAppBar.getLayoutParams();
        params.height = (int) (size.y * 0.70);

        // Doubles the layout's minimum height; a rebuilt view is inflated fresh, so each initView
        // doubles the layout value once rather than compounding.
        profileCollapsingToolbar.setMinimumHeight(profileCollapsingToolbar.getMinimumHeight() * 2);

        profileAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Drives the header as it collapses. A locked relation keeps it expanded with banner
            // and blur hidden. Otherwise three effects follow the offset: the banner name at 85%
            // of the scroll range, the collapsed or expanded look at 80%, and the alpha of the
            // name, nickname, info and link text.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Forcing expansion on every offset callback pins the header open while the
                // profile is locked.
                if (relation.is_locked.equals("1")) {
                    profileBannerImage.setVisibility(View.GONE);
                    profileBlur.setVisibility(View.GONE);
                    profileAppBar.setExpanded(true, false);
                } else {
                    // Both values use int arithmetic before widening: a 500 px range gives
                    // percentage 500 * 80 / 100 = 400, and offset -250 gives scrollPercentage 250
                    // * 100 / 500 = 50. A range of 333 gives percentage 266, the fraction
                    // truncated.
                    float percentage = profileAppBar.getTotalScrollRange() * 80 / 100;
                    float scrollPercentage = Math.abs(verticalOffset) * 100 / profileAppBar.getTotalScrollRange();
                    float totalScrollRange = appBarLayout.getTotalScrollRange();
                    // Float division, since totalScrollRange is a float: offset -450 of 500 gives
                    // 0.9, past 0.85, so the banner name slides in; the flag keeps later callbacks
                    // from restarting the animation.
                    if ((Math.abs(verticalOffset) / totalScrollRange) >= 0.85f) {
                        if (mIsTheTitleContainerVisible) {
                            profileBannerName.animate().translationY(0).alpha(1.0f).setDuration(1000);
                            mIsTheTitleContainerVisible = !mIsTheTitleContainerVisible;
                        }
                    } else {
                        // Back under 85%, the name slides down and fades, the same state initView
                        // starts it in.
                        if (!mIsTheTitleContainerVisible) {
                            profileBannerName.animate().translationY(profileBannerImage.getHeight()-10).alpha(0.0f).setDuration(1000);
                            mIsTheTitleContainerVisible = !mIsTheTitleContainerVisible;
                        }
                    }
                    y++;
                    // Past 80% of the range, 400 of 500 px in the example above, the collapsed
                    // look is applied: blur and cover shown, follow button, logos, picture and
                    // action buttons faded. The blurring flag makes each switch happen only when
                    // the threshold is crossed, not on every callback.
                    if (!blurring && (Math.abs(verticalOffset) >= percentage)) {
                        blurring = !blurring;
                        profileBlur.animate().translationY(0).alpha(1.0f).setDuration(500);
                        profileBannerImage.animate().translationY(0).alpha(1.0f).setDuration(500);
                        buttonLayoutFollow.animate().translationY(0).alpha(0.0f).setDuration(500);
                        imageCompanyCheck.animate().translationY(0).alpha(0.0f).setDuration(500);
                        profileImageLogo.animate().translationY(0).alpha(0.0f).setDuration(500);
                        profileImageLogoTypo.animate().translationY(0).alpha(0.0f).setDuration(500);
                        profileCompanyImage.animate().translationY(0).alpha(0.0f).setDuration(500);
                        buttonChatProfile.animate().translationY(0).alpha(0.0f).setDuration(500);
                        buttonGalleryProfile.animate().translationY(0).alpha(0.0f).setDuration(500);
                        buttonGoPlace.animate().translationY(0).alpha(0.0f).setDuration(500);
                        buttonOptionsFLight.animate().translationY(0).alpha(0.0f).setDuration(500);
                        buttonFavorites.animate().translationY(0).alpha(0.0f).setDuration(500);
                    } else if (blurring && (Math.abs(verticalOffset) < percentage)) {
                        blurring = !blurring;
                        profileBlur.animate().translationY(0).alpha(0.0f).setDuration(500);
                        profileBannerImage.animate().translationY(0).alpha(0.0f).setDuration(500);
                        buttonLayoutFollow.animate().translationY(0).alpha(1.0f).setDuration(500);
                        imageCompanyCheck.animate().translationY(0).alpha(1.0f).setDuration(500);
                        profileImageLogo.animate().translationY(0).alpha(1.0f).setDuration(500);
                        profileImageLogoTypo.animate().translationY(0).alpha(1.0f).setDuration(500);
                        profileCompanyImage.animate().translationY(0).alpha(1.0f).setDuration(500);
                        buttonChatProfile.animate().translationY(0).alpha(1.0f).setDuration(500);
                        buttonGalleryProfile.animate().translationY(0).alpha(1.0f).setDuration(500);
                        buttonGoPlace.animate().translationY(0).alpha(1.0f).setDuration(500);
                        buttonOptionsFLight.animate().translationY(0).alpha(1.0f).setDuration(500);
                        buttonFavorites.animate().translationY(0).alpha(1.0f).setDuration(500);
                    } else {
                        // Reached only when this callback crossed neither threshold; the logos
                        // fade in the first time that happens.
                        if (firstTime) {
                            profileImageLogo.animate().translationY(0).alpha(1.0f).setDuration(500);
                            profileImageLogoTypo.animate().translationY(0).alpha(1.0f).setDuration(500);

                            firstTime = false;

                        }
                    }
                    // Text alpha falls linearly from 255 at 0% to 0 when fully collapsed: at 50%
                    // it is 255 - 12750 / 100 = 127.5, which Math.round makes 128.
                    float divisionX = 255 - ((scrollPercentage * 255) / 100);
                    profileName.setTextColor(Color.argb(Math.round(divisionX), 255, 255, 255));
                    // Nickname and link keep RGB 0, 158, 167 and only change alpha; name and info
                    // stay white.
                    profileNickname.setTextColor(Color.argb(Math.round(divisionX), 0, 158, 167));
                    profileInfo.setTextColor(Color.argb(Math.round(divisionX), 255, 255, 255));
                    profileLink.setTextColor(Color.argb(Math.round(divisionX), 0, 158, 167));
                }
            }
        });

        // Starts the load last, once every view the callbacks touch is bound, using the profile id
        // the host activity was opened with.
        getProfile(((MainProfileActivity) getActivity()).idProfileToRequest);
    }

    /**
     * Sets header buttons, colours and header height for one of four cases: own profile, locked,
     * following, or not following; then sets the favorite icon unless an advisor user is shown.
     * Runs after each profile answer and right after each local change in onClick, before the
     * server replies.
     */
    @SuppressLint("SetTextI18n")
    public void printState () {
        // STATE BUTTONS
        if (!((MainProfileActivity) Objects.requireNonNull( getActivity())).companyLevel.equals("1")) {
            buttonGoPlace.setVisibility(View.VISIBLE);
            goPlacesText.setVisibility(View.GONE);
            goPlacesIcon.setVisibility(View.VISIBLE);


            // A Handler created here posts to this thread's looper, the main thread, so the
            // delayed runnable may change views.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    AnimationSet animationSet= new AnimationSet(true);
                    Animation animtrans= new TranslateAnimation(Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f);
                    animtrans.setDuration(500);

                    animationSet.addAnimation(animtrans);
                    // The layout controller staggers child animations by a quarter of the
                    // duration, while startAnimation moves the text container itself.
                    LayoutAnimationController layoutAnimationController=new LayoutAnimationController(animationSet,.25f);
                    goPlacesText.setLayoutAnimation(layoutAnimationController);
                    goPlacesText.startAnimation(animtrans);

                    goPlacesIcon.setVisibility(View.GONE);
                    goPlacesText.setVisibility(View.VISIBLE);
                }
            }, 1500);
        }


        // Own profile: compares the requested id with the session user id; the action button shows
        // the owner's style, chat is hidden and its listener removed, and the gallery stays
        // available.
        if (((MainProfileActivity) getActivity()).idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId())) { // My profile company

            actionImage.setImageResource(2131231184);
            actionText.setText(getResources().getString(2131755656));

            // Resets the header to 70% of the screen, replacing the full height the locked branch
            // may have set earlier.
            ViewGroup.LayoutParams params = profileAppBar.getLayoutParams();
            params.height = (int) (size.y * 0.70);
            buttonLayoutFollow.setBackground(getResources().getDrawable(2131231047));
            tabLayout.setBackgroundResource(2131099879);
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(2131099801));


            buttonChatProfile.setVisibility(View.INVISIBLE);
            buttonChatProfile.setOnClickListener(null);
            buttonGalleryProfile.setVisibility(View.VISIBLE);
            buttonGalleryProfile.setOnClickListener(this);
        } else {
            // Locked: the header is pinned open at nearly full height, chat and gallery are hidden
            // and unclickable, and the tab strip gets a negative top margin of its own height,
            // shifting it up by that much.
            if (relation.is_locked.equals("1")) { // Private mode
                profileAppBar.setExpanded(true, false);
                ViewGroup.LayoutParams params = profileAppBar.getLayoutParams();
                // Full screen height minus half the tab bar: a 1920 px screen and 120 px tabs give
                // 1920 - 60 = 1860 px.
                params.height = size.y - (tabLayout.getHeight()/2);

                actionImage.setImageResource(2131231183);
                actionText.setText(getResources().getString(2131755655));
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(2131099913));
                tabLayout.setBackgroundResource(2131099876);
                profileLink.setTextColor(getResources().getColor(2131099881));
                profileNickname.setTextColor(getResources().getColor(2131099881));

                buttonChatProfile.setVisibility(View.INVISIBLE);
                buttonChatProfile.setOnClickListener(null);
                buttonGalleryProfile.setVisibility(View.INVISIBLE);
                buttonGalleryProfile.setOnClickListener(null);
                buttonLayoutFollow.setBackground(getResources().getDrawable(2131231046));

                AppBarLayout.LayoutParams tabLayoutParams = (AppBarLayout.LayoutParams) tabLayout.getLayoutParams();
                tabLayoutParams.setMargins(0, -tabLayout.getHeight(), 0, 0);
                tabLayout.setLayoutParams(tabLayoutParams);

                // The branch test still holds here, so the method returns and the favorite section
                // below is skipped while the profile is locked.
                if (relation.is_locked.equals("1")) {
                    profileAppBar.setExpanded(true, false);
                    return;
                }
            } else if (relation.is_following.equals("1")) { // Following
                ViewGroup.LayoutParams params = profileAppBar.getLayoutParams();
                params.height = (int) (size.y * 0.70);
                actionImage.setImageResource(2131231185);
                actionText.setText(getResources().getString(2131755657));
                buttonLayoutFollow.setBackground(getResources().getDrawable(2131231047));
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(2131099801));
                tabLayout.setBackgroundResource(2131099879);


                buttonChatProfile.setVisibility(View.VISIBLE);
                buttonChatProfile.setOnClickListener(this);
                buttonGalleryProfile.setVisibility(View.VISIBLE);
                buttonGalleryProfile.setOnClickListener(this);
            } else { // Follow
                ViewGroup.LayoutParams params = profileAppBar.getLayoutParams();
                params.height = (int) (size.y * 0.70);
                actionImage.setImageResource(2131231187);
                actionText.setText(getResources().getString(2131755659));
                buttonLayoutFollow.setBackground(getResources().getDrawable(2131231045));
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(2131099913));
                tabLayout.setBackgroundResource(2131099880);


                buttonChatProfile.setVisibility(View.VISIBLE);
                buttonChatProfile.setOnClickListener(this);
                buttonGalleryProfile.setVisibility(View.VISIBLE);
                buttonGalleryProfile.setOnClickListener(this);
            }
        }

        // Without an advisor user id, the favorite icon shows one of two glyphs and colours by
        // is_favorite; with one, both the favorite and go-to-place buttons are hidden.
        if (((MainProfileActivity) getActivity()).userAdvisorId == null) {
            if (relation.is_favorite.equals("1")) {
                actionFavorite.setText("\uEA27");
                actionFavorite.setTextColor(Objects.requireNonNull(getContext()).getResources().getColor(2131099927));
            } else {
                actionFavorite.setText("\uEA1F");
                actionFavorite.setTextColor(Objects.requireNonNull(getContext()).getResources().getColor(2131099925));
            }
        } else {
            buttonFavorites.setVisibility(View.GONE);
            buttonGoPlace.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one path-style request whose flag segments ask for the sections the tab codes need,
     * starts the thematic request alongside, and on the profile answer parses company, user and
     * relation, fills each present helper and prints the current page. Each Refresh calls it
     * again, so every helper's list is replaced on each run.
     */
    private void getProfile(String idProfile){
        // The path carries the session user id and token from DataUser; segments are appended in
        // the order built below.
        String monos = "https://service.example/ws/index.php/service/ws/ws_id/111/uid/"+DataUser.Companion.getInstance().getUserId()+"/token/"+DataUser.Companion.getInstance().getToken()+"/vrs/2";

        // A non-empty userAdvisorId switches to the user variant, company data plus that user's
        // data, which the callback then parses with the user parsers.
        if (((MainProfileActivity) Objects.requireNonNull(getActivity())).userAdvisorId != null && !((MainProfileActivity) getActivity()).userAdvisorId.equals("")) { // Get User data
            monos = monos+"/data_company/1/user_id/"+((MainProfileActivity) getActivity()).userAdvisorId+"/data_user/1";
        } else {
            monos = monos+"/data_company/1";
        }

        // Example: no advisor and codes "1,2" end the path with
        // /data_company/1/company_id/<id>/data_tock/1/data_categories/1, and data_location_last is
        // added after the loop.
        monos = monos+"/company_id/"+idProfile;

        tabs = Arrays.asList(((MainProfileActivity) getActivity()).companyTabs.split("\\s*,\\s*"));
        for (String tab: tabs) {
            switch (tab.replace(",","")) {
                case "1": // HomePlaceData
                    monos = monos+"/data_tock/1";
                    break;
                case "2": // Categories
                    monos = monos+"/data_categories/1";
                    break;
                case "3": // Companysubsidiaries
                    monos = monos+"/data_companysubsidiaries/1";
                    break;
                case "4": // Advisors
                    monos = monos+"/data_advisor/1";
                    break;
                case "5": // ListPlaces
                    monos = monos+"/data_placetockall/1";
                    break;
                case "6": // Routes
                    monos = monos+"/data_rails/1";
                    break;
                // Code 7 appends nothing to the main path; it stores a separate path built from
                // everything so far, including company_id and flags of codes listed before it,
                // plus the category type filter.
                case "7": // Services are loaded with a separate request
                    urlServices = monos+"/data_categories/1/category_type_id/3";
                    break;
                // Codes 6 and 8 ask for the same data_rails section, so with both present the flag
                // appears twice; the callback fills both routes and stations from that one
                // section.
                case "8": // Stations
                    monos = monos+"/data_rails/1";
                    break;
            }
        }

        monos = monos+"/data_location_last/1";

        // The thematic request does not depend on the tabs, but it needs a last known location: a
        // null getMLastLocation makes requireNonNull throw before either request starts.
        String interactiveThematic = ("https://service.example/ws/index.php/service/ws/ws_id/10/vrs/2/uid/"+DataUser.Companion.getInstance().getUserId()+"/token/"+DataUser.Companion.getInstance().getToken()+"/vrs/2"+"/company_id/"+((MainProfileActivity) getActivity()).idProfileToRequest+"/user_latitude/"+ Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude()+"/user_longitude/" + DataLocation.Companion.getInstance().getMLastLocation().getLongitude() + "/data_thematic/1/data_city/1");
        Ion.with(MyApplication.Companion.getAppContext())
                .load(interactiveThematic)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject data) {
                        if (e == null){
                            // The thematic and city parts of the answer are both stored on the
                            // shared InteractiveThematicTock.
                            InteractiveThematicTock.data_thematic = JSONManager.Companion.interactiveThematics( data, "data_thematic", "whisperlist");
                            InteractiveThematicTock.data_city = JSONManager.Companion.dataCityZone( data, "data_city", "whisperlist");
                            InteractiveThematicTock.userFrom = "company";

                            // Only a non-empty thematic result becomes a home item; an empty one
                            // leaves the home list untouched.
                            if(InteractiveThematicTock.data_thematic.size() > 0){
                                Activity activity = getActivity();
                                if (activity != null) {
                                    InteractiveThematicTock.company_id = ((MainProfileActivity) activity).idProfileToRequest;
                                }
                                InteractiveThematicTock.tock_content_type_id = "-13";
                                // when the profile answer came first, its home list gets the thematic item now
                                if (activity != null && CompanyTocks != null && CompanyTocks.ListTocks != null && CompanyTocks.ListTocks.size() > 0
                                        && !"-5".equals(CompanyTocks.ListTocks.get(0).tock_content_type_id)
                                        && !CompanyTocks.ListTocks.contains(InteractiveThematicTock)) {
                                    // Skipped when the list starts with the -5 empty-placeholder
                                    // item or already holds this tock, so the two callbacks never
                                    // insert it twice.
                                    CompanyTocks.ListTocks.add(0, InteractiveThematicTock);
                                    if (CompanyTocks.rootView != null) CompanyTocks.Update();
                                }
                            }
                        }
                    }
                });


        Ion.with(this)
                .load(monos)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {

                    @Override
                    public void onCompleted(Exception e, JsonObject data) {
                        // Success path; on failure the helpers keep their previous lists and only
                        // the loader is hidden.
                        if( e==null){

                            // Hides the loader that HomeTocksPrint.Refresh shows, as well as the
                            // one visible on first load.
                            profileLoaderContainer.setVisibility(View.GONE);
                            // Same advisor test as when the path was built, so the parser matches
                            // the answer's shape; relation comes from data_user in one case and
                            // data_company in the other.
                            if (((MainProfileActivity) Objects.requireNonNull(getActivity())).userAdvisorId != null && !((MainProfileActivity) getActivity()).userAdvisorId.equals("")) {
                                user = JSONManager.Companion.user(data);
                                company = JSONManager.Companion.getUserCompany(data);
                                relation = JSONManager.Companion.relation(data, "data_user");
                            } else {
                                company = JSONManager.Companion.getCompany(data);
                                relation = JSONManager.Companion.relation(data, "data_company");
                            }


                            // The header is printed first; on the first answer for this view it
                            // also sets the custom tab views.
                            printCompany();

                            // A section counts as present when its key appears anywhere in the
                            // JSON text; each section's helper exists because the same tab code
                            // requested it.
                            if(data.toString().contains("data_tock")) {
                                if (CompanyTocks.rv != null)
                                    CompanyTocks.rv.setVisibility(View.VISIBLE);

                                // The list is replaced on every answer, so refreshing discards
                                // anything added earlier.
                                CompanyTocks.ListTocks = JSONManager.Companion.tocks(data, false, "user");


                                // If the thematic answer came first, its tock goes on top now;
                                // otherwise the thematic callback inserts it later.
                                if ((Objects.requireNonNull(CompanyTocks.ListTocks).size() > 0 && InteractiveThematicTock.data_thematic !=null && InteractiveThematicTock.data_thematic.size() > 0)) {
                                    CompanyTocks.ListTocks.add(0, InteractiveThematicTock);
                                }

                                // Marks fresh, unprinted data for onPageSelected and printTab,
                                // with intemvisible_aux reset to -1 alongside it.
                                CompanyTocks.init_data = false;
                                CompanyTocks.intemvisible_aux = -1;
                                // An empty list gets one placeholder tock of type -5 with zeroed
                                // counters in a new Other, so the home page shows a message; a
                                // null list is already rejected by requireNonNull above.
                                if ((CompanyTocks.ListTocks == null) || (CompanyTocks.ListTocks.size() <= 0)) {

                                    Tock empty_tock = new Tock();
                                    empty_tock.tock_content = getString(2131755605) + getString(2131755163);
                                    empty_tock.tock_content_type_id = "-5";
                                    empty_tock.tock_id = "¡Hey!";
                                    empty_tock.tock_type_id = "1";

                                    Other other = new Other();
                                    other.setCount_like("0");
                                    other.setCount_read("0");
                                    other.set_like("0");
                                    other.set_read("0");
                                    empty_tock.other = other;

                                    CompanyTocks.ListTocks.add(empty_tock);
                                }
                            }

                            if(data.toString().contains("data_categories")) {
                                CompanyCategory.ListCategories = JSONManager.Companion.getCompanyCategories(data, true);

                                isFromCompany = true;


                                // Paging state is reset for the new first batch, Page 2 and
                                // page_aux -1, the same values set for every paged helper below.
                                CompanyCategory.init_data = false;
                                CompanyCategory.page_aux = -1;
                                CompanyCategory.Page = 2;
                                // An empty category list gets one error item,
                                // companycategory_error "1" and id "¡Ups!", carrying the message
                                // string.
                                if ((CompanyCategory.ListCategories == null) || (CompanyCategory.ListCategories.size() <= 0)) {

                                    CompanyCategory company = new CompanyCategory();
                                    company.companycategory_name = getString(2131755159);
                                    company.companycategory_id = "¡Ups!";
                                    company.companycategory_error = "1";
                                    CompanyCategory.ListCategories.add(company);
                                }
                            }

                            // The subsidiaries helper is given the requested company id before its
                            // list is replaced.
                            if(data.toString().contains("data_companysubsidiaries")) {
                                CompanySubsidiaries.company_id = ((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest;
                                CompanySubsidiaries.ListCompanySubsidiaries = JSONManager.Companion.getCompanySubsidiaries(data);


                                CompanySubsidiaries.init_data = false;
                                CompanySubsidiaries.page_aux = -1;
                                CompanySubsidiaries.Page = 2;
                                if ((CompanySubsidiaries.ListCompanySubsidiaries == null) || (CompanySubsidiaries.ListCompanySubsidiaries.size() <= 0)) {

                                    Companysubsidiary company = new Companysubsidiary();
                                    // The message is chosen by a substring test on the raw
                                    // companyTabs string.
                                    company.companysubsidiary_name = ((MainProfileActivity) getActivity()).companyTabs.contains("3") ? getString(2131755158) : getString(2131755162);
                                    company.companysubsidiary_id = "¡Ups!";
                                    company.companysubsidiary_error = "1";
                                    CompanySubsidiaries.ListCompanySubsidiaries.add(company);
                                }
                            }

                            // Services are fetched only after the profile answer, so company, read
                            // below, is already the newly parsed one.
                            if(urlServices != null && !urlServices.equals("")) {
                                Ion.with(MyApplication.Companion.getAppContext())
                                        .load(urlServices)
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {

                                            @Override
                                            public void onCompleted(Exception e, JsonObject data) {
                                                // A failed request or an answer without
                                                // data_categories leaves the services list as it
                                                // was.
                                                if(e == null && data.toString().contains("data_categories")) {
                                                    CompanyServices.ListCategories = JSONManager.Companion.getCompanyServices(data, "user", "data_categories");
                                                    // These are static fields on CompanyCategoryPrint,
                                                    // shared by every category printer, including the
                                                    // categories tab.
                                                    CompanyCategoryPrint.companysubsidiary_url = company.company_picture_movil_url;
                                                    CompanyCategoryPrint.companysubsidiary_name = company.company_name;
                                                    CompanyCategoryPrint.companysubsidiary_id = company.company_id;


                                                    CompanyServices.init_data = false;
                                                    CompanyServices.page_aux = -1;
                                                    CompanyServices.Page = 2;
                                                    // Empty services get a single error item shaped like
                                                    // the categories one, with its own message.
                                                    if ((CompanyServices.ListCategories == null) || (CompanyServices.ListCategories.size() <= 0)) {

                                                        CompanyCategory company = new CompanyCategory();
                                                        company.companycategory_name = getString(2131755161);
                                                        company.companycategory_id = "¡Ups!";
                                                        company.companycategory_error = "1";
                                                        CompanyServices.ListCategories.add(company);
                                                    }
                                                    // this answer comes after the profile's: a services tab already laid out shows it now
                                                    if (CompanyServices.rootView != null) CompanyServices.Update();
                                                }
                                            }
                                        });
                            }

                            if((data.toString().contains("data_advisor"))) {
                                CompanyAdvisors.ListUsers = JSONManager.Companion.users(data, "data_advisor", "user");
                                // Advisors get company_id from the parsed company rather than the
                                // requested id.
                                CompanyAdvisors.company_id = company.company_id;


                                CompanyAdvisors.init_data = false;
                                CompanyAdvisors.page_aux = -1;
                                CompanyAdvisors.Page = 2;
                                // An empty advisor list gets one user with user_error "1" and id
                                // "¡Wow!", carrying the message in user_about.
                                if ((CompanyAdvisors.ListUsers == null) || (CompanyAdvisors.ListUsers.size() <= 0)) {
                                    User no_advisor = new User();
                                    no_advisor.user_about = getString(2131755156);
                                    no_advisor.user_error = "1";
                                    no_advisor.user_id = "¡Wow!";
                                    CompanyAdvisors.ListUsers.add(no_advisor);
                                }
                            }

                            // The places page has its own request for page 1, also needing a last
                            // known location; its answer goes straight to placesListFragment, not
                            // through a helper.
                            if( data.toString().contains("data_placetockall")) {
                                String places_url = "https://service.example/ws/index.php/service/ws/ws_id/10/uid/"+DataUser.Companion.getInstance().getUserId()+"/token/"+DataUser.Companion.getInstance().getToken()+"/vrs/2" + "/company_id/"+((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest+"/place_page/1/data_placetockall/1/user_latitude/"+ Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude()+"/user_longitude/" + DataLocation.Companion.getInstance().getMLastLocation().getLongitude() + "/type_pagination/2";

                                Ion.with(MyApplication.Companion.getAppContext())
                                        .load(places_url)
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject data) {
                                                if (e == null) {
                                                    placesListFragment.updatePlacesData(Objects.requireNonNull(JSONManager.Companion.places(data, "data_placetockall", "whisperlist")), "company");
                                                }
                                            }
                                        });
                            }

                            // Routes and stations share data_rails; each is filled only when its
                            // code appears in companyTabs, tested as a substring.
                            if(data.toString().contains("data_rails")) {
                                if (((MainProfileActivity) getActivity()).companyTabs.contains("6")) { // Si incluye el tab de Routes
                                    CompanyRoutes.ListRoutes = JSONManager.Companion.getRoutes(data, "user", "data_rails");


                                    CompanyRoutes.init_data = false;
                                    CompanyRoutes.page_aux = -1;
                                    CompanyRoutes.Page = 2;
                                    // Routes and stations get the id passed to getProfile.
                                    CompanyRoutes.company_id = idProfile;
                                    if ((CompanyRoutes.ListRoutes == null) || (CompanyRoutes.ListRoutes.size() <= 0)) {

                                        Company company = new Company();
                                        company.company_name = getString(2131755160);
                                        company.company_id = "¡Ups!";
                                        company.company_error = "1";
                                        CompanyRoutes.ListRoutes.add(company);
                                    }

                                    ((MainProfileActivity) getActivity()).isCompanySubsidiary = false;
                                }

                                if (((MainProfileActivity) getActivity()).companyTabs.contains("8")) { // Si incluye el tab de Stations
                                    // Stations use the same getRoutes parser on the same section
                                    // as routes.
                                    CompanyStations.ListStations = JSONManager.Companion.getRoutes(data, "user", "data_rails");


                                    CompanyStations.init_data = false;
                                    CompanyStations.page_aux = -1;
                                    CompanyStations.Page = 2;
                                    CompanyStations.company_id = idProfile;

                                    if ((CompanyStations.ListStations == null) || (CompanyStations.ListStations.size() <= 0)) {
                                        Company company = new Company();
                                        company.company_name = getString(2131755160);
                                        company.company_id = "¡Ups!";
                                        company.company_error = "1";
                                        CompanyStations.ListStations.add(company);
                                    } else {
                                        // When stations are present and not empty, every route
                                        // item is flagged isRoute; otherwise route items keep the
                                        // value they were parsed with.
                                        if (CompanyRoutes != null && CompanyRoutes.ListRoutes != null) {
                                            for (int i = 0; i < CompanyRoutes.ListRoutes.size(); i++) {
                                                CompanyRoutes.ListRoutes.get(i).isRoute = true;
                                            }
                                        }
                                    }
                                }
                            }

                            // Each position from 0 to 7 prints the current page; a position of 8
                            // or more prints nothing.
                            switch (mViewPager.getCurrentItem()) {
                                case 0:
                                    printTab(mViewPager.getCurrentItem());
                                    break;
                                case 1:
                                    printTab(mViewPager.getCurrentItem());
                                    break;
                                case 2:
                                    printTab(mViewPager.getCurrentItem());
                                    break;
                                case 3:
                                    printTab(mViewPager.getCurrentItem());
                                    break;
                                case 4:
                                    printTab(mViewPager.getCurrentItem());
                                    break;
                                case 5:
                                    printTab(mViewPager.getCurrentItem());
                                    break;
                                case 6:
                                    printTab(mViewPager.getCurrentItem());
                                    break;
                                case 7:
                                    printTab(mViewPager.getCurrentItem());
                                    break;
                            }


                        }else{
                            // On failure the loader is hidden and the stack trace logged; no
                            // header or list changes.
                            profileLoaderContainer.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                        // Runs after success and failure alike, ending the pull-to-refresh spinner
                        // of every helper whose view exists.
                        if ((CompanyTocks != null) && (CompanyTocks.rootView != null)) {
                            CompanyTocks.swipeRefresh.setRefreshing(false);
                        }
                        if ((CompanyCategory != null) && (CompanyCategory.rootView != null)) {
                            CompanyCategory.swipeRefresh.setRefreshing(false);
                        }
                        if ((CompanySubsidiaries != null) && (CompanySubsidiaries.rootView != null)) {
                            CompanySubsidiaries.swipeRefresh.setRefreshing(false);
                        }
                        if ((CompanyAdvisors != null) && (CompanyAdvisors.rootView != null)) {
                            CompanyAdvisors.swipeRefresh.setRefreshing(false);
                        }
                        if ((CompanyRoutes != null) && (CompanyRoutes.rootView != null)) {
                            CompanyRoutes.swipeRefresh.setRefreshing(false);
                        }
                        if ((CompanyServices != null) && (CompanyServices.rootView != null)) {
                            CompanyServices.swipeRefresh.setRefreshing(false);
                        }
                        if ((CompanyStations != null) && (CompanyStations.rootView != null)) {
                            CompanyStations.swipeRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    // Print tab
    private void printTab(int position) {
        // Prints the helper behind the page at position and marks its data printed, so
        // onPageSelected will not Update it again until the next answer. Code 5 and unknown codes
        // do nothing; routes also need the requested profile id.
        tabs = Arrays.asList(((MainProfileActivity) Objects.requireNonNull( getActivity())).companyTabs.split("\\s*,\\s*"));
        switch (tabs.get(position).replace(",","")) {
            case "1": // Home
                CompanyTocks.init_data = true;
                CompanyTocks.Print();
                break;
            case "2": // Categories
                CompanyCategory.init_data = true;
                CompanyCategory.Print();

                break;
            case "3": // Companysubsidiaries
                CompanySubsidiaries.init_data = true;
                CompanySubsidiaries.Print();
                break;
            case "4": // Advisors
                CompanyAdvisors.init_data = true;
                CompanyAdvisors.Print();
                break;
            case "6": // Routes
                CompanyRoutes.init_data = true;
                CompanyRoutes.Print(((MainProfileActivity) getActivity()).idProfileToRequest);
                break;
            case "7": // Services
                CompanyServices.init_data = true;
                CompanyServices.Print();
                break;
            case "8": // Stations
                CompanyStations.init_data = true;
                CompanyStations.Print();
                break;
        }
    }

    // Click Follow
    public void Follow () {
        // Posts a follow, type 1, for the company's user with the session parameters and a
        // timestamp. onClick has already set is_following; on a network error it is reset to "0"
        // and the header redrawn, skipped if the fragment has no activity.
        Ion.with(this)
            .load("https://service.example/ws/index.php/service/ws/ws_id/15")
            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
            .setBodyParameter("vrs","2")
            .setBodyParameter("user_id",company.company_user_id)
            .setBodyParameter("type","1").setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
            .asJsonObject()
            .setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject data) {
                    if (e != null) {
                        e.printStackTrace();
                        relation.is_following = "0";
                        if (getActivity() != null) printState();
                        return;
                    }
                    JSONManager.Companion.stateResult(data);
                }
            });
    }

    // Click Remove Follow
    public void RemoveFollow () {
        // Same endpoint as Follow with type 2; onClick has already set is_following to "0", and
        // the reply is only passed to stateResult.
        Ion.with(this)
            .load("https://service.example/ws/index.php/service/ws/ws_id/15")
            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
            .setBodyParameter("vrs","2")
            .setBodyParameter("user_id",company.company_user_id)
            .setBodyParameter("type","2").setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
            .asJsonObject()
            .setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject data) {
                    JSONManager.Companion.stateResult(data);
                }
            });
    }

    // Click Add Favorites
    public void addFavorites () {
        // Posts to the favorites endpoint for the company's user; onClick has already set
        // is_favorite to "1" and redrawn the icon.
        Ion.with(this)
            .load("https://service.example/ws/index.php/service/ws/ws_id/6")
            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
            .setBodyParameter("vrs","2")
            .setBodyParameter("user_id",company.company_user_id).setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
            .asJsonObject()
            .setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject data) {
                    JSONManager.Companion.stateResult(data);
                }
            });
    }

    // Click Remove Favorites
    public void removeFavorites () {
        // Posts to the unfavorite endpoint; onClick has already set is_favorite to "0".
        Ion.with(this)
            .load("https://service.example/ws/index.php/service/ws/ws_id/7")
            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
            .setBodyParameter("vrs","2")
            .setBodyParameter("user_id",company.company_user_id).setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
            .asJsonObject()
            .setCallback(new FutureCallback<JsonObject>() {

                @Override
                public void onCompleted(Exception e, JsonObject data) {
                    JSONManager.Companion.stateResult(data);
                }
            });
    }


    /**
     * Fills the header from company, or from user when an advisor user was requested, loads logo,
     * picture and cover, and once per view puts a custom title view on each tab. printState runs
     * first, so buttons match the relation before any image arrives.
     */
    private void printCompany() {
        printState();

        ((MainProfileActivity) Objects.requireNonNull(getActivity())).nameProfileToRequest = company.company_name;
        ((MainProfileActivity) getActivity()).urlProfileToRequest = company.company_picture_url;

        if( user != null) {
            profileName.setText(user.user_name_privacity);

            Ion.with(Objects.requireNonNull(getContext()))
                    .load(company.company_logo_url)
                    .withBitmap().intoImageView(profileImageLogo);
        } else {
            // A logo URL containing "default" shows the name and loads no logo. Logo type "3"
            // loads into the typography logo view with the name left blank; any other type loads
            // into the regular logo view with the name shown.
            if (company.company_logo_url.contains("default")) {
                profileName.setText(company.company_name);
            } else {
                profileName.setText(company.company_logo_type.equals("3") ? "" : company.company_name);
                if (company.company_logo_type.equals("3")) { // Logo type 3 goes into the typography logo view
                    Ion.with(Objects.requireNonNull(getContext()))
                            .load(company.company_logo_url)
                            .asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap bitmap) {
                                    if (e == null){
                                        profileImageLogoTypo.setImageBitmap(bitmap);
                                    }
                                }
                            });
                } else {
                    Ion.with(Objects.requireNonNull(getContext()))
                            .load(company.company_logo_url)
                            .withBitmap().intoImageView(profileImageLogo);
                }
            }
        }

        profileBannerName.setText(user != null ? user.user_name_privacity : company.company_name);
        ImageView imageCompanyCheck = (ImageView) mView.findViewById(R.id.image_company_check);
        // The check mark is shown for any company_real other than "0".
        imageCompanyCheck.setVisibility(company.company_real.equals("0") ? View.GONE : View.VISIBLE);

        if (company.company_activity_id != null) {
            // The flight button appears only for activity id "10"; a null activity id leaves its
            // visibility as the layout set it.
            buttonOptionsFLight.setVisibility(company.company_activity_id.equals("10") ? View.VISIBLE : View.GONE);
        }


        if (user != null) {
            // About and link come from the same source as the name; a null or empty value hides
            // the view instead of clearing its text.
            if ((user.user_about != null) && !user.user_about.equals("")) {
                profileInfo.setText(user.user_about);
            } else {
                profileInfo.setVisibility(View.GONE);
            }

            if ((user.user_website != null) &&!user.user_website.equals("")) {
                // Html.fromHtml renders any markup contained in the website text.
                profileLink.setText(Html.fromHtml(user.user_website));
            } else {
                profileLink.setVisibility(View.GONE);
            }
        } else {
            if ((company.company_about != null) && !company.company_about.equals("")) {
                profileInfo.setText(company.company_about);
            } else {
                profileInfo.setVisibility(View.GONE);
            }

            if (( company.company_website != null) && !company.company_website.equals("")) {
                profileLink.setText(Html.fromHtml(company.company_website));
            } else {
                profileLink.setVisibility(View.GONE);
            }
        }


        // For company images every "https" in the URL becomes "http", while user image URLs are
        // used as they are; smartSize(false) turns off Ion's automatic resizing of the bitmap.
        Ion.with(getActivity())
                .load( user != null ? user.user_image_profile_second_url : company.company_picture_movil_url.replace("https", "http"))
                .withBitmap().smartSize(false).
                intoImageView(profileCompanyImage);


        Ion.with(getActivity())
                .load( user != null ? user.user_image_cover_url : company.company_cover_url.replace("https", "http"))
                .withBitmap().smartSize(false).
                intoImageView(profileBannerImage).withBitmapInfo()
                .setCallback(new FutureCallback<ImageViewBitmapInfo>() {
                    @Override
                    public void onCompleted(Exception e, ImageViewBitmapInfo imageViewBitmapInfo) {
                        if (e == null){
                            profileBlur.setBlurredView(profileBannerImage);
                            profileBlur.invalidate();
                        }
                    }
                });



        // Runs once per view hierarchy: initView sets reloadTabs and this clears it, so later
        // answers leave the tab views alone.
        if (reloadTabs) {

            reloadTabs = false;

            tabs = Arrays.asList(((MainProfileActivity) getActivity()).companyTabs.split("\\s*,\\s*"));
            for(int i=0; i<tabs.size(); i++) {
                // Each tab gets a freshly inflated title view; getTabAt(i) exists for every i here
                // because setupWithViewPager made one tab per code.
                View v1 = View.inflate(getContext(),2131492959, null);
                SoinRomanTextView textTab = (SoinRomanTextView) v1.findViewById(R.id.tab_title);

                WindowManager w = Objects.requireNonNull((WindowManager) Objects.requireNonNull(getContext()).getSystemService(Context.WINDOW_SERVICE));
                Display d = w.getDefaultDisplay();
                Point size = new Point();
                d.getSize(size);

                // Width rule: a single tab fills the screen in fixed mode; two or three share it
                // evenly; four or more get a quarter each, e.g. 1080 px with 5 tabs gives 270 px
                // per tab.
                if (tabs.size() == 1) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    v1.setMinimumWidth(size.x);
                } else {
                    v1.setMinimumWidth(size.x / (tabs.size() <= 3 ? tabs.size() : 4));
                }

                // Each known code takes its title from Tabs.getTabTitle; an unknown code leaves
                // that tab without a custom view.
                switch (tabs.get(i).replace(",", "")) {
                    case "1": // HomePlaceData
                        textTab.setText(Tabs.getTabTitle("1"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(v1);
                        break;
                    case "2": // Categories
                        textTab.setText(Tabs.getTabTitle("2"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(v1);
                        break;
                    case "3": // Companysubsidiaries
                        textTab.setText(Tabs.getTabTitle("3"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(v1);
                        break;
                    case "4": // Advisors
                        textTab.setText(Tabs.getTabTitle("4"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(v1);
                        break;
                    case "5": // ListPlaces
                        textTab.setText(Tabs.getTabTitle("5"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(v1);
                        break;
                    case "6": // Routes
                        textTab.setText(Tabs.getTabTitle("6"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(v1);
                        break;
                    case "7": // Services
                        textTab.setText(Tabs.getTabTitle("7"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(v1);
                        break;
                    case "8": // Stations
                        textTab.setText(Tabs.getTabTitle("8"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(v1);
                        break;
                }
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment{
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Set by SectionsPagerAdapter.getItem to the owning CompanyProfileFragment; initTab casts
         * it, so it must be set before onCreateView runs.
         */
        public Fragment parent;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();

            // The section number goes into the arguments Bundle, which onCreateView reads back.
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Passes this page's root view to init of the helper for the code at pos; code 5 and
         * unknown codes leave the page empty.
         */
        private void initTab(int pos, View v) {
            // Reads the codes again only if the parent's list is empty.
            if (((CompanyProfileFragment) parent).tabs.isEmpty()) {
                ((CompanyProfileFragment) parent).tabs = Arrays.asList(((MainProfileActivity) Objects.requireNonNull(getActivity())).companyTabs.split("\\s*,\\s*"));
            }
            switch (((CompanyProfileFragment) parent).tabs.get(pos).replace(",", "")) {
                case "1": // HomePlaceData
                    ((CompanyProfileFragment) parent).CompanyTocks.init(v);
                    break;
                case "2": // Categories
                    ((CompanyProfileFragment) parent).CompanyCategory.init(v);
                    break;
                case "3": // Companysubsidiaries
                    ((CompanyProfileFragment) parent).CompanySubsidiaries.init(v);
                    break;
                case "4": // Advisors
                    ((CompanyProfileFragment) parent).CompanyAdvisors.init(v);
                    break;
                case "6": // Routes
                    ((CompanyProfileFragment) parent).CompanyRoutes.init(v, ((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest);
                    break;
                case "7": // Services
                    ((CompanyProfileFragment) parent).CompanyServices.init(v);
                    break;
                case "8": // Stations
                    ((CompanyProfileFragment) parent).CompanyStations.init(v);
                    break;
                case "5": // ListPlaces
                default:
                    break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(2131493028, container, false);


            // getItem passes position + 1, so each case calls initTab with section - 1; the
            // content depends on the code at that position in tabs, not on the case label. A
            // section above 8 leaves the page empty.
            switch (Objects.requireNonNull(getArguments()).getInt(ARG_SECTION_NUMBER)) {
                case 1: // Home
                    initTab(0, rootView);
                    break;
                case 2: // Categories
                    initTab(1, rootView);
                    break;
                case 3: // Companysubsidiaries
                    initTab(2, rootView);
                    break;
                case 4: // Advisors
                    initTab(3, rootView);
                    break;
                case 5: // ListPlaces
                    initTab(4, rootView);
                    break;
                case 6: // Routes
                    initTab(5, rootView);
                    break;
                case 7: // Services
                    initTab(6, rootView);
                    break;
                case 8: // Stations
                    initTab(7, rootView);
                    break;
            }
            return rootView;
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Set in onCreateView right after construction, before the adapter is attached.
         */
        public Fragment parent;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment stored for the position.
         * Code 5 returns the one shared placesListFragment; any other code returns a new
         * PlaceholderFragment for section position + 1 with the parent passed on.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            String type = ((CompanyProfileFragment) parent).tabs.get(position).replace(",","");
            switch (type) {
                case "5": // ListPlaces
                    return CompanyProfileFragment.this.placesListFragment;
                default:
                    // Return a PlaceholderFragment for every other tab.

                    PlaceholderFragment placeholderFragment = PlaceholderFragment.newInstance(position + 1);
                    placeholderFragment.parent = parent;
                    return placeholderFragment;
            }

        }

        /**
         * Page count equals the number of tab codes in the outer fragment's tabs.
         */
        @Override
        public int getCount() {
            return tabs.size();
        }

        /**
         * Titles stay empty because printCompany gives every tab a custom title view.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";

        }
    }

    /*********************************************************************************************
     *
     *   @HomeTocksPrint: Print home content
     *
     ********************************************************************************************/
    public class HomeTocksPrint extends TocksPrint{

        /**
         * Passes "user", an empty string and the requested profile id to TocksPrint, so it needs
         * the host activity when constructed; isProfileCompany marks this printer as used for a
         * company profile.
         */
        HomeTocksPrint(Activity acti, String id){
            super( acti, id, "user", "", ((MainProfileActivity) Objects.requireNonNull(CompanyProfileFragment.this.getActivity())).idProfileToRequest);
            isProfileCompany = true; // Mark as company profile
        }

        // Overide reload method
        public void Refresh() {
            // Pull to refresh reloads the whole profile, showing the loader until getProfile's
            // callback hides it; every tab gets new data, not only home.
            profileLoaderContainer.setVisibility(View.VISIBLE);
            getProfile(((MainProfileActivity) Objects.requireNonNull(CompanyProfileFragment.this.getActivity())).idProfileToRequest);
        }

    }

    /*********************************************************************************************
     *
     *   @CategoryPrint: Print categories content
     *
     ********************************************************************************************/

    public class CategoryPrint extends CompanyCategoryPrint {

        CategoryPrint(Activity acti){
            super( acti );
        }

        // Pull to refresh method
        public void Refresh() {
            // Like the other helpers below, refreshing reruns getProfile for all sections, without
            // showing the loader.
            getProfile(((MainProfileActivity) Objects.requireNonNull(CompanyProfileFragment.this.getActivity())).idProfileToRequest);
        }
    }

    /*********************************************************************************************
     *
     *   @CompanySubsidiariesPrint: Print companysubsidiaries content
     *
     ********************************************************************************************/

    public class CompanySubsidiariesPrint extends CompanySubsidiaryPrint {

        CompanySubsidiariesPrint(Activity acti){
            super( acti, "data_place", "whisperlist" );
        }

        // Pull to refresh method
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(CompanyProfileFragment.this.getActivity())).idProfileToRequest);
        }
    }

    /*********************************************************************************************
     *
     *   @RoutesPrint: Print Routes content
     *
     ********************************************************************************************/

    public class RoutesPrint extends RoutePrint {

        RoutesPrint(Activity acti){
            super( acti, "user", "data_routes" );
        }

        // Pull to refresh method
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(CompanyProfileFragment.this.getActivity())).idProfileToRequest);
        }
    }

    /*********************************************************************************************
     *
     *   @AdvisorsPrint: Print Advisors content
     *
     ********************************************************************************************/

    public class AdvisorsPrint extends AdvisorPrint {

        AdvisorsPrint(Activity acti){
            super( acti );
        }

        // Pull to refresh method
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(CompanyProfileFragment.this.getActivity())).idProfileToRequest);
        }
    }

    /*********************************************************************************************
     *
     *   @ServicesPrint: Print Services content
     *
     ********************************************************************************************/

    public class ServicesPrint extends CompanyCategoryPrint {

        ServicesPrint(Activity acti){
            super( acti );

        }

        // Pull to refresh method
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(CompanyProfileFragment.this.getActivity())).idProfileToRequest);
        }
    }


    /*********************************************************************************************
     *
     *   @StationsPrint: Print Stations content
     *
     ********************************************************************************************/

    public class StationsPrint extends StationPrint {

        StationsPrint(Activity acti){
            super( acti, "user", "data_routes" );

        }

        // Pull to refresh method
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(CompanyProfileFragment.this.getActivity())).idProfileToRequest);
        }
    }

    /**
     * Dispatches header clicks by view id. Follow, lock and favorite changes update relation,
     * redraw with printState, and send the request, so the screen changes before the server
     * answers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.button_profile_back:

                Objects.requireNonNull(getActivity()).onBackPressed();

                break;

            case R.id.button_place:

                goToGS(view);

                break;

            case R.id.button_profile_options:
                // Own profile opens the owner menu; otherwise the profile menu gets the lock
                // state, the company's user id and the alert flag. The static activityFather is
                // set before starting, and isCompany is set after startActivity, which only queues
                // the launch.
                if (((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId())) { // My place profile
                    Intent myList = new Intent(getActivity(), MenuMyProfileActivity.class);
                    MenuMyProfileActivity.activityFather = getActivity();
                    startActivity(myList);
                } else {
                    Intent myList = new Intent(getActivity(), MenuProfileActivity.class);
                    MenuProfileActivity.activityFather = getActivity();
                    myList.putExtra("relation",relation.is_locked);
                    myList.putExtra("user_id",company.company_user_id);
                    myList.putExtra("user_alert",relation.is_alert);
                    startActivity(myList);
                    MenuProfileActivity.isCompany = true;
                }

                break;

            case R.id.action_profile:
                // Locked: posts a request for the company's user with the session id and token;
                // only a successful reply clears is_locked, after which printState redraws.
                if (relation.is_locked.equals("1")) {
                    Ion.with(MyApplication.Companion.getAppContext())
                        .load("https://service.example/ws/index.php/service/ws/ws_id/130")
                        .setBodyParameter("uid",DataUser.Companion.getInstance().getUserId())
                        .setBodyParameter("vrs","2")
                        .setBodyParameter("foreign_id",company.company_user_id)
                        .setBodyParameter("token",DataUser.Companion.getInstance().getToken())
                        .setBodyParameter("type_id","1")
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {

                            @Override
                            public void onCompleted(Exception e, JsonObject data) {
                                if (e == null) {
                                    relation.is_locked = "0";
                                } else {
                                    e.printStackTrace();
                                }
                                // Redraws again once the reply arrives; the printState below has
                                // already drawn the locked state meanwhile.
                                if (getActivity() != null) printState();
                            }
                        });
                } else if (relation.is_following.equals("1")) {
                    // Following: the flag is cleared before the unfollow request is sent.
                    relation.is_following = "0";
                    RemoveFollow();
                } else {
                    // Not following: an advisor user with a private profile becomes a pending
                    // request, "2"; anything else becomes following, "1". Follow resets it to "0"
                    // on a network error.
                    if (user != null && user.user_privacity_profile.equals("1")) {
                        relation.is_following = "2";
                    } else {
                        relation.is_following = "1";
                    }
                    Follow();
                }

                // Redraws at once for every branch, before any reply.
                printState();

                break;

            case R.id.button_favorite:
                // Toggles is_favorite locally and sends the matching add or remove request.
                if (!relation.is_favorite.equals("1")) {
                    relation.is_favorite = "1";
                    addFavorites();
                } else {
                    relation.is_favorite = "0";
                    removeFavorites();
                }
                printState();
                break;

            case R.id.button_flight_airport:

                // Opens the airport screen with the company's id, name and cover URL.
                Intent i = new Intent(view.getContext(), AirportActivity.class);
                i.putExtra("company_id",company.company_id);
                i.putExtra("company_name",company.company_name);
                i.putExtra("company_cover_url",company.company_cover_url);
                Objects.requireNonNull(getActivity()).startActivity(i);

                break;

            case R.id.button_profile_chat:

                // Passes the company's user id both as user_id and as company, and its picture
                // under two keys.
                Intent chat = new Intent(view.getContext(), ChatConversationActivity.class);
                chat.putExtra("user_id",company.company_user_id);
                chat.putExtra("name",company.company_name);
                chat.putExtra("image",company.company_picture_url);
                chat.putExtra("company",company.company_user_id);
                chat.putExtra("image_company",company.company_picture_url);
                view.getContext().startActivity(chat);
                break;

            case R.id.button_profile_gallery:
                ((MainProfileActivity) Objects.requireNonNull( getActivity())).goToGallery();
                break;

        }
    }

    /**
     * Saves nothing extra; the retained instance keeps the fragment's state across configuration
     * changes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Go GS
    public void goToGS (View view) {

        // With a zone known, augmented-reality mode "1" or "3" opens UnityPlayerActivity with
        // zone, place, session and company ids and finishes the host; any other mode does nothing.
        // With no zone, a driving-directions URI is opened instead.
        if(DataLocation.Companion.getInstance().getZone() != null ) {
            if(DataLocation.Companion.getInstance().getZone().company_augmented_reallity.equals("1") || DataLocation.Companion.getInstance().getZone().company_augmented_reallity.equals("3")) {
                Intent i = new  Intent(view.getContext(), UnityPlayerActivity.class);

                if (DataLocation.Companion.getInstance().getZone() != null) {
                    i.putExtra("company_name", DataLocation.Companion.getInstance().getZone().company_name);
                    i.putExtra("company_logo_url", DataLocation.Companion.getInstance().getZone().company_logo_url);
                }
                i.putExtra("first_place_id", DataLocation.Companion.getInstance().getFirstIdPlace());
                i.putExtra("place_id",((MainProfileActivity) Objects.requireNonNull( getActivity())).idPlace);
                i.putExtra("uid",DataUser.Companion.getInstance().getUserId());
                i.putExtra("token",DataUser.Companion.getInstance().getToken());
                i.putExtra("bigCompanyId",((MainProfileActivity) getActivity()).bigCompanyId);
                // When DataManager's zona is a zone, its Gsid is sent as company_id.
                if (DataManager.getInstance().getZona().getIszona()) { // Si es zona
                    i.putExtra("company_id",DataManager.getInstance().getZona().getGsid());
                }
                i.putExtra("lid", ((MainProfileActivity) getActivity()).idPlace);
                i.putExtra("fid_l",-1);
                view.getContext().startActivity(i);

                // Finishing the host after starting the new screen means back does not return to
                // this profile.
                Objects.requireNonNull(getActivity()).finish();

            }
        } else {
            Log.e("button_place", "entro else else");
            // Runs from the last known location to companysubsidiary's coordinates and needs that
            // location; requireNonNull throws otherwise.
            String uri = "http://maps.google.com/maps?saddr="
                    + Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude() + ","
                    + DataLocation.Companion.getInstance().getMLastLocation().getLongitude()
                    + "&daddr=" + companysubsidiary.companysubsidiary_latitude + ","
                    + companysubsidiary.companysubsidiary_longitude + "&mode=driving";

            // ACTION_VIEW opens the URI in whichever installed app handles it.
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            view.getContext().startActivity(i);
        }
    }
}
