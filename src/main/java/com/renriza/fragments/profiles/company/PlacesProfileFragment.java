/*
 * Shows a company or place profile: a collapsing header with images and names, and a tabbed pager
 * whose pages and their order come from the host MainProfileActivity's comma-separated
 * companySubsidiaryTabs string of codes "1" to "8". onCreateView makes one static print object per
 * listed code, then initView wires up the header, pager and scroll effects and calls getProfile.
 * getProfile builds one request URL from the tab codes, loads it as JSON with Ion, fills each
 * print's list, calls printCompany for the header and tab views, then prints the current page.
 * Each page is a PlacesholderFragment that hands the shared static rootView to the matching print.
 * The host must be a MainProfileActivity, because every host field is read through that cast.
 */
package com.renriza.fragments.profiles.company;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.renriza.costumview.CompanyCategoryPrint;
import com.renriza.costumview.CompanySubsidiaryPrint;
import com.renriza.costumview.PlacePrint;
import com.renriza.costumview.RoutePrint;
import com.renriza.costumview.StationPrint;
import com.renriza.costumview.TocksPrint;
import com.renriza.costumview.UsersPrint;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTabLayout;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.model.BigCompany;
import com.renriza.model.Company;
import com.renriza.model.CompanyCategory;
import com.renriza.model.Companysubsidiary;
import com.renriza.model.DataManager;
import com.renriza.model.InfoProfile;
import com.renriza.model.Place;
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
 * Implements OnClickListener so that every header button registered in initView comes back through
 * the one id switch in onClick.
 */
