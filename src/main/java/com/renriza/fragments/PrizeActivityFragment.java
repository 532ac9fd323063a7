/*
 * Shows a user's prizes in three swipeable tabs (active, special and history), each backed by its
 * own ShowPrize list holder. loadInfo posts three requests to the same service. Each callback
 * refills one holder's List and calls show, which redraws only the holder of the tab now visible;
 * selecting a tab redraws that tab's holder. The pager's PlaceholderFragment pages bind their
 * inflated views into the matching holder through init, so the holders must exist before the pager
 * creates pages, and onCreateView builds them before setAdapter for that reason. Data is fetched
 * again on every onResume and whenever a holder's Refresh runs.
 */
package com.renriza.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.costumview.PrizePrint;
import com.renriza.customviews.SoinRomanTabLayout;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.singletons.DataUser;
import com.renriza.decoder.Base64ParseToUrl;

import java.util.ArrayList;
import java.util.Objects;

public class PrizeActivityFragment extends Fragment implements View.OnClickListener {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Custom tab strip; setupWithViewPager creates one tab per adapter page, and each tab then
     * gets a custom icon-and-title view.
     */
    SoinRomanTabLayout tabLayout;
    /**
     * Holder for tab 0, filled by the request whose prize_state_id is built from "1,3".
     */
    ShowPrize activePrize;
    /**
     * Holder for tab 1, filled by the data_prizeparent request.
     */
    ShowPrize specialPrize;
    /**
     * Holder for tab 2, filled by the request whose prize_state_id is built from "2,4";
     * onCreateView also sets its isHistorial flag.
     */
    ShowPrize historyPrize;
    /**
     * Loading view. Only the third (history) request hides it, and it does so whether that request
     * failed or not; the other two requests never touch it.
     */
    View loader;

