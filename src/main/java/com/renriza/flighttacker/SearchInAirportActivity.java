/*
 * Searches flights for one company as the user types. Each text change or submit cancels the
 * requests this activity still has running, stores the query and calls search, which posts it
 * Base64-encoded along with company_id. The callback rebuilds List from the two lists parsed out
 * of the reply, and print attaches a new adapter over it. Closing the search box or pausing the
 * activity finishes the screen.
 */
package com.renriza.flighttacker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.adapters.FidsAdapter;
import com.renriza.decoder.JSONManagerFlightTracker;
import com.renriza.model.FidsData;
import com.renriza.singletons.DataUser;
import com.renriza.decoder.Base64ParseToUrl;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

public class SearchInAirportActivity extends Activity implements  SearchView.OnQueryTextListener   {

    /**
     * Shared by the network callback and the adapter, and cleared and refilled on every successful
     * reply.
     */
    public ArrayList<FidsData> List = new ArrayList<>();
    public RecyclerView rv;
    public LinearLayoutManager llm;

    SearchView search;
    String company_id;
    String searchText = "";
    public  FidsAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492938);
        search = findViewById(R.id.search);


        search = findViewById(R.id.search);
        search.setOnQueryTextListener(this);
        search.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                SearchInAirportActivity.this.search.clearFocus();
                SearchInAirportActivity.this.finish();
                return false;
            }
        });

        // Expanding the SearchView right away lets the user type without tapping the icon first.
        search.setIconified(false);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Without extras company_id stays null and is still sent with every search.
            company_id  =extras.getString("company_id");
        }
    }

    public void search() {


        // getBytes uses the platform's default charset, so the encoded query depends on it.
        byte[] dataEncode = searchText.getBytes();
        String based64  =  Base64.encodeToString(dataEncode, Base64.DEFAULT);
        // Base64.DEFAULT breaks its output into lines of 76 characters, and these line breaks are
        // removed before the value goes into a form field.
        based64 = based64.replaceAll("\n", "");
        based64 = Base64ParseToUrl.ParseBase64(based64);

        Ion.with(this)
                .load("https://flights.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_flight_arrival", "1")
                .setBodyParameter("data_flight_departure", "1")
                .setBodyParameter("company_id", company_id)
                .setBodyParameter("like", based64)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Each successful response replaces the list. Items from the false call come before
                        // those from the true call.
                        if (e != null) {
                            // On any failure the list on screen stays as it was.
                            return;
                        }
                        List.clear();
                        ArrayList<FidsData> ListA = JSONManagerFlightTracker.Flights(result,false);
                        ArrayList<FidsData> ListD = JSONManagerFlightTracker.Flights(result,true);
                        List.addAll(ListA);
                        List.addAll(ListD);
                        print();

                    }

                });




    }


    /**
     * Each reply builds a new layout manager and adapter instead of notifying the existing
     * adapter.
     */
    public   void print(){
        rv=findViewById(R.id.list);
        rv.setHasFixedSize(false);
        llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        adapter = new FidsAdapter(List,this);
        rv.setAdapter(adapter);

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Cancels every request Ion has open for this activity, so older queries still in flight
        // are dropped before the new one starts.
        Ion.getDefault(this).cancelAll(this);

        // A submitted query loses all spaces, so "AB 12" is sent as "AB12", while a typed change
        // is sent as it stands.
        searchText = s.replace(" ","");

        search();

        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        Ion.getDefault(this).cancelAll(this);

        searchText  = s;

        search();
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Finishing on pause means this screen never survives going to the background.
        finish();
    }
}
