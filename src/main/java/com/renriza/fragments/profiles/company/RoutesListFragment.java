/*
 * Shows a company's roads in a two-tab pager: the first tab lists every road and the second lists
 * only roads whose availability flag is "1". onCreateView builds the pager, the custom tab headers
 * and the background, then getProfile fetches the roads once. That request's callback fills both
 * RoadsPrint holders, marks the visible tab as rendered and prints that tab's list or error row.
 * Each tab page is a PlaceholderFragment that passes its inflated view to the matching holder
 * through init, and selecting a page later renders a tab that was not yet drawn. The route id,
 * name, subsidiary id and background URL are read from static fields of RoutesActivity.
 */
package com.renriza.fragments.profiles.company;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.activitys.RoutesActivity;
import com.renriza.costumview.RoadPrint;
import com.renriza.customviews.SoinRomanTabLayout;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.model.Road;
import com.renriza.singletons.DataUser;

public class RoutesListFragment extends Fragment implements View.OnClickListener{
    private SoinRomanTabLayout tabLayout;
    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Holder for the full list; the page at position 0 (section 1) binds its view.
     */
    RoutesListFragment.RoadsPrint Roads;
    /**
     * Holder for the filtered list on the page at position 1 (section 2); it is filled only with
     * entries copied out of Roads in the getProfile callback.
     */
    RoutesListFragment.RoadsPrint ActiveRoads;
    /**
     * Loading overlay, hidden once the request completes with either outcome.
     */
    RelativeLayout routesLoader;

    /**
     * Set true when the response failed or held no roads, so the current page calls PrintError
     * instead of Print.
     */
    public Boolean isRoadError = false;
    /**
     * Set true whenever the active list ends up holding only the placeholder error row.
     */
    public Boolean isActiveRoadError = false;

    public RoutesListFragment() {
    }

    /**
     * Custom header views for the two tabs; they replace the adapter's empty titles once the tabs
     * exist.
     */
    View tab0, tab1;

