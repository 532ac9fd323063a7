/*
 * Runs a live search whose target (people, places, recommended places or places in the current
 * zone) is chosen by the integer type extra, 1 to 4. Every submitted or changed query cancels this
 * activity's pending Ion requests and posts a new one. That request carries the user's service
 * parameters, the last known location and the Base64-encoded text. JSONManager parses the JSON
 * reply and hands it to one of four list holders. A ViewPager with a single placeholder fragment
 * supplies the RecyclerView, and when that view is created only the holder matching type is
 * initialised and later printed to. Closing the search view or pausing finishes the activity.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.location.Location;
import android.os.Bundle;
import android.support.design.R;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.adapters.PlacesAdapter;
import com.renriza.adapters.UsersAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.Place;
import com.renriza.model.User;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.decoder.Base64ParseToUrl;

import java.util.ArrayList;
import java.util.Objects;

public class FindSearchActivity  extends Activity implements  SearchView.OnQueryTextListener
{
    SearchView search;

    /**
     * Only the holder selected by type receives a RecyclerView through init; calling print on a
     * holder without one would throw on the null rv.
     */
    public FindSearchActivity.peopleSearch people=new FindSearchActivity.peopleSearch();
    public FindSearchActivity.placeSearch places =new FindSearchActivity.placeSearch();
    public FindSearchActivity.placeSearch recomend =new FindSearchActivity.placeSearch();
    public FindSearchActivity.placeSearch zone =new FindSearchActivity.placeSearch();
    /**
     * The current query, replaced on every keystroke or submit and read by each request builder.
     */
    public String searchText="";

    /**
     * Defaults to 1 (people) when the intent has no extras. With extras but no type key,
     * Bundle.getInt yields 0, which matches no case here or in the fragment, so nothing is
     * searched or shown.
     */
    public int type=1;


    public void getPeople()
    {

        // Each coordinate is turned into text, Base64-encoded with the DEFAULT flags, then passed
        // through ParseBase64. requireNonNull throws if no location has been recorded yet.
        String latitude     = Base64ParseToUrl.ParseBase64(Base64.encodeToString((Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude()+"").getBytes(), Base64.DEFAULT));
        String longitude    = Base64ParseToUrl.ParseBase64(Base64.encodeToString((DataLocation.Companion.getInstance().getMLastLocation().getLongitude()+"").getBytes(), Base64.DEFAULT));

        // Only this query strips the line break that Base64.DEFAULT appends and the '=' padding
        // before ParseBase64; the other three send the encoded text as it is.
        String search =Base64ParseToUrl.ParseBase64(Base64.encodeToString(searchText.getBytes(), Base64.DEFAULT).replaceAll("\n","").replaceAll("=",""));

        // Posts the shared user service parameters plus vrs=2 and the data_close_users flag; the
        // reply's data_close_users section is read as users from its makerlist array.
        Ion.with(this)
                .load("http://api.service.example/ws/index.php/service/ws/ws_id/142")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs","2")
                .setBodyParameter("data_close_users","1")
                .setBodyParameter("user_latitude",latitude+"")
                .setBodyParameter("user_longitude",longitude+"")
                .setBodyParameter("like",search+"")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject res)
                    {
                        // When the request fails, the previous list stays on screen.
                        if(e==null)
                        {
                            people.print(JSONManager.Companion.users(res, "data_close_users", "makerlist"));
                        }
                    }
                });

    }


    public void getPlaces()
    {
        // Empties the list before the request, so results for the previous text disappear while
        // the new ones load; getPeople and getPlacesRecomend skip this step.
        places.print(new ArrayList<Place>());
        String latitude     = Base64ParseToUrl.ParseBase64(Base64.encodeToString((Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude()+"").getBytes(), Base64.DEFAULT));
        String longitude    = Base64ParseToUrl.ParseBase64(Base64.encodeToString((DataLocation.Companion.getInstance().getMLastLocation().getLongitude()+"").getBytes(), Base64.DEFAULT));
        String search       = Base64ParseToUrl.ParseBase64(Base64.encodeToString(searchText.getBytes(), Base64.DEFAULT));


        // Same endpoint and location fields as getPeople, but the data_place_google flag asks for
        // places, read from that section's makerlist.
        Ion.with(this)
                .load("http://api.service.example/ws/index.php/service/ws/ws_id/142")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs","2")
                .setBodyParameter("data_place_google","1")
                .setBodyParameter("user_latitude",latitude+"")
                .setBodyParameter("user_longitude",longitude+"")
                .setBodyParameter("like",search)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(Exception e, JsonObject res) {
                        if (e == null) {
                            places.print(JSONManager.Companion.places(res, "data_place_google", "makerlist"));
                        }
                    }
                });
    }

    public void getPlacesRecomend()
    {
        String latitude     = Base64ParseToUrl.ParseBase64(Base64.encodeToString((Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude()+"").getBytes(), Base64.DEFAULT));
        String longitude    = Base64ParseToUrl.ParseBase64(Base64.encodeToString((DataLocation.Companion.getInstance().getMLastLocation().getLongitude()+"").getBytes(), Base64.DEFAULT));
        String search       = Base64ParseToUrl.ParseBase64(Base64.encodeToString(searchText.getBytes(), Base64.DEFAULT));


        // Recommended places come from the data_close_places section of the same endpoint and go
        // to the recomend holder.
        Ion.with(this)
                .load("http://api.service.example/ws/index.php/service/ws/ws_id/142")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs","2")
                .setBodyParameter("data_close_places","1")
                .setBodyParameter("user_latitude",""+latitude)
                .setBodyParameter("user_longitude",""+longitude)
                .setBodyParameter("like",search)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(Exception e, JsonObject res)
                    {
                        if(e==null)
                        {
                            recomend.print(JSONManager.Companion.places(res, "data_close_places", "makerlist"));
                        }
                    }
                });
    }


    public void getPlacesZone()
    {
        zone.print(new ArrayList<Place>());
        // Here the coordinates are sent as plain numbers rather than encoded, and the text goes as
        // place_like.
        Location current = DataLocation.Companion.getInstance().getMLastLocation();
        String search=       Base64ParseToUrl.ParseBase64(Base64.encodeToString(searchText.getBytes(), Base64.DEFAULT));

        // Uses a different endpoint from the other three queries and needs a current zone;
        // requireNonNull throws if DataLocation has none. It asks for the first page (place_page
        // 0) with tock_id 0 and a timestamp from getActualTime.
        Ion.with(this)
                .load("http://api.service.example/ws/index.php/service/ws/ws_id/10")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs","2")
                .setBodyParameter("user_latitude",""+Objects.requireNonNull(current).getLatitude())
                .setBodyParameter("user_longitude",""+current.getLongitude())

                .setBodyParameter("data_placetockall","1")
                .setBodyParameter("place_like",search)
                .setBodyParameter("company_id",Objects.requireNonNull(DataLocation.Companion.getInstance().getZone()).company_id)
                .setBodyParameter("place_page","0")
                .setBodyParameter("tock_id","0")
                .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>()
                {
                    @Override
                    public void onCompleted(Exception e, JsonObject result)
                    {
                        // Unlike the other queries, the reply must also pass stateResult, and
                        // places are read from the whisperlist array.
                        if(e==null && JSONManager.Companion.stateResult(result))
                        {
                            zone.print(JSONManager.Companion.places(result, "data_placetockall", "whisperlist"));
                        }
                    }
                });
    }




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2131492910);


        Bundle extras = getIntent().getExtras();
        if(extras!=null )
        {
            type = extras.getInt("type");
        }


        // svSearch comes from the app's R class, while R.id.container below resolves through the
        // imported design-support R class.
        search = (SearchView) findViewById(com.renriza.R.id.svSearch);

        search.setOnQueryTextListener(this);

        // Closing the search view leaves the screen; returning false lets the SearchView still run
        // its own close handling.
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                finish();
                return false;
            }
        });
        // Expands the search field at once, then clears focus so the field starts without input
        // focus.
        search.setIconified(false);

        search.clearFocus();

        // Create the adapter that will return a fragment for each section
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());


        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // The pager's single page creates the fragment that calls init on the holder for type.
        mViewPager.setAdapter(mSectionsPagerAdapter);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(2131558425, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == com.renriza.R.id.action_settings) {
            // The settings item is consumed with no action; every other item goes to the default
            // handler.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Ion.with(this) groups requests under this activity, so cancelAll(this) cancels the
        // previous query's pending request before the new one starts.
        this.searchText = query;
        Ion.getDefault(this).cancelAll(this);

        search();
        // Returning false leaves the default submit handling to the SearchView.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke, including one that clears the field to an empty string, sends a full
        // request.
        this.searchText = newText;
        Ion.getDefault(this).cancelAll(this);

        search();
        return false;
    }


    public void search()
    {
                // Only types 1 to 4 start a request; any other value does nothing.
                switch (type)
                {
                    case 1:
                        getPeople();
                        break;
                    case 2:
                        getPlaces();
                        break;
                    case 3:
                        getPlacesRecomend();
                        break;
                    case 4:
                        getPlacesZone();
                        break;
                }

    }



    public class peopleSearch
    {
        RecyclerView rv;
        boolean isInit;
        public void init(RecyclerView rv)
        {
            // Called from PlaceholderFragment.onCreateView; isInit records that rv has been set.
            this.rv=rv;
            this.isInit=true;
        }

        /**
         * Builds a new layout manager and a new UsersAdapter on every call, so each result list
         * fully replaces the previous one.
         */
        public void print(ArrayList<User> list)
        {
            LinearLayoutManager llm = new LinearLayoutManager(FindSearchActivity.this);
            this.rv.setHasFixedSize(true);
            this.rv.setLayoutManager(llm);
            UsersAdapter adapter=new UsersAdapter(list, FindSearchActivity.this,false);
            this.rv.setAdapter(adapter);
        }

    }

    public class placeSearch
    {
        RecyclerView rv;
        boolean isInit;
        public void init(RecyclerView rv)
        {
            this.rv=rv;
            this.isInit=true;
        }

        /**
         * Works like the people holder but with a PlacesAdapter; the places, recommended and zone
         * searches all share this class.
         */
        public void print(ArrayList<Place> list)
        {
            LinearLayoutManager llm = new LinearLayoutManager(FindSearchActivity.this);
            this.rv.setHasFixedSize(true);
            this.rv.setLayoutManager(llm);
            PlacesAdapter adapter=new PlacesAdapter(list,FindSearchActivity.this);
            this.rv.setAdapter(adapter);
        }

    }


    @Override
    public  void onPause()
    {
        super.onPause();
        // Finishing on pause means that any move away from this screen ends the search instead of
        // keeping it to return to.
        this.finish();
    }
    // A placeholder fragment containing a simple view.
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number is stored in the arguments, but onCreateView picks the holder
            // from the activity's type.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(2131492999, container, false);

            // Casts the host to FindSearchActivity, so this fragment works only inside it, and
            // passes the list view, found by the id from com.yarolegovich.mp.R, to the holder
            // matching type.
            FindSearchActivity father = ((FindSearchActivity)getActivity());
            switch (father.type)
            {
                case 1:
                    father.people.init((RecyclerView)rootView.findViewById(com.yarolegovich.mp.R.id.list));
                    break;
                case 2:
                    father.places.init((RecyclerView)rootView.findViewById(com.yarolegovich.mp.R.id.list));
                    break;
                case 3:
                    father.recomend.init((RecyclerView)rootView.findViewById(com.yarolegovich.mp.R.id.list));
                    break;
                case 4:
                    father.zone.init((RecyclerView)rootView.findViewById(com.yarolegovich.mp.R.id.list));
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

        /**
         * Position 0 becomes section 1; since getCount returns 1, that is the only page.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 1 page.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Only position 0 has a title; any other position gets null.
            switch (position) {
                case 0:
                    return "SECTION 1";
            }
            return null;
        }
    }

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    /**
     * The adapter that will provide fragments for each of the sections.
     * We use a {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
}
