/*
 * Shows two swipeable activity feeds: friends' activity on page 0 and the user's own on page 1. It
 * also shows a follow-request counter that opens a request fragment. onCreate builds the pager,
 * the two ActivitiesPrint renderers and the bottom bar, then calls LoadActivities, which fetches
 * both feeds and the request count in one JSON request and hands the lists to both renderers. Only
 * the renderer for the page on screen is printed at once; the other keeps init_data false and is
 * printed by Update when its page is selected. Static fields carry back-navigation flags that this
 * screen exchanges with other screens.
 */
package com.renriza.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.costumview.ActivityPrint;
import com.renriza.decoder.JSONManager;
import com.renriza.fragments.FollowUpRequestFragment;
import com.renriza.kotlin.chat.ChatActivity;
import com.renriza.kotlin.discover.DiscoverActivity;
import com.renriza.singletons.DataUser;

public class ActivitiesActivity extends Activity implements View.OnClickListener {

    private ViewPager mViewPager;
    /**
     * Static so other code can reach the bar; onPageSelected animates it back into view whenever
     * isVisible is false.
     */
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout homeBottomBar;

    /**
     * Guards the bar animation: once set true, selecting pages again does not restart the 500 ms
     * fade-in.
     */
    public static boolean isVisible;
    /**
     * The two containers are static because the static removeFragment toggles their visibility.
     */
    @SuppressLint("StaticFieldLeak")
    static FrameLayout containerSolicitudes;
    @SuppressLint("StaticFieldLeak")
    static ConstraintLayout containerActivities;
    /**
     * Assigned in onCreate; removeFragment and openFragment fail with a null manager if called
     * before that.
     */
    static FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    /**
     * Using replace with the "followRequest" tag keeps a single request fragment in the container
     * even after repeated taps, and the tag is how removeFragment finds it again.
     */
    private void openFragment() {

        fragmentTransaction = fragmentManager.beginTransaction();
        FollowUpRequestFragment termsAndConditionsFragment = new FollowUpRequestFragment();
        fragmentTransaction.replace(R.id.container_solicitudes, termsAndConditionsFragment,
                "followRequest");
        fragmentTransaction.commit();

    }