    /**
     * Starts three independent asynchronous POSTs that share the user's service parameters,
     * user_id and vrs "2". Their callbacks may finish in any order, and each touches only its own
     * holder, so a failed request leaves that tab's previous list in place.
     */
    public void loadInfo()
    {
        // Active prizes: data_prize with the state list "1,3" passed through toBase64.
        Ion.with(this)
                .load("https://api.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("vrs","2")
                .setBodyParameter("data_prize","1")
                .setBodyParameter("prize_state_id",toBase64("1,3"))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e == null)
                        {
                            // Clearing before addAll replaces the list instead of appending to
                            // what an earlier load left. JSONManager.prize yields a map whose
                            // values become the entries, and requireNonNull throws if the parser
                            // returns null.
                            activePrize.List.clear();
                            activePrize.List.addAll(new ArrayList(Objects.requireNonNull(JSONManager.Companion.prize(result)).values()));
                            show();
                        }
                        // rootView is checked so that swipeRefresh is used only once this tab's
                        // page has bound its view. This check also runs when the request failed.
                        if(activePrize.rootView != null)
                            activePrize.swipeRefresh.setRefreshing(false);
                    }
                });
        // Special prizes: data_prizeparent with no state filter.
        Ion.with(this)
                .load("https://api.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("vrs","2")
                .setBodyParameter("data_prizeparent","1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e == null)
                        {
                            specialPrize.List.clear();
                            // prizeParent already yields a collection, so it is added directly
                            // instead of through map values.
                            specialPrize.List.addAll(Objects.requireNonNull(JSONManager.Companion.prizeParent(result)));
                            show();
                        }
                        if(specialPrize.rootView != null)
                            specialPrize.swipeRefresh.setRefreshing(false);
                    }
                });
        // History prizes: the same query as the first request but with the state list "2,4".
        Ion.with(this)
                .load("https://api.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("vrs","2")
                .setBodyParameter("data_prize","1")
                .setBodyParameter("prize_state_id",toBase64("2,4"))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e == null)
                        {
                            historyPrize.List.clear();
                            historyPrize.List.addAll(new ArrayList(Objects.requireNonNull(JSONManager.Companion.prize(result)).values()));
                            show();
                        }
                        if(historyPrize.rootView != null)
                            historyPrize.swipeRefresh.setRefreshing(false);
                        // This runs when the history request finishes, not when all three do, so
                        // the loader can disappear while the first two are still pending.
                        loader.setVisibility(View.GONE);
                    }
                });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not just on creation, fetches the lists again each time this
        // screen returns to the foreground.
        loadInfo();
    }

    /**
     * Redraws just the holder of the visible tab. For example, with tab 1 showing, a finished
     * active-prize request updates activePrize.List but only specialPrize is printed; activePrize
     * is printed later, when its tab is selected. Positions outside 0 to 2 print nothing.
     */
    public void show() {
        switch(mViewPager.getCurrentItem())
        {
            case 0:
                activePrize.Print();
                break;
            case 1:
                specialPrize.Print();
                break;
            case 2:
                historyPrize.Print();
                break;
        }
    }

    public PrizeActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_prize_activity, container, false);
        // The back arrow is a glyph from the bundled icon font, so the typeface is applied before
        // the text is set.
        Typeface iconFont = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        TextView back_icon = (TextView)root.findViewById(R.id.back_icon);
        back_icon.setTypeface(iconFont);
        back_icon.setText("\uE9F7");
        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
        // The adapter hands this fragment to each page, so that pages can reach the three holders.
        mSectionsPagerAdapter.prizeActivityFragment = this;
        activePrize = new ShowPrize(getActivity());
        specialPrize = new ShowPrize(getActivity());
        historyPrize = new ShowPrize(getActivity());
        // Set before any page binds, so the flag is already in place when the history tab first
        // prints.
        historyPrize.isHistorial = true;
        loader = root.findViewById(R.id.loader);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) root.findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (SoinRomanTabLayout) root.findViewById(R.id.tabs);
        root.findViewById(R.id.back_icon).setOnClickListener(this);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.main_theme_color));
        // Screen width in pixels, used only to size the tabs below.
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point P = new Point();
        display.getSize(P);
        // This must come before the loop, because getTabAt returns tabs only after
        // setupWithViewPager has created one per adapter page. The adapter defines no page titles,
        // so the tab text comes from the custom views.
        tabLayout.setupWithViewPager(mViewPager);

        for(int i =0; i< 3; i++)
        {
            View tab = View.inflate(getContext(), R.layout.tab_custom, null);
            SoinRomanTextView title = (SoinRomanTextView)tab.findViewById(R.id.tab_title);
            ImageView icon = (ImageView) tab.findViewById(R.id.tab_icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(getPageIcon(i));
            title.setText(getPageTitle(i));
            // Each tab is at least 1/2.2 of the screen width. For example, 1080 / 2.2 gives 490
            // pixels, so the three tabs together need 1470 pixels, more than the screen's width.
            tab.setMinimumWidth((int) ((double)P.x / (double) 2.2f));
            tabLayout.getTabAt(i).setCustomView(tab);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                               @Override
                                               public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                               }

                                               @Override
                                               public void onPageSelected(int position) {
                                                    // Without this, a newly selected tab would keep
                                                    // whatever its holder last printed, because load
                                                    // callbacks redraw only the tab that was visible at
                                                    // that moment.
                                                    show();
                                               }

                                               @Override
                                               public void onPageScrollStateChanged(int state) {

                                               }
                                           }
        );
        return root;
    }
    /**
     * Maps a tab position to its drawable and falls back to the active icon for any other
     * position.
     */
    public int getPageIcon(int position)
    {

        switch (position)
        {
            case 0:
                return R.drawable.ic_active;
            case 1:
                return R.drawable.ic_gift;
            case 2:
                return R.drawable.ic_hystory;
        }
        return R.drawable.ic_active;
    }

    /**
     * Tab titles for positions 0 to 2; any other position returns null.
     */
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return getString(R.string.title_activity_prize_tab_section_active);
            case 1:
                return getString(R.string.title_activity_prize_tab_section_special);
            case 2:
                return getString(R.string.title_activity_prize_tab_section_history);
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.back_icon:
                // Back closes the whole host activity rather than popping a fragment.
                getActivity().finish();
                break;
        }
    }

    /**
     * Encodes the string's bytes with Base64.DEFAULT, which ends the output with a line break; for
     * example, "1,3" becomes "MSwz" plus a newline. That result goes through Base64ParseToUrl, and
     * any newlines left are then removed.
     */
    private String toBase64(String param) {
        return Base64ParseToUrl.ParseBase64(Base64.encodeToString(param.getBytes(), Base64.DEFAULT)).replace("\n", "");
    }
    /**
     * Supplies the three pages. FragmentPagerAdapter keeps each created page in the fragment
     * manager and calls getItem only for a position that has no existing page.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must be assigned before the pager asks for pages, because getItem copies it into each
         * page.
         */
        public PrizeActivityFragment prizeActivityFragment;
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            PlaceholderFragment fragment = PlaceholderFragment.newInstance(position + 1);
            // Sets both the direct field and the target fragment. The field is lost if the system
            // recreates the page, while the target reference is restored with fragment state and
            // serves as the fallback.
            fragment.prizeActivityFragment = prizeActivityFragment;
            fragment.setTargetFragment(prizeActivityFragment, 0);
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * The adapter sets this on fresh pages; it is null on a page the system recreated, and
         * onCreateView then reads the target fragment instead.
         */
        public PrizeActivityFragment prizeActivityFragment;
        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Section numbers are 1-based (position + 1), so case 1 in onCreateView is the active
            // tab at position 0.
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_prize_activity_element, container, false);
            if(prizeActivityFragment == null)
                prizeActivityFragment = (PrizeActivityFragment) getTargetFragment();

            // Binds this page's inflated view into the matching holder. The holders must already
            // exist on the parent, which holds because onCreateView builds them before setAdapter.
            switch(getArguments().getInt(ARG_SECTION_NUMBER)) {

                case 1:
                    prizeActivityFragment.activePrize.init(rootView);
                    break;
                case 2:
                    prizeActivityFragment.specialPrize.init(rootView);
                    break;
                case 3:
                    prizeActivityFragment.historyPrize.init(rootView);
                    break;
            }
            return rootView;
        }
    }

    /**
     * Ties PrizePrint's Refresh to this fragment, so a refresh from any one tab reloads all three
     * lists.
     */
    public class ShowPrize extends PrizePrint {

        public ShowPrize(Activity activity) {
            super(activity);
        }

        @Override
        public void Refresh() {
            loadInfo();
        }
    }

}