public class PlacesProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled with the display size in initView, where 70% of its height becomes the app bar
     * height.
     */
    Point size = new Point();
    private ViewPager mViewPager;
    private SoinRomanTabLayout tabLayout;
    /**
     * Provides a fragment for each tab.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    View view;
    /**
     * The page view most recently inflated by a PlacesholderFragment. Each page overwrites it and
     * passes it straight to its print's init, so it only means anything during that inflation.
     */
    static View rootView;


    /**
     * One static print per tab code, so that the static nested PlacesholderFragment can reach
     * them. onCreateView only creates the ones whose code is listed, and statics outlive any one
     * fragment instance. Code paths below expect the print for every listed code to exist.
     */
    static StationsPrint CompanyStations;
    static RoutesPrint CompanyRoutes;
    static CategoryPrint CompanyCategory;
    static ServicesPrint CompanyServices;
    static PlacesPrint CompanyPlaces;
    static CompanySubsidiariesPrint CompanySubsidiaries;
    static AdvisorPrint CompanyAdvisors;
    static HomeTocksPrint CompanyTocks;
    private InfoProfile infoProfile = new InfoProfile();

    /*Header*/
    ImageView profileCompanyImage;
    CollapsingToolbarLayout profileCollapsingToolbar;
    ImageView profileImageLogo;
    ImageView profileImageLogoTypo;
    ImageView profileBannerImage;
    SoinRomanTextView profileBannerName;
    SoinRomanTextView profileName;
    SoinMediumTextView profileNickname;
    SoinMediumTextView profileSubsidiaryName;
    SoinMediumTextView profileInfo;
    SoinMediumTextView profileLink;
    SoinMediumTextView profileAreaName;
    RelativeLayout buttonChatProfile;
    RelativeLayout buttonGalleryProfile;
    RelativeLayout profileLoaderContainer;
    RelativeLayout buttonOptionsProfile;
    RelativeLayout goPlacesText;
    ImageView actionImage;
    SoinRomanTextView actionText;
    BlurringView profileBlur;
    AppBarLayout profileAppBar;

    ImageView imageCompanyCheck;

    /**
     * Tracks the banner name's state. It is true while the banner name is faded out and pushed
     * down, and false after it has been shown at 85% collapse. The offset listener flips it, so
     * each animation starts only once per crossing.
     */
    private boolean mIsTheTitleContainerVisible = true;

    int y = 0;
    /**
     * Starts true. As a result, the first offset callback below 80% of the scroll range runs the
     * "unblur" branch, which hides the blur and banner and fades the logos in.
     */
    boolean blurring = true;

    public static boolean isFromCompany = false;

    boolean getService = false;
    /**
     * Set to true by getProfile when code "2" is processed. It decides whether the services
     * categories (code "7") go into a separate request and whether the main response's categories
     * fill CompanyCategory or CompanyServices. Nothing in this class sets it back to false.
     */
    boolean getProducts = false;

    /**
     * The trimmed tab codes in page order. Many methods re-split it from the host string right
     * before use, so the pager position i always maps to tabs.get(i).
     */
    static List<String> tabs;

    /**
     * These four models are replaced by parsed objects in getProfile's callback and read by
     * printCompany and onClick. Until the first response arrives they are empty defaults.
     */
    Companysubsidiary companySubsidiary = new Companysubsidiary();
    Company company = new Company();
    BigCompany bigCompany = new BigCompany();
    Place places = new Place();
    /**
     * Nothing in this class assigns this field after construction. As long as it stays null,
     * printCompany takes the company and place branches and loads the subsidiary images.
     */
    User user = null;
    /**
     * Makes the logo fade-in in the offset listener's fallback branch happen at most once.
     */
    private boolean firstTime = true;

    /**
     * Extra request URL for services categories. It is only set when code "7" is processed after
     * getProducts is already true. It copies the URL built up to that moment, so codes listed
     * after "7" do not add their segments to it.
     */
    String urlServices = "";

    /**
     * Makes printCompany attach custom tab views once after each initView. Without it, every
     * refresh would inflate and attach new tab views again.
     */
    private boolean reloadTabs = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The regex splits on commas and eats the spaces around them, so "1, 2 ,5" becomes
        // ["1","2","5"]. An empty host string becomes a one-element list holding "", which gives
        // the pager one page with no matching print. The instance is retained across configuration
        // changes.
        tabs = Arrays.asList(((MainProfileActivity) Objects.requireNonNull(getActivity())).companySubsidiaryTabs.split("\\s*,\\s*"));
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile_company, container, false);
        // Loads the icon font from the app assets. The chat button's label is a single character
        // drawn with this font.
        Typeface font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");

        goPlacesText = (RelativeLayout) view.findViewById(R.id.go_to_text);

        TextView chatIcon = (TextView) view.findViewById(R.id.chat_icon);
        chatIcon.setTypeface(font);
        chatIcon.setText("\ue902");

        // Reads the codes again in case the host string changed since onCreate, because the prints
        // created below must match the pages the adapter will report.
        tabs = Arrays.asList(((MainProfileActivity) Objects.requireNonNull(getActivity())).companySubsidiaryTabs.split("\\s*,\\s*"));

        for (String tab : tabs) {

            // Each listed code creates its print with the current activity. Codes outside "1" to
            // "8" fall through and create nothing, so that page later inflates with nothing
            // initialised on it.
            switch (tab.replace(",", "")) {
                case "1":
                    // The tocks print is the only one given an extra argument; it receives "1" as
                    // its position_setted value.
                    CompanyTocks = new HomeTocksPrint(getActivity(),"1");
                    break;
                case "2":
                    CompanyCategory = new CategoryPrint(getActivity());
                    break;
                case "3":
                    CompanySubsidiaries = new CompanySubsidiariesPrint(getActivity());
                    break;
                case "4":
                    CompanyAdvisors = new AdvisorPrint(getActivity());
                    break;
                case "5":
                    CompanyPlaces = new PlacesPrint(getActivity());
                    break;
                case "6":
                    CompanyRoutes = new RoutesPrint(getActivity());
                    break;
                case "7":
                    CompanyServices = new ServicesPrint(getActivity());
                    break;
                case "8":
                    CompanyStations = new StationsPrint(getActivity());
                    break;
                default:
                    break;
            }
        }

        // Uses the child fragment manager so the page fragments are nested under this fragment and
        // follow its lifecycle.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Must run after the prints and the adapter exist. It attaches the adapter and starts
        // getProfile, whose callback writes into those prints.
        initView();

        return view;
    }

    @SuppressLint("CutPasteId")
    private void initView() {
        /*Header*/
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);
        view.findViewById(R.id.button_profile_options).setOnClickListener(this);
        view.findViewById(R.id.button_place).setOnClickListener(this);
        view.findViewById(R.id.button_360).setOnClickListener(this);


        // After one second, slides goPlacesText in from one view-width to the right over 500 ms.
        // It then hides the go_to view and shows the text in its place. The layout animation
        // controller applies the same set to the children with a 0.25 stagger.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationSet set = new AnimationSet(true);

                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.00f);
                animation.setDuration(500);
                set.addAnimation(animation);

                LayoutAnimationController controller = new LayoutAnimationController(
                        set, 0.25f);
                goPlacesText.setLayoutAnimation(controller);
                goPlacesText.startAnimation(animation);
                view.findViewById(R.id.go_to).setVisibility(View.GONE);
                goPlacesText.setVisibility(View.VISIBLE);
            }
        }, 1000);

        profileLoaderContainer = (RelativeLayout) view.findViewById(R.id.spinner);
        profileCompanyImage = (ImageView) view.findViewById(R.id.image_profile);
        profileBannerImage = (ImageView) view.findViewById(R.id.image_banner_profile);
        profileImageLogo = (ImageView) view.findViewById(R.id.image_company_logo);
        profileImageLogoTypo = (ImageView) view.findViewById(R.id.image_company_logo_typo);
        profileBlur = (BlurringView) view.findViewById(R.id.blur_profile);
        profileName = (SoinRomanTextView) view.findViewById(R.id.profile_name);
        profileBannerName = (SoinRomanTextView) view.findViewById(R.id.profile_banner_name);
        profileNickname = (SoinMediumTextView) view.findViewById(R.id.profile_nickname);
        profileInfo = (SoinMediumTextView) view.findViewById(R.id.profile_info);
        profileLink = (SoinMediumTextView) view.findViewById(R.id.profile_link);
        profileAreaName = (SoinMediumTextView) view.findViewById(R.id.profile_area_name);
        // Bound to the same view id as profileNickname, so text set through either field lands on
        // one widget. This is why the method suppresses the CutPasteId lint check.
        profileSubsidiaryName = (SoinMediumTextView) view.findViewById(R.id.profile_nickname);
        buttonChatProfile = (RelativeLayout) view.findViewById(R.id.button_profile_chat);
        buttonChatProfile.setOnClickListener(this);
        buttonGalleryProfile = (RelativeLayout) view.findViewById(R.id.button_profile_gallery);
        buttonOptionsProfile = (RelativeLayout) view.findViewById(R.id.button_profile_options);

        actionImage = (ImageView) view.findViewById(R.id.action_image);
        actionText = (SoinRomanTextView) view.findViewById(R.id.action_text);

        imageCompanyCheck = (ImageView) view.findViewById(R.id.image_company_check);

        // Set up the ViewPager with the sections adapter.
        tabLayout = (SoinRomanTabLayout) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // This runs in onCreateView before layout, when getHeight returns 0. The name therefore
        // starts 10 px up and fully transparent until the header is collapsed far enough.
        profileBannerName.animate().translationY(profileBannerImage.getHeight() - 10).alpha(0).setDuration(1000L);
        mIsTheTitleContainerVisible = true;

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Only onPageSelected does work. It shows the host's bottom bar and prints a page's data
        // if it arrived after the page was first shown.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                tabs = Arrays.asList(((MainProfileActivity) getActivity()).companySubsidiaryTabs.split("\\s*,\\s*"));

                if (tabs != null && tabs.size() > 0) {
                    // Maps the selected position to its tab code. Every code first slides the
                    // host's bottom bar back in if it was hidden. It then calls Update only when
                    // the page view exists and init_data is false, meaning getProfile loaded the
                    // list but printTab has not printed it. Example: with tabs "1,2", the response
                    // arrives on page 0, so printTab(0) prints the tocks. Swiping to page 1 then
                    // runs CompanyCategory.Update().
                    switch (tabs.get(position).replace(",", "")) {
                        case "1":
                            if (!MainProfileActivity.isVisible) {
                                MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500L);
                                MainProfileActivity.isVisible = true;
                            }
                            // init_data is a nullable Boolean. getProfile's callback sets it to
                            // false when it fills the list, and printTab sets it to true after
                            // printing, so the null check skips a print whose flag was never set.
                            if (CompanyTocks.rootView != null && CompanyTocks.init_data != null && !CompanyTocks.init_data) {
                                CompanyTocks.Update();
                            }
                            break;
                        case "2":
                            if (!MainProfileActivity.isVisible) {
                                MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500L);
                                MainProfileActivity.isVisible = true;
                            }
                            if (CompanyCategory.rootView != null && CompanyCategory.init_data != null && !CompanyCategory.init_data) {
                                CompanyCategory.Update();
                            }
                            break;
                        case "3":
                            if (!MainProfileActivity.isVisible) {
                                MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500L);
                                MainProfileActivity.isVisible = true;
                            }
                            if (CompanySubsidiaries.rootView != null && CompanySubsidiaries.init_data != null && !CompanySubsidiaries.init_data) {
                                CompanySubsidiaries.Update();
                            }
                            break;
                        case "4":
                            if (!MainProfileActivity.isVisible) {
                                MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500L);
                                MainProfileActivity.isVisible = true;
                            }
                            if (CompanyAdvisors.rootView != null && CompanyAdvisors.init_data != null && !CompanyAdvisors.init_data) {
                                CompanyAdvisors.Update();
                            }
                            break;
                        case "5":
                            if (!MainProfileActivity.isVisible) {
                                MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500L);
                                MainProfileActivity.isVisible = true;
                            }
                            if (CompanyPlaces.rootView != null && CompanyPlaces.init_data != null && !CompanyPlaces.init_data) {
                                CompanyPlaces.Update();
                            }
                            break;
                        case "6":
                            if (!MainProfileActivity.isVisible) {
                                MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500L);
                                MainProfileActivity.isVisible = true;
                            }
                            if (CompanyRoutes.rootView != null && CompanyRoutes.init_data != null && !CompanyRoutes.init_data) {
                                CompanyRoutes.Update();
                            }
                            break;
                        case "7":
                            if (!MainProfileActivity.isVisible) {
                                MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500L);
                                MainProfileActivity.isVisible = true;
                            }
                            if (CompanyServices.rootView != null && CompanyServices.init_data != null && !CompanyServices.init_data) {
                                CompanyServices.Update();
                            }
                            break;
                        case "8":
                            if (!MainProfileActivity.isVisible) {
                                MainProfileActivity.homeBottomBar.animate().translationY(0).alpha(1).setDuration(500L);
                                MainProfileActivity.isVisible = true;
                            }
                            if (CompanyStations.rootView != null && CompanyStations.init_data != null && !CompanyStations.init_data) {
                                CompanyStations.Update();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Creates one tab per adapter page. printCompany later finds those tabs with getTabAt(i)
        // to attach custom title views, so it must run after this line.
        tabLayout.setupWithViewPager(mViewPager);
        // Re-arms printCompany so the tabs just created here get their custom views on the next
        // response.
        reloadTabs = true;

        /*Header Collapsing*/
        profileAppBar = (AppBarLayout) view.findViewById(R.id.profile_appbar);
        profileCollapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.profile_collapsing_toolbar);

        Display display = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay();
        display.getSize(size);

        ViewGroup.LayoutParams params = profileAppBar.getLayoutParams();
        final double threshold = 0.7 * size.y;
        // The expanded app bar takes 70% of the screen height. For example, a 1920 px tall display
        // gives 0.7 × 1920 = 1344 px.
        params.height = (int) threshold;

        // Doubles the collapsing toolbar's minimum height, so the collapsed header stays twice as
        // tall as the layout defines.
        int minHeightToolbar = profileCollapsingToolbar.getMinimumHeight() * 2;

        profileCollapsingToolbar.setMinimumHeight(minHeightToolbar);

        profileAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                                                     @Override
                                                     public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                                                         // Integer arithmetic at 80% of the scroll range. For
                                                         // example, a range of 1000 gives 800, and the header
                                                         // switches to the blurred banner past that offset.
                                                         double minToPlacesText = profileAppBar.getTotalScrollRange() * 80 / 100;

                                                         // Integer division that produces whole percents. An
                                                         // offset of -537 on a range of 1000 gives 53700 /
                                                         // 1000 = 53, and this value drives the text fade
                                                         // below.
                                                         float percent = Math.abs(verticalOffset) * 100 / profileAppBar.getTotalScrollRange();

                                                         int maxScroll = appBarLayout.getTotalScrollRange();
                                                         // Float fraction used only for the title threshold.
                                                         // The same offset of -537 gives 0.537 here.
                                                         float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

                                                         // At 85% collapse or more, the banner name animates
                                                         // up and in once. Dropping back below the threshold
                                                         // sends it back down by the banner's current height
                                                         // minus 10 px and fades it out.
                                                         if (percentage >= 0.85f) {

                                                             if (mIsTheTitleContainerVisible) {
                                                                 profileBannerName.animate().translationY(0).alpha(1).setDuration(1000L);
                                                                 profileBannerName.getMarqueeRepeatLimit();
                                                                 mIsTheTitleContainerVisible = false;
                                                             }
                                                         } else {

                                                             if (!mIsTheTitleContainerVisible) {
                                                                 profileBannerName.animate().translationY(profileBannerImage.getHeight() - 10).alpha(0).setDuration(1000L);
                                                                 mIsTheTitleContainerVisible = true;
                                                             }
                                                         }

                                                         /*Applying blur effect to header*/
                                                         y++;
                                                         // Cross-fades the header around the 80% mark. Past
                                                         // it, the blur and banner show and the logos, check
                                                         // mark and profile image fade out. Below it, the
                                                         // reverse happens. The blurring flag keeps each fade
                                                         // from restarting on every scroll event.
                                                         if (!blurring && Math.abs(verticalOffset) >= minToPlacesText) {
                                                             blurring = true;
                                                             profileBlur.animate().translationY(0).alpha(1).setDuration(500L);
                                                             profileBannerImage.animate().translationY(0).alpha(1).setDuration(500L);
                                                             imageCompanyCheck.animate().translationY(0).alpha(0).setDuration(500L);
                                                             profileImageLogo.animate().translationY(0).alpha(0).setDuration(500L);
                                                             profileImageLogoTypo.animate().translationY(0).alpha(0).setDuration(500L);
                                                             profileCompanyImage.animate().translationY(0).alpha(0).setDuration(500L);
                                                         } else if (blurring && Math.abs(verticalOffset) < minToPlacesText) {
                                                             blurring = false;
                                                             profileBlur.animate().translationY(0).alpha(0).setDuration(500L);
                                                             profileBannerImage.animate().translationY(0).alpha(0).setDuration(500L);
                                                             imageCompanyCheck.animate().translationY(0).alpha(1).setDuration(500L);
                                                             profileImageLogo.animate().translationY(0).alpha(1).setDuration(500L);
                                                             profileImageLogoTypo.animate().translationY(0).alpha(1).setDuration(500L);
                                                             profileCompanyImage.animate().translationY(0).alpha(1).setDuration(500L);
                                                         } else {

                                                             // Reached only when the offset does not cross the
                                                             // 80% mark in either direction. The first such
                                                             // callback fades the logo images in once.
                                                             if (firstTime) {
                                                                 profileImageLogo.animate().translationY(0).alpha(1).setDuration(500L);
                                                                 profileImageLogoTypo.animate().translationY(0).alpha(1).setDuration(500L);
                                                                 firstTime = false;

                                                             }
                                                         }

                                                         /*Make fade the header text*/
                                                         float textAlpha = 255.0f - percent * 255.0f / 100.0f;
                                                         profileName.setTextColor(Color.argb(Math.round(textAlpha), 255, 255, 255));
                                                         profileNickname.setTextColor(Color.argb(Math.round(textAlpha), 255, 255, 255));
                                                         profileInfo.setTextColor(Color.argb(Math.round(textAlpha), 255, 255, 255));
                                                         profileLink.setTextColor(Color.argb(Math.round(textAlpha), 0, 158, 167));

                                                     }
                                                 }
        );

        // An empty idPlace makes getProfile request by the host's idProfileToRequest subsidiary id
        // instead of by place.
        getProfile(((MainProfileActivity) getActivity()).idPlace);

    }

    /**
     * Each inner print subclass only overrides Refresh so that a pull-to-refresh on any tab calls
     * getProfile. That reloads the header and every tab's list from one request rather than just
     * that tab. This one uses the same base as CategoryPrint and serves code "7".
     */
    public class ServicesPrint extends CompanyCategoryPrint {

        ServicesPrint(Activity activity) {
            super(activity);
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(getActivity())).idPlace);
        }

    }

    public class RoutesPrint extends RoutePrint {

        RoutesPrint(Activity activity) {
            // RoutesPrint and StationsPrint pass the same key pair to their bases. These match the
            // pair getProfile hands to JSONManager.getRoutes for both lists.
            super(activity,"user","data_routes");
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(getActivity())).idPlace);
        }

    }

    public class CategoryPrint extends CompanyCategoryPrint {

        CategoryPrint(Activity activity) {
            super(activity);
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(getActivity())).idPlace);
        }
    }

    public class CompanySubsidiariesPrint extends CompanySubsidiaryPrint {

        CompanySubsidiariesPrint(Activity activity) {
            // Shares its key pair with PlacesPrint; the base class uses them.
            super(activity,"data_place","whisperlist");
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(getActivity())).idPlace);
        }
    }

    public class PlacesPrint extends PlacePrint {

        PlacesPrint(Activity activity) {
            super(activity,"data_place","whisperlist");
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(getActivity())).idPlace);
        }

    }

    public class StationsPrint extends StationPrint {

        StationsPrint(Activity activity) {
            super(activity,"user","data_routes");
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(getActivity())).idPlace);
        }

    }

    public class AdvisorPrint extends UsersPrint {

        AdvisorPrint(Activity activity) {
            super(activity);
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(getActivity())).idPlace);
        }

    }

    public class HomeTocksPrint extends TocksPrint {
        HomeTocksPrint(Activity activity, String position_setted) {
            // Passes idPlace when it is not empty, and idProfileToRequest otherwise. This is the
            // same choice getProfile makes, so the tocks print works with the same profile as the
            // main request.
            super(activity, position_setted, "user","", (((MainProfileActivity) Objects.requireNonNull(PlacesProfileFragment.this.getActivity())).idPlace.equals("") ? ((MainProfileActivity) PlacesProfileFragment.this.getActivity()).idProfileToRequest : ((MainProfileActivity) PlacesProfileFragment.this.getActivity()).idPlace));
            // Set after the super constructor returns, so anything the base constructor does still
            // sees the flag's default.
            isProfileCompany = true;
        }

        @Override
        public void Refresh() {
            getProfile(((MainProfileActivity) Objects.requireNonNull(getActivity())).idPlace);
        }

    }

    /**
     * Builds one URL from the logged-in user's id and token, the target profile, and one data flag
     * per listed tab code. It then loads it as JSON and fans the response out to the header and
     * the prints. Example: with an empty idPlace and tabs "1,4", the URL ends in
     * /data_companysubsidiary/1/companysubsidiary_id/<id>/data_tock/1/data_advisor/1.
     */
    private void getProfile(String idPlace) {
        /*
        This call is for profile company
         */

        String url = "https://api.service.example/ws/index.php/service/ws/ws_id/111/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() + "/vrs/2";

        // Adds the advisor user segment only when the host has a non-empty userAdvisorId.
        if (((MainProfileActivity) Objects.requireNonNull(getActivity())).userAdvisorId != null && !((MainProfileActivity) getActivity()).userAdvisorId.equals("")) {
            url = url + "/user_id/" + ((MainProfileActivity) getActivity()).userAdvisorId + "/data_user/1";
        }

        // A non-empty place id asks for place data. An empty one asks for the subsidiary given by
        // the host's idProfileToRequest.
        if (idPlace.equals("")) {
            url = url + "/data_companysubsidiary/1/companysubsidiary_id/" + ((MainProfileActivity) getActivity()).idProfileToRequest;
        } else {
            url = url + "/place_id/" + idPlace + "/data_place/1";
        }

        tabs = Arrays.asList(((MainProfileActivity) getActivity()).companySubsidiaryTabs.split("\\s*,\\s*"));

        // The flags follow tab order. Codes "6" and "8" both add /data_rails/1, so listing both
        // repeats that segment.
        for (String tab : tabs) {
            switch (tab.replace(",", "")) {
                case "4":
                    url = url + "/data_advisor/1";
                    break;
                case "3":
                    url = url + "/data_companysubsidiaries/1";
                    break;
                case "5":
                    url = url + "/data_places/1";
                    break;
                case "1":
                    url = url + "/data_tock/1";
                    break;
                case "6":
                    url = url + "/data_rails/1";
                    break;
                case "2":
                    getProducts = true;
                    url = url + "/data_categories/1";
                    break;
                case "7":
                    // Code "7" after "2" keeps the category flag out of the main URL and moves the
                    // services query into urlServices. This lets products and services come back
                    // as separate category lists. With "7" alone, the services query joins the
                    // main request.
                    if (getProducts)
                        urlServices = url + "/data_categories/1/category_type_id/3";
                    else
                        url = url + "/data_categories/1/category_type_id/3";
                    break;
                case "8":
                    url = url + "/data_rails/1";
                    break;
                default:
                    break;
            }
        }

        Ion.with(PlacesProfileFragment.this)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // On success, builds the header first and then fills each tab's list.
                        // After that it prints the current page. The swipe indicators are stopped
                        // on every outcome at the end.
                        if (e == null) {
                            Log.e("Resuklt", result.toString());
                            // Passes "2" to JSONManager when the response's ws_response.user
                            // object has a data_place key, and "1" otherwise. That value selects
                            // how the subsidiary and its parent company are read.
                            String isPlace = "1";
                            if (result.getAsJsonObject("ws_response").getAsJsonObject("user").has("data_place")) {
                                isPlace = "2";
                            }
                            // Hides the loading spinner on both the success and the failure path.
                            profileLoaderContainer.setVisibility(View.GONE);

                            companySubsidiary = JSONManager.Companion.getCompanySubsidiary(result,isPlace);

                            Log.e("companySubsidiary",companySubsidiary.companysubsidiary_company_id);

                            company = JSONManager.Companion.getCompanyParentSubsidiary(result,isPlace);

                            bigCompany = JSONManager.Companion.getBigcompany(result);

                            places = JSONManager.Companion.getDataPlace(result);

                            // Runs before the tab lists are filled, so the header and the custom
                            // tab views appear even if a tab's parsing later fails.
                            printCompany();

                            // Each section is detected by searching the whole response text for
                            // its key name. Any occurrence of that text anywhere in the JSON, even
                            // inside a value, takes the branch.
                            if (result.toString().contains("data_tock")) {


                                CompanyTocks.ListTocks = JSONManager.Companion.tocks(result,
                                        false, "user");

                                // Marks the list as loaded but not printed. onPageSelected and
                                // printTab rely on this flag, and the visible-item helper is reset
                                // to -1.
                                CompanyTocks.init_data = false;

                                CompanyTocks.intemvisible_aux = -1;

                                // When parsing yields no tocks, adds one notice tock built from
                                // the two strings, with content type "-5" and zeroed counters. The
                                // list then shows a message instead of staying blank.
                                if(CompanyTocks.ListTocks == null || CompanyTocks.ListTocks.size() <= 0){
                                    Tock tock = new Tock();
                                    tock.tock_content = getString(R.string.strCompanyETU)+getString(R.string.strTockNotFound);
                                    tock.tock_content_type_id = "-5";
                                    tock.tock_id = "¡Hey!";
                                    tock.tock_type_id = "1";
                                    Other other = new Other();
                                    other.setCount_like("0");
                                    other.setCount_read("0");
                                    other.set_like("0");
                                    other.set_read("0");
                                    tock.other = other;
                                    CompanyTocks.ListTocks.add(tock);
                                }

                            }
                            // The categories in the main response belong to products (code "2")
                            // when getProducts is set. Otherwise they are services and go to
                            // CompanyServices in the next block.
                            if (result.toString().contains("data_categories") && getProducts) {
                                CompanyCategory.ListCategories = JSONManager.Companion.getCompanyCategories(result, false);
                                CompanyCategory.init_data = false;
                                CompanyCategory.page_aux = -1;
                                CompanyCategory.Page = 2;

                                if(CompanyCategory.ListCategories == null || CompanyCategory.ListCategories.size() <= 0){
                                    CompanyCategory companyCategory = new CompanyCategory();
                                    companyCategory.companycategory_name = getString(R.string.strCompanyETC);
                                    companyCategory.companycategory_id = "¡Ups!";
                                    companyCategory.companycategory_error = "1";
                                    CompanyCategory.ListCategories.add(companyCategory);
                                }

                            }
                            if (result.toString().contains("data_categories") && !getProducts) {
                                Log.e("data_categories", "tengo servicios");

                                CompanyServices.ListCategories = JSONManager.Companion.getCompanySubsidiaryCategories(result, "user", "data_categories");

                                // These are static fields of CompanyCategoryPrint, so the
                                // subsidiary's image, name and id become visible to every category
                                // print, including the products one.
                                CompanyCategoryPrint.companysubsidiary_url = companySubsidiary.companysubsidiary_image_movil_url;
                                CompanyCategoryPrint.companysubsidiary_name = companySubsidiary.companysubsidiary_name;

                                CompanyCategoryPrint.companysubsidiary_id = companySubsidiary.companysubsidiary_id;

                                CompanyServices.init_data = false;
                                CompanyServices.page_aux = -1;
                                // The same reset every list gets here: not yet printed, page_aux
                                // set to -1, and Page set to 2 for the print's own paging.
                                CompanyServices.Page = 2;

                                if(CompanyServices.ListCategories == null || CompanyServices.ListCategories.size() <= 0){
                                    CompanyCategory companyCategory = new CompanyCategory();
                                    companyCategory.companycategory_name = getString(R.string.strCompanyETS);
                                    companyCategory.companycategory_id = "¡Ups!";
                                    companyCategory.companycategory_error = "1";
                                    CompanyServices.ListCategories.add(companyCategory);
                                }
                            }
                            if (result.toString().contains("data_companysubsidiaries")) {
                                CompanySubsidiaries.ListCompanySubsidiaries = JSONManager.Companion.getCompanySubsidiaries(result);
                                CompanySubsidiaries.init_data = false;
                                CompanySubsidiaries.page_aux = -1;
                                CompanySubsidiaries.Page = 2;

                                if(CompanySubsidiaries.ListCompanySubsidiaries == null || CompanySubsidiaries.ListCompanySubsidiaries.size() <= 0){
                                    Companysubsidiary companysubsidiary = new Companysubsidiary();
                                    // The empty-list message depends on whether the host's
                                    // separate companyTabs string contains "3".
                                    companysubsidiary.companysubsidiary_name = ((MainProfileActivity) getActivity()).companyTabs.contains("3") ? getString(R.string.strCompanyETPI) : getString(R.string.strCompanyETI);
                                    companysubsidiary.companysubsidiary_id = "¡Ups!";
                                    companysubsidiary.companysubsidiary_error = "1";
                                    CompanySubsidiaries.ListCompanySubsidiaries.add(companysubsidiary);
                                }
                            }
                            // Sends the services query as a second request with the application
                            // context. Its callback parses into CompanyServices the same way as
                            // the block above. It then calls Update, because the pager may already
                            // have shown that page with the earlier, empty state.
                            if (!urlServices.equals("")) {
                                Ion.with(MyApplication.Companion.getAppContext())
                                        .load(urlServices)
                                        .asJsonObject()
                                        .setCallback(new FutureCallback<JsonObject>() {
                                            @Override
                                            public void onCompleted(Exception e, JsonObject result) {
                                                if (e != null) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                                Log.e("data_categories", "tengo servicios");

                                                CompanyServices.ListCategories = JSONManager.Companion.getCompanySubsidiaryCategories(result, "user", "data_categories");

                                                CompanyCategoryPrint.companysubsidiary_url = companySubsidiary.companysubsidiary_image_movil_url;
                                                CompanyCategoryPrint.companysubsidiary_name = companySubsidiary.companysubsidiary_name;

                                                CompanyCategoryPrint.companysubsidiary_id = companySubsidiary.companysubsidiary_id;

                                                CompanyServices.init_data = false;
                                                CompanyServices.page_aux = -1;
                                                CompanyServices.Page = 2;

                                                if(CompanyServices.ListCategories == null || CompanyServices.ListCategories.size() <= 0){
                                                    CompanyCategory companyCategory = new CompanyCategory();
                                                    companyCategory.companycategory_name = getString(R.string.strCompanyETS);
                                                    companyCategory.companycategory_id = "¡Ups!";
                                                    companyCategory.companycategory_error = "1";
                                                    CompanyServices.ListCategories.add(companyCategory);
                                                }
                                                // this answer comes after the profile's: a services tab already laid out shows it now
                                                if (CompanyServices.rootView != null) CompanyServices.Update();
                                            }
                                        });
                            }
                            // Parses advisors from the data_advisor section. An empty result
                            // becomes a single notice user marked with user_error "1".
                            if (result.toString().contains("data_advisor")) {
                                CompanyAdvisors.ListUsers = JSONManager.Companion.users(result, "data_advisor", "user");
                                CompanyAdvisors.init_data = false;
                                CompanyAdvisors.page_aux = -1;
                                CompanyAdvisors.Page = 2;

                                if(CompanyAdvisors.ListUsers == null || CompanyAdvisors.ListUsers.size() <= 0){
                                    User user = new User();
                                    user.user_about = getString(R.string.strCompanyEA);
                                    user.user_error = "1";
                                    user.user_id = "¡Wow!";
                                    CompanyAdvisors.ListUsers.add(user);
                                }
                            }
                            // The places list is detected by the key data_placetockall, even
                            // though the request flag for code "5" is data_places.
                            if (result.toString().contains("data_placetockall")) {
                                CompanyPlaces.ListPlaces = JSONManager.Companion.listPlaces(result, "data_place", "user");
                                CompanyPlaces.init_data = false;
                                CompanyPlaces.page_aux = -1;
                                CompanyPlaces.Page = 2;

                                if(CompanyPlaces.ListPlaces == null || CompanyPlaces.ListPlaces.size() <= 0){
                                    Place place = new Place();
                                    place.place_category_name = getString(R.string.strCompanyEP);
                                    place.place_type = "1";
                                    place.place_id = "¡Ups!";
                                    CompanyPlaces.ListPlaces.add(place);
                                }
                            }
                            // Both route-style tabs read the same data_rails section. Each fills
                            // only if the host's tab string contains its code as a substring.
                            if (result.toString().contains("data_rails")) {

                                if (((MainProfileActivity) Objects.requireNonNull(getActivity())).companySubsidiaryTabs.contains("6")) {

                                    CompanyRoutes.ListRoutes = JSONManager.Companion.getRoutes(result, "user", "data_rails");
                                    CompanyRoutes.init_data = false;
                                    CompanyRoutes.page_aux = -1;
                                    CompanyRoutes.Page = 2;

                                    if(CompanyRoutes.ListRoutes == null || CompanyRoutes.ListRoutes.size() <= 0){
                                        Company company = new Company();
                                        company.company_name = getString(R.string.strCompanyEC);
                                        company.company_id = "¡Ups!";
                                        company.company_error = "1";
                                        CompanyRoutes.ListRoutes.add(company);
                                    }

                                    ((MainProfileActivity) getActivity()).isCompanySubsidiary = false;

                                }

                                if (((MainProfileActivity) getActivity()).companySubsidiaryTabs.contains("8")) {

                                    CompanyStations.ListStations = JSONManager.Companion.getRoutes(result, "user", "data_rails");
                                    CompanyStations.init_data = false;
                                    CompanyStations.page_aux = -1;
                                    CompanyStations.Page = 2;

                                    // Stations are the same parsed route companies with isRoute
                                    // set on each. An empty result becomes a single notice
                                    // company.
                                    if(CompanyStations.ListStations != null && CompanyStations.ListStations.size() > 0) {

                                        for (int i = 0; i < CompanyStations.ListStations.size(); i++) {
                                            CompanyStations.ListStations.get(i).isRoute = true;
                                        }
                                    }else{
                                        Company company = new Company();
                                        company.company_name = getString(R.string.strCompanyEC);
                                        company.company_id = "¡Ups!";
                                        company.company_error = "1";
                                        CompanyStations.ListStations.add(company);
                                    }
                                }
                            }

                            // Each branch from 0 to 7 makes the same printTab call for the visible
                            // page. A position of 8 or more prints nothing here and waits for
                            // onPageSelected.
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
                        } else {
                            // On failure only the spinner is hidden and the trace printed; the
                            // header and the lists keep their previous contents.
                            profileLoaderContainer.setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                        // Stops the refresh spinner of every print whose page view exists,
                        // whatever the outcome. Prints that were never created or laid out are
                        // skipped.
                        if (CompanyTocks != null && CompanyTocks.rootView != null) {
                            CompanyTocks.swipeRefresh.setRefreshing(false);
                        }
                        if (CompanyCategory != null && CompanyCategory.rootView != null) {
                            CompanyCategory.swipeRefresh.setRefreshing(false);
                        }
                        if (CompanySubsidiaries != null && CompanySubsidiaries.rootView != null) {
                            CompanySubsidiaries.swipeRefresh.setRefreshing(false);
                        }
                        if (CompanyAdvisors != null && CompanyAdvisors.rootView != null) {
                            CompanyAdvisors.swipeRefresh.setRefreshing(false);
                        }
                        if (CompanyPlaces != null && CompanyPlaces.rootView != null) {
                            CompanyPlaces.swipeRefresh.setRefreshing(false);
                        }
                        if (CompanyRoutes != null && CompanyRoutes.rootView != null) {
                            CompanyRoutes.swipeRefresh.setRefreshing(false);
                        }
                        if (CompanyServices != null && CompanyServices.rootView != null) {
                            CompanyServices.swipeRefresh.setRefreshing(false);
                        }
                        if (CompanyStations != null && CompanyStations.rootView != null) {
                            CompanyStations.swipeRefresh.setRefreshing(false);
                        }
                    }
                });

    }

    /**
     * Maps the pager position to its code and marks that print as printed before calling Print.
     * onPageSelected will then not call Update on it again. Routes also receive the host's
     * idProfileToRequest.
     */
    private void printTab(final int position) {

        tabs = Arrays.asList(((MainProfileActivity) Objects.requireNonNull(getActivity())).companySubsidiaryTabs.split("\\s*,\\s*"));

        switch (tabs.get(position).replace(",", "")) {
            case "1":
                CompanyTocks.init_data = true;
                CompanyTocks.Print();
                break;
            case "2":
                CompanyCategory.init_data = true;
                CompanyCategory.Print();
                break;
            case "3":
                CompanySubsidiaries.init_data = true;
                CompanySubsidiaries.Print();
                break;
            case "4":
                CompanyAdvisors.init_data = true;
                CompanyAdvisors.Print();
                break;
            case "5":
                CompanyPlaces.init_data = true;
                CompanyPlaces.Print();
                break;
            case "6":
                CompanyRoutes.init_data = true;
                CompanyRoutes.Print(((MainProfileActivity) getActivity()).idProfileToRequest);
                break;
            case "7":
                CompanyServices.init_data = true;
                CompanyServices.Print();
                break;
            case "8":
                CompanyStations.init_data = true;
                CompanyStations.Print();
                break;
            default:
                break;
        }
    }

    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    private void printCompany() {
        ((MainProfileActivity) Objects.requireNonNull(getActivity())).nameProfileToRequest = company.company_name;
        ((MainProfileActivity)getActivity()).urlProfileToRequest = companySubsidiary.companysubsidiary_image_url;

        imageCompanyCheck.setVisibility(View.GONE);

        // Writes to the same widget as profileNickname, because both fields use one id.
        profileSubsidiaryName.setText(bigCompany != null ? bigCompany.bigcompany_name_short : "");

        // The 360 button shows only when the host has a non-empty placeImage360.
        view.findViewById(R.id.button_360).setVisibility(((MainProfileActivity) getActivity()).placeImage360 != null && !((MainProfileActivity) getActivity()).placeImage360.equals("") ? View.VISIBLE : View.GONE);

        if (user != null) {
            profileName.setText(user.user_name_privacity);
        } else {
            // Picks the header name. If the logo URL contains "default", the subsidiary name is
            // shown. Otherwise a logo type of "3" leaves the name blank, and any other type shows
            // the subsidiary name. Example: a non-default logo with type "3" gives an empty name.
            if (company.company_logo_url.contains("default")) {
                profileName.setText(companySubsidiary.companysubsidiary_name);
            } else {
                profileName.setText(company.company_logo_type.equals("3") ? "" : companySubsidiary.companysubsidiary_name);
            }
        }

        profileBannerName.setText(user != null ? user.user_name_privacity : companySubsidiary.companysubsidiary_name);

        if (user != null) {

            if (user.user_about != null && !user.user_about.equals("")) {
                profileInfo.setText(user.user_about);
            } else {
                profileInfo.setVisibility(View.GONE);
            }

            if (user.user_website != null && !user.user_website.equals("")) {
                profileLink.setText(Html.fromHtml(user.user_website));
            } else {
                profileLink.setVisibility(View.GONE);
            }

        } else {
            // With place data, the area name is joined to place_name_id when there is one; for
            // example "Area B" and "12" become "Area B 12". The category name fills the info line.
            // Missing values hide their views instead of showing empty text.
            if (places != null) {
                if (places.place_area_name != null && !places.place_area_name.equals("")) {
                    if (places.place_name_id == null || Objects.equals(places.place_name_id, "")) {
                        profileAreaName.setText(places.place_area_name);
                    } else {
                        profileAreaName.setText(places.place_area_name + " " + places.place_name_id);
                    }
                } else
                    profileAreaName.setVisibility(View.GONE);

                if (places.place_category_name != null && !places.place_category_name.equals("")) {
                    profileInfo.setText(places.place_category_name);
                } else {
                    profileInfo.setVisibility(View.GONE);
                }
            } else {
                // Without place data, the subsidiary name fills the area line and the company's
                // short name replaces the big-company short name set above.
                if (companySubsidiary.companysubsidiary_name != null && !companySubsidiary.companysubsidiary_name.equals("")) {
                    profileAreaName.setText(companySubsidiary.companysubsidiary_name);
                } else
                    profileAreaName.setVisibility(View.GONE);

                if (company.company_name_short != null && !company.company_name_short.equals("")) {
                    profileSubsidiaryName.setText(company.company_name_short);
                } else
                    profileSubsidiaryName.setVisibility(View.GONE);
            }
        }
        // Each "https" in the subsidiary image URLs is replaced with "http" before loading.
        // smartSize(false) loads the bitmap without Ion's size reduction.
        Ion.with(getActivity())
                .load((user != null ? user.user_image_profile_second_url : companySubsidiary.companysubsidiary_image_movil_url.replace("https", "http")))
                .withBitmap()
                .smartSize(false)
                .intoImageView(profileCompanyImage);

        Ion.with(getActivity())
                .load((user != null ? user.user_image_cover_url : companySubsidiary.companysubsidiary_image_cover_url.replace("https", "http")))
                .withBitmap()
                .smartSize(false)
                .intoImageView(profileBannerImage);

        // Points the blur at the banner and redraws it. The blur that the offset listener fades in
        // then shows the banner's content.
        profileBlur.setBlurredView(profileBannerImage);
        profileBlur.invalidate();

        // Builds one custom title view per tab after setupWithViewPager has created the tabs. One
        // tab uses fixed mode at full width, and two or three split the screen evenly. Four or
        // more get a quarter each; for example, 1080 px with 5 tabs gives 270 px per tab, so about
        // four fit on screen.
        if (reloadTabs) {
            reloadTabs = false;
            tabs = Arrays.asList(((MainProfileActivity) getActivity()).companySubsidiaryTabs.split("\\s*,\\s*"));
            for (int i = 0; i < tabs.size(); i++) {

                @SuppressLint("InflateParams") View tab = View.inflate(getContext(), R.layout.tab, null);
                SoinRomanTextView tabTitleText = (SoinRomanTextView) tab.findViewById(R.id.tab_title);

                Display display = Objects.requireNonNull((WindowManager) Objects.requireNonNull(getContext()).getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                if (tabs.size() == 1) {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    tab.setMinimumWidth(size.x);
                } else {
                    tab.setMinimumWidth(size.x / (tabs.size() <= 3 ? tabs.size() : 4));
                }

                // Titles come from Tabs.getTabTitle for the code, and getTabAt(i) needs tab i to
                // exist. Unknown codes keep the default tab view.
                switch (tabs.get(i).replace(",", "")) {
                    case "1":
                        tabTitleText.setText(Tabs.getTabTitle("1"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);
                        break;
                    case "2":
                        tabTitleText.setText(Tabs.getTabTitle("2"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);
                        break;
                    case "3":
                        tabTitleText.setText(Tabs.getTabTitle("3"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);
                        break;
                    case "4":
                        tabTitleText.setText(Tabs.getTabTitle("4"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);
                        break;
                    case "5":
                        tabTitleText.setText(Tabs.getTabTitle("5"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);
                        break;
                    case "6":
                        tabTitleText.setText(Tabs.getTabTitle("6"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);
                        break;
                    case "7":
                        tabTitleText.setText(Tabs.getTabTitle("7"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);
                        break;
                    case "8":
                        tabTitleText.setText(Tabs.getTabTitle("8"));
                        Objects.requireNonNull(tabLayout.getTabAt(i)).setCustomView(tab);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_profile_back:
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.button_360:
                goTo360(v);
                break;
            case R.id.button_place:
                goToPlace(v);
                break;
            case R.id.button_profile_chat:
                // Opens the chat with the company's user. The same user id goes in as both user_id
                // and company, and the same picture URL as both image and image_company.
                Intent intent = new Intent(v.getContext(), ChatConversationActivity.class);
                intent.putExtra("user_id", company.company_user_id);
                intent.putExtra("name", companySubsidiary.companysubsidiary_name);
                intent.putExtra("image", company.company_picture_url);
                intent.putExtra("company", company.company_user_id);
                intent.putExtra("image_company", company.company_picture_url);
                v.getContext().startActivity(intent);
                break;
            case R.id.button_profile_gallery:
                ((MainProfileActivity) Objects.requireNonNull(getActivity())).goToGallery();
                break;
            case R.id.button_profile_options:
                // When the viewed profile id equals the logged-in user's id, opens the own-profile
                // menu. Otherwise it opens the other-profile menu with relation and user_alert
                // "5". In both cases the static activityFather is set before the activity starts.
                if (((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId())) {
                    Intent intentMenuProfile = new Intent(getActivity(), MenuMyProfileActivity.class);
                    MenuMyProfileActivity.activityFather = getActivity();
                    startActivity(intentMenuProfile);
                } else {
                    Intent intentMenu = new Intent(getActivity(), MenuProfileActivity.class);
                    MenuProfileActivity.activityFather = getActivity();
                    intentMenu.putExtra("relation", "5");
                    intentMenu.putExtra("user_id", ((MainProfileActivity) getActivity()).idProfileToRequest);
                    intentMenu.putExtra("user_alert", "5");
                    startActivity(intentMenu);
                }
                break;
        }
    }

    private void goTo360(View view) {

        // Launches the Unity activity for the 360 view with the place id, the session credentials
        // and the host's placeImage360. The zone's company name and logo are added only when a
        // zone exists.
        Intent intentUnity = new Intent(view.getContext(), UnityPlayerActivity.class);
        if (DataLocation.Companion.getInstance().getZone() != null) {
            intentUnity.putExtra("company_name", DataLocation.Companion.getInstance().getZone().company_name);
            intentUnity.putExtra("company_logo_url", DataLocation.Companion.getInstance().getZone().company_logo_url);
        }
        intentUnity.putExtra("place_id", ((MainProfileActivity) Objects.requireNonNull(getActivity())).idPlace);
        intentUnity.putExtra("uid", DataUser.Companion.getInstance().getUserId());
        intentUnity.putExtra("token", DataUser.Companion.getInstance().getToken());
        intentUnity.putExtra("place_image_360_url", ((MainProfileActivity) getActivity()).placeImage360);
        intentUnity.putExtra("serv_type", "4");
        startActivity(intentUnity);
    }

    private void goToPlace(View view) {
        // Without a zone, opens driving directions from the last known location to the host's lat
        // and lon through an ACTION_VIEW intent. Objects.requireNonNull throws
        // NullPointerException when there is no last location.
        if (DataLocation.Companion.getInstance().getZone() == null) {

            String srcLat = String.valueOf(Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude());
            String srcLon = String.valueOf(DataLocation.Companion.getInstance().getMLastLocation().getLongitude());
            String dstLat = String.valueOf(((MainProfileActivity) Objects.requireNonNull(getActivity())).lat);
            String dstLon = String.valueOf(((MainProfileActivity) getActivity()).lon);
            String GOOGLE_MAPS_URL = "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s&mode=driving";
            String url = String.format(GOOGLE_MAPS_URL, srcLat, srcLon, dstLat, dstLon);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));

            view.getContext().startActivity(intent);
        } else {
            // When the zone's augmented-reality flag is "1" or "3", opens the Unity map instead.
            // Any other value opens directions to the subsidiary's coordinates.
            if (DataLocation.Companion.getInstance().getZone().company_augmented_reallity.equals("1") || DataLocation.Companion.getInstance().getZone().company_augmented_reallity.equals("3")) {
                Intent intentARMap = new Intent(view.getContext(), UnityPlayerActivity.class);
                if (DataLocation.Companion.getInstance().getZone() != null) {
                    intentARMap.putExtra("company_name", DataLocation.Companion.getInstance().getZone().company_name);
                    intentARMap.putExtra("company_logo_url", DataLocation.Companion.getInstance().getZone().company_logo_url);
                }
                // Level "1" sends only bigCompanyId; any other level sends companyId as well.
                if (!((MainProfileActivity) Objects.requireNonNull(getActivity())).bigCompanyLevel.equals("1")) {
                    intentARMap.putExtra("companyId", ((MainProfileActivity) getActivity()).companyId);
                    intentARMap.putExtra("bigCompanyId", ((MainProfileActivity) getActivity()).bigCompanyId);

                } else {
                    intentARMap.putExtra("bigCompanyId", ((MainProfileActivity) getActivity()).bigCompanyId);
                }
                intentARMap.putExtra("companysubsidiary", ((MainProfileActivity) getActivity()).idProfileToRequest);
                intentARMap.putExtra("place_id", ((MainProfileActivity) getActivity()).idPlace);
                intentARMap.putExtra("uid", DataUser.Companion.getInstance().getUserId());
                intentARMap.putExtra("token", DataUser.Companion.getInstance().getToken());

                // Adds company_id only when the DataManager zone reports that it is a zone.
                if (DataManager.getInstance().getZona().getIszona()) {
                    intentARMap.putExtra("company_id", DataManager.getInstance().getZona().getGsid());
                }

                intentARMap.putExtra("lid", ((MainProfileActivity) getActivity()).idPlace);
                intentARMap.putExtra("fid_l", -1);

                view.getContext().startActivity(intentARMap);

                // Closes the host after launching the AR map, so going back does not return to
                // this profile.
                getActivity().finish();


            } else {
                String srcLat = String.valueOf(Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude());
                String srcLon = String.valueOf(DataLocation.Companion.getInstance().getMLastLocation().getLongitude());
                String dstLat = String.valueOf(companySubsidiary.companysubsidiary_latitude);
                String dstLon = String.valueOf(companySubsidiary.companysubsidiary_longitude);
                String GOOGLE_MAPS_URL = "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s&mode=driving";
                String url = String.format(GOOGLE_MAPS_URL, srcLat, srcLon, dstLat, dstLon);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));

                view.getContext().startActivity(intent);
            }
        }
    }

    /*
     Returns the view of each tab
     */
    public static class PlacesholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlacesholderFragment newInstance(int sectionNumber) {
            // Stores the one-based section number in the arguments, so a recreated page still
            // knows which tab it is.
            PlacesholderFragment fragment = new PlacesholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Position is zero-based. It reads the outer static tabs and rootView, so rootView must
         * already hold this page's inflated view.
         */
        private void initTab(int position) {

            switch (tabs.get(position).replace(",", "")) {
                case "1":
                    CompanyTocks.init(rootView);
                    break;
                case "2":
                    CompanyCategory.init(rootView);
                    break;
                case "3":
                    CompanySubsidiaries.init(rootView);
                    break;
                case "4":
                    CompanyAdvisors.init(rootView);
                    break;
                case "5":
                    CompanyPlaces.init(rootView);
                    break;
                case "6":
                    CompanyRoutes.init(rootView, ((MainProfileActivity) Objects.requireNonNull(getActivity())).idProfileToRequest);
                    break;
                case "7":
                    CompanyServices.init(rootView);
                    break;
                case "8":
                    CompanyStations.init(rootView);
                    break;
                default:
                    break;
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Every tab inflates the same list layout. Storing it in the static rootView just
            // before initTab lets the matching print attach its list to this page.
            rootView = inflater.inflate(R.layout.tocks_list, container, false);

            // Section n initialises tab n − 1. Numbers outside 1 to 8 skip initialisation and
            // return the bare layout.
            switch (Objects.requireNonNull(this.getArguments()).getInt(ARG_SECTION_NUMBER)) {
                case 1:
                    initTab(0);
                    break;
                case 2:
                    initTab(1);
                    break;
                case 3:
                    initTab(2);
                    break;
                case 4:
                    initTab(3);
                    break;

                case 5:
                    initTab(4);
                    break;

                case 6:
                    initTab(5);
                    break;

                case 7:
                    initTab(6);
                    break;

                case 8:
                    initTab(7);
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

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are created on demand by the child fragment manager. Each position gets
            // section position + 1.
            return PlacesholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // The page count follows the current tabs list, which many methods re-split from the
            // host string.
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns no title, because printCompany supplies each tab's text through a custom
            // view.
            return "";
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only delegates. Nothing extra is saved, because the retained instance and the static
        // fields hold the state.
        super.onSaveInstanceState(outState);
    }


}
