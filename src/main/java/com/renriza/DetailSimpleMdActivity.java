/*
 * Shows a branch's detail screen from intent extras and decides where the go button sends the
 * user. onCreate reads the extras into fields and calls setupinfo only when extras exist.
 * setupinfo fills the views and binds a click listener that reads those same fields when tapped.
 * Depending on the type, origin screen and the zone held in DataLocation, a tap may store the
 * place in shared preferences and then open UnityPlayerActivity, start walking navigation, or open
 * a driving route. The user id and token come from DataUser, and the route start comes from
 * DataManagerServiceBoot or DataManager.
 */
package com.renriza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.model.DataManager;
import com.renriza.model.DataManagerServiceBoot;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.unity.UnityPlayerActivity;

public class DetailSimpleMdActivity extends Activity {

    /**
     * Stays false unless the extras carry fromMainActivity=true. The AR and walking-navigation
     * branch of the go button needs it to be true.
     */
    private boolean isFromMainActivity = false;
    private View go_place;
    private String addressBranche,nameBranche, coverBranche,photoBranche;
    private String lat,lon,placeCategoryName;
    private String lid;
    private String lname;
    private String fid_l;
    private String ltype;
    private String buid;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Entry animation; onPause sets the matching exit animation.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
        setContentView(R.layout.activity_detail_simple_md);

        restoreActionBar();

