package com.renriza.flighttacker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.costumview.FidsPrint;
import com.renriza.decoder.JSONManagerFlightTracker;
import com.renriza.singletons.DataUser;

/**
 * One airport's flight board, opened from the airport company's profile with its company_id,
 * company_name and company_cover_url. Three pages, each a FidsPrint list: arrivals, departures and
 * the flights the user follows. A tapped flight opens FlightStatusActivity through FidsAdapter;
 * the search button opens SearchInAirportActivity for the same company.
 */
public class AirportActivity extends Activity implements View.OnClickListener {

    /**
     * Page order. FidsPrint and JSONManagerFlightTracker read true as arrivals, false as
     * departures and null as the followed flights.
     */
    static final Boolean[] PAGES = {true, false, null};
    static final int[] TABS = {R.id.arrivals, R.id.departures, R.id.my_flights};

    String company_id;
    String company_name;
    String company_cover_url;
    FidsPrint[] prints = new FidsPrint[PAGES.length];
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_airport);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            company_id = extras.getString("company_id");
            company_name = extras.getString("company_name");
            company_cover_url = extras.getString("company_cover_url");
        }

        ((TextView) findViewById(R.id.airport_name)).setText(company_name);
        if (company_cover_url != null && !company_cover_url.equals("")) {
            Ion.with(this)
                    .load(company_cover_url)
                    .withBitmap()
                    .smartSize(true)
                    .intoImageView((ImageView) findViewById(R.id.airport_cover));
        }

        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.search_flight).setOnClickListener(this);
        for (int tab : TABS) {
            findViewById(tab).setOnClickListener(this);
        }

        pager = findViewById(R.id.airport_pager);
        LayoutInflater inflater = getLayoutInflater();
        final View[] pages = new View[PAGES.length];
        for (int i = 0; i < PAGES.length; i++) {
            final int page = i;
            pages[i] = inflater.inflate(R.layout.page_fids, pager, false);
            prints[i] = new FidsPrint(this, true, PAGES[i]);
            // Later pages are fetched by FidsPrint on scroll once it has the company.
            prints[i].company_id = company_id;
            prints[i].init(pages[i]);
            // FidsPrint's own refresh only rewinds its page counter, so a pull also reloads the
            // first page, whose answer stops the spinner.
            prints[i].swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    prints[page].Refresh();
                    loadFirstPage(page);
                }
            });
            loadFirstPage(i);
        }

        pager.setOffscreenPageLimit(PAGES.length - 1);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(0);
    }

    /**
     * Page 1 of one list, the same request FidsPrint sends for the pages after it. The answer
     * replaces the page's list.
     */
    public void loadFirstPage(final int page) {
        final FidsPrint print = prints[page];
        if (company_id == null) {
            print.swipeRefresh.setRefreshing(false);
            return;
        }
        Ion.with(this)
                .load("https://flights.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("page", "1")
                .setBodyParameter((PAGES[page] == null) ? "data_my_flight" : (PAGES[page]) ? "data_flight_arrival" : "data_flight_departure", "1")
                .setBodyParameter("company_id", company_id)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        print.swipeRefresh.setRefreshing(false);
                        if (e == null) {
                            // The adapter puts a null placeholder into an empty list, so the list
                            // is emptied before the new flights go in.
                            print.List.clear();
                            print.List.addAll(JSONManagerFlightTracker.Flights(result, PAGES[page]));
                            print.adapter.Refresh(print.List);
                        }
                    }
                });
    }

    /**
     * Marks the tab of the shown page the way the company card's flight tabs do.
     */
    void selectTab(int position) {
        for (int i = 0; i < TABS.length; i++) {
            View tab = findViewById(TABS[i]);
            if (i == position) {
                tab.setBackgroundResource(R.drawable.selected_borders);
            } else {
                tab.setBackgroundColor(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            case R.id.search_flight:
                Intent intent = new Intent(this, SearchInAirportActivity.class);
                intent.putExtra("company_id", company_id);
                startActivity(intent);
                break;
            case R.id.arrivals:
                pager.setCurrentItem(0);
                break;
            case R.id.departures:
                pager.setCurrentItem(1);
                break;
            case R.id.my_flights:
                pager.setCurrentItem(2);
                break;
        }
    }
}
