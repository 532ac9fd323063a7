/*
 * Draws a flight's route and current position on a Google map. onCreate fills data and the header
 * texts from the extras and then asks the map fragment for its map. onMapReady stores map, centres
 * the camera on the device's last known location and only then calls loadtrack. loadtrack's
 * callback parses the reply into flightTrack and calls print, which clears the map, draws the
 * plane marker, the two end points and a dashed geodesic line, and fits the camera around them.
 * The order matters: print needs map and flightTrack, and both are only ready at the end of this
 * chain.
 */
package com.renriza.flighttacker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.decoder.JSONManagerFlightTracker;
import com.renriza.model.FidsData;
import com.renriza.model.FlightTrack;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

import java.util.Arrays;
import java.util.List;

public class FlightTrackActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback  {

    TextView route;
    TextView flight;
    TextView tracker;
    /**
     * Created up front so that, without extras, every field stays null instead of data itself
     * being null.
     */
    FidsData data = new FidsData();
    GoogleMap map;
    /**
     * Replaced by each parsed reply; print reads only this field.
     */
    FlightTrack flightTrack = new FlightTrack();


    public void loadtrack(){

        Ion.with(this)
                .load("https://flights.example/ws/index.php/service/ws/ws_id/204")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_flight_track", "1")
                .setBodyParameter("flight_id", data.id)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Any exception thrown while parsing the reply or drawing it in print is
                        // caught here and shown as a toast, so a bad track never reaches the map
                        // half drawn.
                        try{
                            flightTrack = JSONManagerFlightTracker.FlightTrack(result);
                            print();
                        }catch (Exception m) {
                            Alert.INSTANCE.toast(getString(2131755221));

                        }


                    }

                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(2131492913);

        Bundle extras = getIntent().getExtras();
        route = findViewById(R.id.route);

        flight = findViewById(R.id.flight);
        tracker = findViewById(R.id.tracker);

        if (extras != null) {


            data.id  =extras.getString("id");
            data.code  =extras.getString("code");
            data.type  =extras.getString("type");
            data.flightId  =extras.getString("flightId");
            data.airlineName  =extras.getString("airlineName");
            data.airlineCode  =extras.getString("airlineCode");
            data.airlineLogoUrlPng  =extras.getString("airlineLogoUrlPng");
            data.flight  =extras.getString("flight");
            data.remarksCode  =extras.getString("remarksCode");
            data.airportCode  =extras.getString("airportCode");
            data.city  =extras.getString("city");
            data.gate  =extras.getString("gate");
            data.currentGateTime  =extras.getString("currentGateTime");
            data.operatingAirlineCode  =extras.getString("operatingAirlineCode");
            data.destinationAirportCode  =extras.getString("destinationAirportCode");


            // For "arrivals" only airportCode is shown; any other type shows code and destination
            // joined by an arrow.
            route.setText((data.type.equals("arrivals"))? data.airportCode : data.code +" → "+ data.destinationAirportCode);
            flight.setText(data.flight);
            // Shows the raw remarks code, not the mapped status text, with the gate time on the
            // line below.
            tracker.setText(data.remarksCode+"\n"+data.currentGateTime);

        }