    SoinRomanTextView textView0, textView1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_routes_clients, container, false);

        tabLayout = (SoinRomanTabLayout) rootView.findViewById(R.id.tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        routesLoader = (RelativeLayout) rootView.findViewById(R.id.route_loader_container);


        // Both holders use the same data name and the "user" key from RoadsPrint; they differ only
        // in which list the callback puts into them.
        Roads = new RoutesListFragment.RoadsPrint(getActivity(),"data_roads");
        ActiveRoads = new RoutesListFragment.RoadsPrint(getActivity(),"data_roads");


        // The child fragment manager makes this fragment the parent of each page, which
        // PlaceholderFragment relies on when its reference is missing.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(),RoutesListFragment.this);

        //Custom tab views.
        tab0 = View.inflate(RoutesListFragment.this.getContext(), R.layout.tab_custom, null);
        textView0 = (SoinRomanTextView) tab0.findViewById(R.id.tab_title);

        tab1 = View.inflate(RoutesListFragment.this.getContext(), R.layout.tab_custom, null);
        textView1 = (SoinRomanTextView) tab1.findViewById(R.id.tab_title);



        rootView.findViewById(R.id.button_back).setOnClickListener(this);

        final ImageView backgroundImage = (ImageView) rootView.findViewById(R.id.route_list_background_img);

        // The background bitmap loads asynchronously, and the callback sets the result without
        // checking the exception.
        Ion.with(getContext())
                .load(RoutesActivity.backgroundUrl)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        backgroundImage.setImageBitmap(result);
                    }
                });

        SoinRomanTextView mClientNameText = (SoinRomanTextView) rootView.findViewById(R.id.routes_name);
        mClientNameText.setText(RoutesActivity.routesName);



        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);

                switch (position)
                {
                    case 0:
                        // rootView stays null until PlaceholderFragment passes its inflated view
                        // to init, so a page that is not yet bound is skipped.
                        if(Roads.rootView != null)
                        {

                            if(Roads.init_data != null)
                            {
                                if(!Roads.init_data){
                                    Roads.Update();
                                }
                            }
                        }


                        break;
                    case 1:
                        if(ActiveRoads.rootView != null)
                        {
                            if(ActiveRoads.init_data != null)
                            {
                                if(!ActiveRoads.init_data){
                                    ActiveRoads.Update();
                                }
                            }
                        }

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Must run after setAdapter so the layout creates one tab per adapter page; getTabAt(0)
        // and getTabAt(1) below depend on the count of 2.
        tabLayout.setupWithViewPager(mViewPager);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_primary_color));

        textView0.setText(getString(R.string.routes_area0_msg));
        // The custom view supplies the visible title, since getPageTitle returns empty strings.
        tabLayout.getTabAt(0).setCustomView(tab0);

        textView1.setText(getString(R.string.routes_area1_msg));
        tabLayout.getTabAt(1).setCustomView(tab1);


        // The request starts once per view creation; its callback uses the views and holders set
        // up above.
        getProfile(RoutesActivity.routeId);


        return rootView;
    }


    /**
     * Fetches the roads for routeId and splits them between the holders. Roads gets the parsed
     * list and ActiveRoads gets the available subset. A single error row with road_error "1"
     * stands in for an empty or failed result. The request path carries the user id and token from
     * DataUser, the company id and the data_roads flag.
     */
    private void getProfile(String routeId) {

        String url = "https://backend.example/ws/index.php/service/ws/ws_id/111/uid/"+
                DataUser.Companion.getInstance().getUserId()+"/token/"+DataUser.Companion.getInstance().getToken()+
                "/vrs/2/company_id/"+ routeId+"/data_roads/1";

        // The subsidiary segment is added only for a non-null, non-empty id; otherwise the request
        // covers the whole company.
        if(RoutesActivity.companySubsidiaryId!=null && !RoutesActivity.companySubsidiaryId.equals("") ){
            url =  url+"/companysubsidiary_id/"+RoutesActivity.companySubsidiaryId;
        }

        Ion.with(this)
                .load(url)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        if (e == null) {
                            routesLoader.setVisibility(View.GONE);
                            // The parsed list replaces the holder's list reference instead of
                            // being added to it.
                            Roads.ListRoads = JSONManager.Companion.getRoads(result, "user", "data_roads");
                            // false marks the data as present but not yet drawn; the switch below
                            // sets the current page to true and leaves the other page for
                            // onPageSelected.
                            Roads.init_data = false;
                            ActiveRoads.init_data = false;

                            if(Roads.ListRoads != null && Roads.ListRoads.size() > 0)
                            {

                                isRoadError = false;
                                isActiveRoadError = false;

                                // Copies matching roads into the active list. For example, three
                                // roads with road_available "1", "0" and "1" leave two entries in
                                // ActiveRoads, while Roads keeps all three.
                                for(Road road : Roads.ListRoads)
                                {

                                    if(road.road_available.equals("1"))
                                    {
                                        ActiveRoads.ListRoads.add(road);

                                    }

                                }

                                if(ActiveRoads.ListRoads != null && ActiveRoads.ListRoads.size() > 0)
                                {


                                }
                                else{
                                    // When no road is available, one placeholder road carrying the
                                    // not-found text and road_error "1" becomes the active tab's
                                    // only entry.
                                    Road mRoad = new Road();
                                    mRoad.road_name = getString(R.string.no_encontrado);
                                    mRoad.road_id = "¡Ups!";
                                    mRoad.road_error = "1";
                                    ActiveRoads.ListRoads.add(mRoad);

                                    isActiveRoadError = true;

                                }



                            }
                            else{
                                // When the response has no roads, the same placeholder object goes
                                // into both lists and both error flags are set.
                                Road mRoad = new Road();
                                mRoad.road_name = getString(R.string.no_encontrado);
                                mRoad.road_id = "¡Ups!";
                                mRoad.road_error = "1";
                                Roads.ListRoads.add(mRoad);
                                ActiveRoads.ListRoads.add(mRoad);

                                isRoadError = true;
                                isActiveRoadError = true;
                            }

                        }
                        else{
                            // On a request failure the full list is emptied first, so the error
                            // row becomes its only entry; the row text uses the error_routes
                            // string instead of not-found.
                            Roads.ListRoads.clear();

                            Road mRoad = new Road();
                            mRoad.road_name = getString(R.string.error_routes);
                            mRoad.road_id = "¡Ups!";
                            mRoad.road_error = "1";
                            Roads.ListRoads.add(mRoad);
                            ActiveRoads.ListRoads.add(mRoad);

                            isRoadError = true;
                            isActiveRoadError = true;

                            routesLoader.setVisibility(View.GONE);
                            Roads.init_data = false;
                            ActiveRoads.init_data = false;
                        }

                        // Only the page visible now is printed here and marked true; the other
                        // page keeps init_data false until it is selected.
                        switch (mViewPager.getCurrentItem())
                        {

                            case 0:
                                Roads.init_data = true;
                                if(isRoadError){
                                    Roads.PrintError();
                                }
                                else{
                                    Roads.Print();
                                }

                                break;

                            case 1:
                                ActiveRoads.init_data = true;
                                if(isActiveRoadError){
                                    ActiveRoads.PrintError();
                                }
                                else{
                                    ActiveRoads.Print();
                                }
                                break;
                        }


                        // Each page's refresh indicator is stopped only if its view has been
                        // bound; swipeRefresh comes from the holder's base class.
                        if(Roads.rootView != null)
                        {
                            Roads.swipeRefresh.setRefreshing(false);
                        }
                        if(ActiveRoads.rootView != null)
                        {
                            ActiveRoads.swipeRefresh.setRefreshing(false);
                        }


                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.button_back:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * One pager page; the section number stored in its arguments decides which holder receives its
     * inflated view.
     */
    public static class PlaceholderFragment extends Fragment {
        RoutesListFragment frag;

        public static PlaceholderFragment newInstance(int sectionNumber, RoutesListFragment frag) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            // This direct reference does not survive recreation, which uses the empty constructor
            // and leaves frag null.
            fragment.frag = frag;
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_routes_list, container, false);
            int i = getArguments().getInt("section_number");
            // Falls back to the hosting fragment, which is this page's parent because the adapter
            // uses getChildFragmentManager.
            if (frag == null) {
                frag = (RoutesListFragment) getParentFragment();
            }

            // Section 1 binds Roads and section 2 binds ActiveRoads; any other number binds
            // nothing.
            switch (i) {

                case 1://Todos
                    frag.Roads.init(rootView);
                    break;
                case 2://Solo los activos
                    frag.ActiveRoads.init(rootView);
                    break;
            }
            return rootView;
        }
    }

    /**
     * Supplies exactly two pages; the page at position p gets section p + 1.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        RoutesListFragment frag;

        public SectionsPagerAdapter(FragmentManager fm, RoutesListFragment frag) {
            super(fm);
            this.frag = frag;
        }

        @Override
        public Fragment getItem(int position) {

            return PlaceholderFragment.newInstance(position + 1, frag);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Both titles are empty because the tab headers are custom views set in onCreateView.
            switch (position) {
                case 0:
                    return "";
                case 1:
                    return "";
            }
            return null;
        }

    }

    /**
     * Ties RoadPrint to the "user" key with the given data name.
     */
    public class RoadsPrint extends RoadPrint {

        public RoadsPrint(Activity activity, String dataName) {
            super(activity,dataName,"user");
        }

        /**
         * Overridden with an empty body, so calling Refresh on these holders does nothing.
         */
        @Override
        public void Refresh() {

        }
    }
}