    /**
     * If no fragment carries the tag, nothing is removed and both containers keep their current
     * visibility.
     */
    public static void removeFragment() {


        Fragment termsAndConditionsFragment = fragmentManager.findFragmentByTag("followRequest");
        if (termsAndConditionsFragment != null) {
            fragmentManager.beginTransaction().remove(termsAndConditionsFragment).commit();
            containerSolicitudes.setVisibility(View.GONE);
            containerActivities.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Both renderers are created in onCreate and receive their views later through init from
     * PlaceholderFragment.
     */
    ActivitiesPrint ActivityMy;
    ActivitiesPrint ActivityOther;

    /**
     * One request asks for three things: the user's activity, friends' activity and the
     * follow-request count. The callback runs when the response arrives and resets both renderers
     * the same way, replacing the list, clearing init_data, setting Page to 2 and page_aux to -1,
     * so any earlier list state is discarded.
     */
    public void LoadActivities() {


        String url = "https://api.service.example/ws/index.php/service/ws/ws_id/79/uid/"+ DataUser.Companion.getInstance().getUserId()+"/token/"+ DataUser.Companion.getInstance().getToken()+"/vrs/2/data_activity/1/data_activityfriends/1/data_requests/1/type_pagination/4";
        Ion.with(this)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onCompleted(Exception e, JsonObject json_dates_complete) {

                        if (e == null) {

                            if (JSONManager.Companion.stateResult(json_dates_complete)) {

                                ActivityMy.ListUsers = JSONManager.Companion.users(json_dates_complete, "data_activity", "activitylist");
                                ActivityMy.init_data = false;
                                ActivityMy.Page = 2;
                                ActivityMy.page_aux = -1;

                                ActivityOther.ListUsers = JSONManager.Companion.users(json_dates_complete, "data_activityfriends", "activitylist");
                                ActivityOther.init_data = false;
                                ActivityOther.Page = 2;
                                ActivityOther.page_aux = -1;

                                // The count arrives as a string under
                                // ws_response.activitylist.data_requests; a non-numeric value
                                // makes parseInt throw inside the callback.
                                requestNumber = Integer.parseInt(json_dates_complete.getAsJsonObject("ws_response").getAsJsonObject("activitylist").get("data_requests").getAsString());

                                if (requestNumber > 0) {

                                    TextView solicitudes1 = findViewById(R.id.solicitudes1);

                                    // For example, 37 shows "37" and 100 shows "100", while 101 or
                                    // more shows "+100".
                                    if (requestNumber <= 100) {

                                        solicitudes1.setText(requestNumber + "");

                                    } else {

                                        solicitudes1.setText("+100");
                                    }

                                    findViewById(R.id.content_solicitudes).setVisibility(View.VISIBLE);

                                    // Re-registered on every load; setOnClickListener replaces the
                                    // previous listener, so one tap opens the fragment once.
                                    findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            findViewById(R.id.container_activities).setVisibility(View.GONE);

                                            findViewById(R.id.container_solicitudes).setVisibility(View.VISIBLE);

                                            openFragment();
                                        }
                                    });

                                } else {

                                    findViewById(R.id.content_solicitudes).setVisibility(View.GONE);
                                }

                                // Only the visible page is printed now and marked with init_data
                                // true. The other page keeps false, which is the condition
                                // onPageSelected checks before calling Update.
                                switch (mViewPager.getCurrentItem()) {

                                    case 0:

                                        ActivityOther.init_data = true;

                                        ActivityOther.Print();

                                        break;

                                    case 1:

                                        ActivityMy.init_data = true;

                                        ActivityMy.Print();

                                        break;

                                }
                            }

                        } else {
                            // A network or parse exception only shows a toast; the lists are left
                            // as they were.
                            Toast.makeText(ActivitiesActivity.this, R.string.error_toast, Toast.LENGTH_SHORT).show();
                        }

                        // rootView stays null until that page's view exists. The spinners are
                        // cleared even when stateResult fails or the request itself returned an
                        // exception.
                        if (ActivityOther.rootView != null){
                            ActivityOther.swipeRefresh.setRefreshing(false);
                        }

                        if (ActivityMy.rootView != null){
                            ActivityMy.swipeRefresh.setRefreshing(false);
                        }

                    }
                });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Entry animation; onPause plays the matching exit pair.
        overridePendingTransition(R.anim.fade_inv, R.anim.slide_down);

        setContentView(R.layout.activity_activities);
        // Must be set before openFragment or removeFragment can run.
        fragmentManager = getFragmentManager();

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        homeBottomBar = findViewById(R.id.bottom_bar_feed);
        containerActivities = findViewById(R.id.container_activities);
        containerSolicitudes = findViewById(R.id.container_solicitudes);

        ActivityMy = new ActivitiesPrint(this, "data_activity", true);
        ActivityOther = new ActivitiesPrint(this, "data_activityfriends", false);

        TextView icoChat = findViewById(R.id.ico_chat);
        TextView icoNotifications = findViewById(R.id.ico_notifications);
        TextView icoAdd = findViewById(R.id.ico_add);
        TextView icoSearch = findViewById(R.id.ico_search);

        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_tu_perfil).setOnClickListener(this);
        findViewById(R.id.btn_follow).setOnClickListener(this);

        final Typeface iconFont = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");


        icoSearch.setTypeface(iconFont);
        icoSearch.setText("\ue900");

        icoChat.setTypeface(iconFont);
        icoChat.setText("\ue906");

        icoNotifications.setTypeface(iconFont);
        icoNotifications.setText("\ue901");

        icoAdd.setTypeface(iconFont);
        icoAdd.setText("\ue903");


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Moves the tab indicator by whole tab widths plus half the scroll offset, using
                // integer division. For example, with a width of 200, position 0 and an offset of
                // 300 pixels, the indicator moves to 150.
                findViewById(R.id.sel).setTranslationX(findViewById(R.id.sel).getWidth() * position + (positionOffsetPixels / 2));
            }

            @Override
            public void onPageSelected(int position) {

                switch (position) {

                    case 0:

                        // Brings the bottom bar back to its resting position at full opacity if it
                        // was hidden.
                        if (!isVisible) {
                            homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                            isVisible = true;
                        }

                        findViewById(R.id.sel).setBackgroundResource(2131231090);

                        // init_data is a nullable flag: null before the first load, true once
                        // printed, and false when loaded but not yet printed. Update runs only
                        // when the page's view exists and the data is waiting.
                        if (ActivityOther.rootView != null && ActivityOther.init_data != null && !ActivityOther.init_data) {
                            ActivityOther.Update();
                        }

                        break;

                    case 1:

                        if (!isVisible) {
                            homeBottomBar.animate().translationY(0).alpha(1.0f).setDuration(500);
                            isVisible = true;
                        }

                        findViewById(R.id.sel).setBackgroundResource(2131231090);

                        if (ActivityMy.rootView != null && ActivityMy.init_data != null && !ActivityMy.init_data) {
                            ActivityMy.Update();
                        }

                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {


            }
        });

        findViewById(R.id.my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mViewPager.setCurrentItem(1);
            }
        });

        findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mViewPager.setCurrentItem(0);
            }
        });

        // Opens on the user's own page without animation, before LoadActivities, so the callback
        // prints ActivityMy first.
        mViewPager.setCurrentItem(1, false);

        LoadActivities();


        // onBackFrom records which screen opened this one, and onBackHome reads it.
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("onBackFrom")) {
            onBackFrom = extras.getString("onBackFrom");
        }
    }

    public static String onBackFrom = "";
    /**
     * onRestart finishes this screen when this value is "1"; no code in this class sets it.
     */
    public static String onBackGoHome = "";
    public static int requestNumber;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public void onBackPressed() {

        // Back first closes the request fragment and restores the feeds; only otherwise does it
        // leave the screen.
        if (containerSolicitudes.getVisibility() == View.VISIBLE) {
            removeFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {

        overridePendingTransition(R.anim.fade, R.anim.slide_up);

        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Sections are numbered 1 and 2, so page 0 becomes section 1 (friends) and page 1
            // becomes section 2 (own).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {

            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return "Amigos";

                case 1:
                    return "Tu";

            }
            return null;
        }
    }

    public static class PlaceholderFragment extends Fragment {

        public static PlaceholderFragment newInstance(int sectionNumber) {

            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_activities, container, false);

            // Each page's view goes to the renderer that prints into it, which makes that
            // renderer's rootView non-null.
            switch (getArguments().getInt("section_number")) {

                case 1:

                    ((ActivitiesActivity) getActivity()).ActivityOther.init(rootView);

                    break;

                case 2:

                    ((ActivitiesActivity) getActivity()).ActivityMy.init(rootView);

                    break;
            }

            return rootView;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_home:

                // Tells the originating screen to go home too, then closes this one.
                onBackHome();
                finish();

                break;

            case R.id.btn_search:

                DiscoverActivity.Companion.setOnBackFrom("activities");

                Intent intent = new Intent(ActivitiesActivity.this, DiscoverActivity.class);
                startActivity(intent);

                break;

            case R.id.btn_follow:

                MainActivity.getFollowings();
                Intent newPost = new Intent(ActivitiesActivity.this, PostTockActivity2.class);
                startActivity(newPost);
                break;

            case R.id.btn_tu_perfil:

                Intent misFinanzas = new Intent(ActivitiesActivity.this, MainProfileActivity.class);
                misFinanzas.putExtra("profileType", 0);
                misFinanzas.putExtra("idProfileUser", DataUser.Companion.getInstance().getUserId());
                // Set before starting the profile screen so that screen knows it was opened from
                // here.
                MainProfileActivity.onBackFrom = "activities";

                startActivity(misFinanzas);
                break;

        }
    }

    public void onBackHome() {

        // Any value other than the three listed, including the default empty string, sets no flag.
        switch (onBackFrom) {

            case "discover":

                DiscoverActivity.Companion.setOnBackGoHome("1");

                break;

            case "chat":

                ChatActivity.Companion.setOnBackGoHome("1");

                break;
            case "profile":

                MainProfileActivity.onBackGoHome = "1";

                break;
        }
    }

    @Override
    public void onRestart() {

        super.onRestart();

        // Propagates a go-home request through the stack; otherwise every return to this screen
        // reloads both feeds.
        if (onBackGoHome.equals("1")) {

            onBackHome();

            finish();

        } else {

            LoadActivities();
        }
    }

    /**
     * Non-static so that Refresh can call the enclosing activity's LoadActivities.
     */
    public class ActivitiesPrint extends ActivityPrint {

        boolean animationMy = false;

        ActivitiesPrint(Activity activity, String data_name, boolean animationMy) {

            super(activity, data_name, true);

            this.animationMy = animationMy;
        }

        @Override
        public void PrintNoList() {

        }

        @Override
        public void Refresh() {

            // Reloads both feeds and the request count, not just this renderer's list.
            LoadActivities();
        }
    }
}
