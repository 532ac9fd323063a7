/*
 * Shows one tock, whose id comes either from a deep-link URI or from the launch extras. LoadTock
 * fetches it with a GET request that carries the user id and token, and it parses the "tock"
 * section of the reply into a list. Print binds that list to a TocksAdapter. Each tock posted by
 * someone other than the current user is then reported as viewed through a separate request whose
 * reply is ignored.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.adapters.TocksAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.tock.Tock;
import com.renriza.singletons.DataUser;

import java.util.List;

public class TockActivity extends Activity {
    String tock_id;
    RecyclerView rv;
    TocksAdapter adapter;
    private List<Tock> ListTocks;
    /**
     * The screen the user came from, taken from the extras; only the value "activities" makes an
     * empty result show the no-tock message.
     */
    private String userFrom = "";

    public TockActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492943);
        Bundle extras = this.getIntent().getExtras();
        Uri data = this.getIntent().getData();
        if (data != null) {
            String[] dataUrl = data.toString().split("\\?");
            this.tock_id = dataUrl[dataUrl.length - 1];
            this.LoadTock();
        } else if (extras != null) {
            this.tock_id = extras.getString("tock_id");
            if (extras.containsKey("userFrom")) {
                this.userFrom = extras.getString("userFrom");
            }

            this.LoadTock();
        }

    }

    public void LoadTock() {
        // A missing id is sent as the literal text "null" in the path.
        String url = "https://backend.example/ws/index.php/service/ws/ws_id/105/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() + "/vrs/2/tock_id/" + (this.tock_id == null ? "null" : this.tock_id) + "/data_tock/1";
        Log.e("URL_TOCK_ACTIVITY", "tock_id " + this.tock_id);
        Ion.with(this).load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject json) {
                if (e == null) {
                    // Only a reply that JSONManager reports as successful hides the view and
                    // prints the list; otherwise the screen stays as it was.
                    if (JSONManager.Companion.stateResult(json)) {
                        TockActivity.this.findViewById(2131296904).setVisibility(View.GONE);
                        TockActivity.this.ListTocks = JSONManager.Companion.tocks(json, false, "tock");
                        TockActivity.this.Print();
                    }
                }

            }
        });
    }

    public void Print() {
        if (this.ListTocks.size() > 0) {
            this.rv = (RecyclerView)this.findViewById(R.id.list_tocks);
            this.rv.setHasFixedSize(false);
            this.rv.setLayoutManager(new LinearLayoutManager(this));
            this.adapter = new TocksAdapter(this, this.ListTocks);
            this.adapter.show_loader_page = false;
            this.rv.setAdapter(this.adapter);

            // Every tock in the list triggers its own view report, one request each.
            for (int i = 0; i < this.ListTocks.size(); ++i) {
                this.ServiceViewTock((this.ListTocks.get(i)).tock_id, (this.ListTocks.get(i)).tock_user_id);
            }
        } else {
            if (this.userFrom.equals("activities")) {
                this.findViewById(R.id.error_no_tock).setVisibility(View.VISIBLE);
            }
        }

    }

    public void ServiceViewTock(String tock_id, String tock_user_id) {
        // Null ids and tocks owned by the current user are skipped, so a user's own views are not
        // reported.
        if (tock_id != null && tock_user_id != null && !tock_user_id.equals(DataUser.Companion.getInstance().getUserId())) {
            Ion.with(this).load("https://backend.example/ws/index.php/service/ws/ws_id/11").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("wid", tock_id).setBodyParameter("tst", StringExtensionsKt.getActualTime("")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                public void onCompleted(Exception e, JsonObject json) {
                }
            });
        }

    }
}