        findViewById(R.id.image_back).setOnClickListener(this);



        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, which is the only place that starts loading
        // the track.
        mapFragment.getMapAsync(this);
    }

    public   void print(){

        // Clearing first means a repeated call replaces the old markers and line instead of
        // stacking new ones on top.
        map.clear();


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so the view can be measured and drawn off-screen into a bitmap
        // for a marker icon.
        View markerView = inflater.inflate(2131492957, null);
        ImageView imageView = markerView.findViewById(R.id.img_id);
        imageView.setImageResource(2131231181);
        // Layout params are in pixels, so the plane icon is 66 by 72 pixels on every screen
        // density.
        imageView.getLayoutParams().height = 72;
        imageView.getLayoutParams().width = 66;
        imageView.requestLayout();

        Bitmap markerBitmap  = this.createDrawableFromView(this,markerView);

        LatLng[] locations = new LatLng[3];

        /* locations [0] and locations [2] are the ends of the route
        *  * locations [1] is the plane's current position
        * */


        locations[(data.type.equals("arrivals"))? 0 : 2] = new LatLng(Double.parseDouble(flightTrack.origin_airport_latitude),Double.parseDouble(flightTrack.origin_airport_longitude));
        // Together with the line above, "arrivals" puts the origin in slot 0 and the destination
        // in slot 2, and any other type swaps them. A missing or non-numeric coordinate makes
        // parseDouble throw, and loadtrack's callback catches that.
        locations[(data.type.equals("arrivals"))? 2 : 0] = new LatLng(Double.parseDouble(flightTrack.destination_airport_latitude),Double.parseDouble(flightTrack.destination_airport_longitude));


        // Only the latitude is checked; an empty or null value means no live position.
        if(flightTrack.position_latitude != null && !flightTrack.position_latitude.equals("")){
            locations[1] = new LatLng(Double.parseDouble(flightTrack.position_latitude),Double.parseDouble(flightTrack.position_longitude));

        }else{
            // Without a position the plane sits on slot 0, and the bearing below runs from slot 0
            // to slot 2.
            locations[1] = locations[0];
        }

        // These Location objects exist only so bearingTo can compute the heading.
        Location prevLocation = new Location("prevLoc");

        prevLocation.setLatitude(locations[1].latitude);
        prevLocation.setLongitude(locations[1].longitude);

        Location newLocation = new Location("newLoc");

        newLocation.setLatitude(locations[2].latitude);
        newLocation.setLongitude(locations[2].longitude);


        // bearingTo returns degrees east of true north, from -180 to 180, so a plane heading due
        // east (90) is drawn rotated 45 degrees.
        map.addMarker(new MarkerOptions()
                .position(locations[1])
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                .rotation(prevLocation.bearingTo(newLocation) - 45.0f));


        LayoutInflater inflaterPoint = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerPointView = inflaterPoint.inflate(2131492957, null);
        ImageView imageViewPoint = markerPointView.findViewById(R.id.img_id);

        // The end-point icon is 32 by 32 pixels; the same bitmap is shared by both end markers.
        imageViewPoint.setImageResource(2131231247);
        imageViewPoint.getLayoutParams().height = 32;
        imageViewPoint.getLayoutParams().width = 32;
        imageViewPoint.requestLayout();

        Bitmap markerPointBitmap  = this.createDrawableFromView(this,markerPointView);



        // flat(true) keeps the dot flat against the map as it rotates, and anchor (0.5, 0.5)
        // centres it on the coordinate.
        map.addMarker(new MarkerOptions()
                .position(locations[0])
                .icon(BitmapDescriptorFactory.fromBitmap(markerPointBitmap)).flat(true).anchor(0.5f, 0.5f));

        map.addMarker(new MarkerOptions()
                .position(locations[2])
                .icon(BitmapDescriptorFactory.fromBitmap(markerPointBitmap)).flat(true).anchor(0.5f, 0.5f));



        // The line passes through all three slots in order, so it bends at the plane's position;
        // its width is 4 pixels.
        PolylineOptions polylineOptions = new PolylineOptions().add(locations)
                .color(Color.parseColor("#23B7C9"))
                .width(4);
        polylineOptions.pattern(PATTERN_POLYGON_BETA);
        // Geodesic draws each segment along the great circle, so long routes curve on the map.
        polylineOptions.geodesic(true);

        // call the method form Map API to draw the line.
        map.addPolyline(polylineOptions);

        // The bounds hold both ends and the plane, and the 100 pixel padding keeps markers off the
        // screen edge.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(locations[0]);
        builder.include(locations[1]);
        builder.include(locations[2]);
        LatLngBounds bounds = builder.build();
        int padding = 100;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.moveCamera(cu);

    }
    private static final PatternItem DOT = new Dot();
    private static final PatternItem DASH = new Dash(20);
    private static final PatternItem GAP = new Gap(20);

    // Create a stroke pattern of a dash followed by a gap.
    private static final List<PatternItem> PATTERN_POLYGON_BETA =
            Arrays.asList(DASH, GAP, DASH, GAP);


    /**
     * The context must be an Activity because of the cast below. The view is measured and laid out
     * against the full display size, then drawn into a bitmap of its measured size.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // ARGB_8888 keeps an alpha channel, so the area around the icon stays transparent on the
        // map.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onSaveInstanceState(Bundle dataBundle) {
        super.onSaveInstanceState(dataBundle);
    }

    public void onLowMemory() {
        super.onLowMemory();

    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map style is loaded from a raw resource before any marker is drawn.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this,2131689472));

        map = googleMap;
        // DataLocation must already hold a last location, because this line reads it without a
        // null check.
        LatLng mLocation = new LatLng( DataLocation.Companion.getInstance().getMLastLocation().getLatitude(), DataLocation.Companion.getInstance().getMLastLocation().getLongitude());

        // Zoom 15 keeps the camera on the user only until print moves it to the route bounds.
        map.moveCamera(CameraUpdateFactory
                .newLatLngZoom(mLocation, 15));
        // Starting the request only here ensures map is set before print runs.
        loadtrack();


    }
}