        Bundle extras = getIntent().getExtras();
        if (extras != null){
            nameBranche= (String) extras.get("nameBranche");
            addressBranche= (String) extras.get("addressBranche");
            photoBranche= (String) extras.get("photoBranche");
            coverBranche= (String) extras.get("coverBranche");
            placeCategoryName= extras.getString("place_category_name","");
            lid = extras.getString("lid","");
            // Joins the two extras with two spaces, so Pname "Mall" and lname "Level 2" give "Mall
            // Level 2". If both are missing the label is just the two spaces.
            lname = extras.getString("Pname","") + "  " + extras.getString("lname","");
            // fid_l falls back to "1", and buid falls back to the four-letter text "null" rather
            // than a null reference.
            fid_l = extras.getString("fid_l","1");
            ltype = extras.getString("ltype","");
            buid = extras.getString("buid","null");
            lat= (String) extras.get("lat");
            lon= (String) extras.get("lon");

            isFromMainActivity = extras.getBoolean("fromMainActivity",false);
            // Runs only when extras exist; without them the views keep their layout defaults and
            // the go button gets no listener.
            setupinfo();
        }

    }

    @Override
    protected void onPause(){
        // Set before super.onPause so the exit slide applies when the screen leaves.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_left);
        super.onPause();
    }

    private void setupinfo() {
        TextView title = findViewById(R.id.title_document_scroll);
        title.setText(nameBranche);

        // Images hosted by the app itself are loaded over plain http
        if (photoBranche.contains("tockall")) {
            Ion.with(this)
                    .load(photoBranche.replace("https", "http"))
                    .withBitmap()
                    .smartSize(true)
                    .intoImageView((ImageView) findViewById(R.id.im_coma));
            Ion.with(this)
                    .load(coverBranche.replace("https", "http"))
                    .withBitmap()
                    .smartSize(true)
                    .intoImageView((ImageView) findViewById(R.id.im_cover));
            TextView about = findViewById(R.id.about);
            // The about text follows the same branch as the image loading.
            about.setText(getString(R.string.about_stockall));
        } else {

            Ion.with(this)
                    .load(photoBranche)
                    .withBitmap()
                    .smartSize(true)
                    .intoImageView((ImageView) findViewById(R.id.im_coma));
            Ion.with(this)
                    .load(coverBranche)
                    .withBitmap()
                    .smartSize(true)
                    .intoImageView((ImageView) findViewById(R.id.im_cover));
            // Images from other hosts load unchanged and get the company about text.
            TextView about = findViewById(R.id.about);
            about.setText(getString(R.string.about_company));
        }

        TextView place = findViewById(R.id.place);
        place.setText(lname);

        TextView info = findViewById(R.id.info);
        info.setText(addressBranche);

        TextView description = findViewById(R.id.description);
        description.setText(placeCategoryName);

        go_place = findViewById(R.id.go_place);
        // The listener reads lid, ltype, lat and lon at tap time, so it uses the values stored by
        // onCreate.
        go_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ltype is "" when the extra is absent or empty. In that case the coordinates,
                // buid and name go into the place_report preferences, and commit writes them
                // synchronously before any navigation starts.
                if (ltype.equals("")){
                    SharedPreferences settings;
                    SharedPreferences.Editor editor;
                    settings = getSharedPreferences("place_report", MODE_PRIVATE);
                    editor = settings.edit();
                    editor.putString("lat", lat);
                    editor.putString("lon", lon);

                    editor.putString("gpid", buid);
                    editor.putString("gpnm", nameBranche);

                    editor.commit();
                }


                // Takes the AR/walking path only for launches from the main activity that have
                // either a lid other than "" and "null", or a current zone. Everything else gets
                // the driving route below.
                if(((!lid.equals("null") && !lid.equals("") && lid!=null ) || DataLocation.Companion.getInstance().getZone()!=null) && isFromMainActivity ) {
                // AR opens only when a zone exists and its company_augmented_reallity is "1" or
                // "3"; any other value, such as "2", falls to walking navigation.
                if(DataLocation.Companion.getInstance().getZone()!=null && (DataLocation.Companion.getInstance().getZone().company_augmented_reallity.equals("1") || DataLocation.Companion.getInstance().getZone().company_augmented_reallity.equals("3"))) {
                        Intent i = new Intent(v.getContext(), UnityPlayerActivity.class);
                        if(DataLocation.Companion.getInstance().getZone()!=null) {
                            i.putExtra("company_name", DataLocation.Companion.getInstance().getZone().company_name);
                            i.putExtra("company_logo_url", DataLocation.Companion.getInstance().getZone().company_logo_url);
                        }
                        i.putExtra("first_place_id", DataLocation.Companion.getInstance().getFirstIdPlace());
                        i.putExtra("place_id", lid);
                        i.putExtra("uid", DataUser.Companion.getInstance().getUserId());
                        i.putExtra("token", DataUser.Companion.getInstance().getToken());
                        // company_id is added only when DataManager reports an active zone.
                        if(DataManager.getInstance().getZona().getIszona()) {
                            i.putExtra("company_id", DataManager.getInstance().getZona().getGsid());
                        }

                        i.putExtra("lid", lid);
                        i.putExtra("fid_l", fid_l);

                        v.getContext().startActivity(i);

                        // Closing this screen means backing out of the AR view skips it.
                        finish();

                }else {


                // With lat "19.4" and lon "-99.1" this builds
                // "google.navigation:q=19.4,-99.1&mode=w", a walking navigation request.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat+","+lon + "&mode=w");
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // If no installed app in that package handles the intent, the tap does nothing.
                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                    v.getContext().startActivity(mapIntent);
                }
                }
                }else{
                    Intent intent=null;
                    // The route starts from DataManagerServiceBoot's location when it has one,
                    // otherwise from DataManager's stored lat and lon.
                    if(DataManagerServiceBoot.getInstance().getLocation() != null) {
                        intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?" + "saddr=" + DataManagerServiceBoot.getInstance().getLocation().getLatitude() + "," + DataManagerServiceBoot.getInstance().getLocation().getLongitude() + "&daddr=" + lat + "," + lon + "&mode=driving"));
                    }else{
                        intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?" + "saddr=" + DataManager.getInstance().lat + "," + DataManager.getInstance().lon + "&daddr=" + lat + "," + lon + "&mode=driving"));
                    }
                    v.getContext().startActivity(intent);
                }

            }
        });
    }

    /**
     * Gives the toolbar a back arrow that finishes the activity and inflates the detail menu. It
     * does nothing if the layout has no toolbar.
     */
    public void restoreActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (toolbar !=null){
            toolbar.setNavigationIcon(com.renriza.R.drawable.ic_back_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            toolbar.inflateMenu(R.menu.detailmd_menu);
        }


    }

}
