/*
 * Searches users as the query is typed. Every text change or submit stores the query, cancels the
 * activity's pending requests and posts the Base64-encoded query with the session parameters to a
 * search service. A successful JSON reply is parsed by JSONManager from its "data_search" section
 * into User objects and shown through a fresh UsersAdapter; a failed call leaves the current list
 * as it was. Closing the search box or pausing the activity finishes it.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.SearchView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.adapters.UsersAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;
import com.renriza.decoder.Base64ParseToUrl;
import com.yarolegovich.mp.R;

import java.util.ArrayList;

public class SearchEngineActivity extends Activity implements SearchView.OnQueryTextListener {
    RecyclerView rv;
    SearchView search;
    String searchText;

    public SearchEngineActivity() {
    }

    public void search() {
        // The query is Base64-encoded with the DEFAULT flag, which breaks long output into lines
        // and ends it with a newline; those line breaks are stripped before ParseBase64 so the
        // value goes out as a single line in the "like" field.
        String url = Base64ParseToUrl.ParseBase64(Base64.encodeToString(searchText.getBytes(), Base64.DEFAULT).replaceAll("\n", ""));
        Ion.with(this).load("http://backend.example/ws/index.php/service/ws/ws_id/52").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2").setBodyParameter("docs", "1").setBodyParameter("data_search", "1").setBodyParameter("page", "1").setBodyParameter("like", "" + url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject json) {
                // Any error leaves the list on screen untouched.
                if (e == null) {
                    SearchEngineActivity.this.print(JSONManager.Companion.users(json, "data_search", "udata"));
                }

            }
        });
    }

    public void print(ArrayList<User> users) {
        // A new layout manager and adapter are built on every result, replacing whatever list was
        // shown before.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        this.rv.setHasFixedSize(true);
        this.rv.setLayoutManager(llm);
        UsersAdapter adapter = new UsersAdapter(users, this, false);
        this.rv.setAdapter(adapter);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492937);
        this.rv = (RecyclerView)this.findViewById(R.id.list);
        this.search = (SearchView)this.findViewById(2131297243);
        this.search.setOnQueryTextListener(this);
        // Closing the search box ends the activity; returning false keeps SearchView's default
        // close handling.
        this.search.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                SearchEngineActivity.this.search.clearFocus();
                SearchEngineActivity.this.finish();
                return false;
            }
        });
        this.search.setIconified(false);
    }

    public boolean onQueryTextSubmit(String text) {
        this.searchText = text;
        // Requests started with this activity as their group are cancelled first, so an earlier,
        // slower query is not left running alongside the new one.
        Ion.getDefault(this).cancelAll(this);
        this.search();
        return false;
    }

    public boolean onQueryTextChange(String text) {
        this.searchText = text;
        Ion.getDefault(this).cancelAll(this);
        this.search();
        return false;
    }

    public void onPause() {
        super.onPause();
        this.finish();
    }
}
