/*
 * Shows one flight's status from the intent extras, lets the user follow or unfollow that flight
 * on the server, and opens the tracking screen. onCreate copies the extras into the data field,
 * and onClick later reads that field both for the follow request and for the intent sent to
 * FlightTrackActivity. Follow state is kept in the shared JSONManagerFlightTracker.MyFlights
 * collection, keyed by the flight field, and the notification icon is tinted green while the
 * collection holds the flight. A successful follow also schedules a wake-up alarm for
 * ReceiveAlarmFlight five minutes before the gate time. onClick depends on data, which is built
 * only when extras were present.
 */
package com.renriza.flighttacker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.broadcast.ReceiveAlarmFlight;
import com.renriza.decoder.JSONManagerFlightTracker;
import com.renriza.model.ConstantsFlightTracker;
import com.renriza.model.FidsData;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;
import com.renriza.utils.FilterImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FlightStatusActivity extends Activity implements  View.OnClickListener  {


    TextView flight;
    TextView name_city;
    TextView route;
    TextView status;
    TextView time;
    TextView gate;
    TextView go_to_path;
    ImageView image_back;
    ImageView notification;
    /**
     * Stays null unless the launching intent carried extras, and every onClick branch except back
     * reads it.
     */
    FidsData data;
    TextView go_to_tracker;
    ImageView background;
    /**
     * Filled from getBoolean, which gives false when the key is missing; it chooses the background
     * city and is forwarded to the alarm intent.
     */
    Boolean isArrivals;

    /**
     * Only used to pick one of the fallback cover drawables when the city image cannot be loaded.
     */
    Random rand = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain every view looked up below, because findViewById returns null
        // for a missing id and the listener calls that follow would then throw.
        setContentView(2131492912);
        flight = findViewById(R.id.flight);
        name_city = findViewById(R.id.name_city);
        route = findViewById(R.id.route);
        status = findViewById(R.id.status);
        time = findViewById(R.id.time);
        gate = findViewById(R.id.gate);
        go_to_path = findViewById(R.id.go_to_path);
        image_back = findViewById(R.id.image_back);
        notification = findViewById(R.id.notification);
        go_to_tracker = findViewById(R.id.go_to_tracker);
        background = findViewById(R.id.background);

        image_back.setOnClickListener(this);
        notification.setOnClickListener(this);
        go_to_path.setOnClickListener(this);
        go_to_tracker.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            data = new FidsData();

            // Each key matches one written by the alarm and tracker intents further down, so this
            // screen can be rebuilt from either; a missing key leaves that field null.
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
            data.currentDate  =extras.getString("currentDate");
            data.currentGateTime  =extras.getString("currentGateTime");
            data.operatingAirlineCode  =extras.getString("operatingAirlineCode");
            data.destinationAirportCode  =extras.getString("destinationAirportCode");


            // A flight that is already followed starts green; otherwise the icon keeps the tint
            // set by the layout.
            if(JSONManagerFlightTracker.MyFlights.contains(data.flight)){
                notification.setColorFilter(Color.parseColor("#7ed321"));
            }

            isArrivals=  extras.getBoolean("isArrivals");
            flight.setText(data.flight);
            name_city.setText(data.city);
            // data.type must be non-null here. For "arrivals" the route runs from airportCode, and
            // for any other type it runs from code; with code "A" and destination "B" it reads "A
            // → B".
            route.setText((data.type.equals("arrivals"))? data.airportCode +" → "+ data.destinationAirportCode : data.code +" → "+ data.destinationAirportCode);
            // remarksCode is the key into both ConstantsFlightTracker maps, so the status text and
            // its colour must be registered under the same codes.
            status.setText(ConstantsFlightTracker.textStatus.get(data.remarksCode));
            status.setTextColor(ConstantsFlightTracker.colorStatus.get(data.remarksCode));
            time.setText(data.currentGateTime);
            gate.setText(getString(2131755179) +" "+data.gate);


            String baseUrlImageCity = "https://flights.example/ws/images/city/";
            // Arrivals show the image for airportCode and everything else shows the destination's
            // image; the null check covers a Boolean that was never assigned.
            String airportCode = (isArrivals != null && isArrivals) ?  data.airportCode :  data.destinationAirportCode;

            String urlImageCity =  baseUrlImageCity +  airportCode + ".jpg";
            // nextInt(13) returns 0 to 12, so index runs from 1 to 13 inclusive.
            int index = 1 + rand.nextInt( 13);
            // If the city URL fails, Ion shows the drawable FilterImage resolves for the name
            // built from index; for example, index 7 gives "portadas_vuelos_7". smartSize(false)
            // asks Ion not to downscale the bitmap for the view.
            Ion.with(this)
                    .load(urlImageCity)
                    .withBitmap()
                    .smartSize(false)
                    .error(FilterImage.getResourseDrawable("portadas_vuelos_" + index))
                    .intoImageView(background);


        }

    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.notification:
                // The server is told "0" to unfollow an already followed flight and "1" to follow.
                // The value is fixed when the request starts; the callback acts on that same value.
                final String type = (JSONManagerFlightTracker.MyFlights.contains(data.flight)) ? "0" : "1";
                // Posts the user's service parameters together with the follow type and the
                // flight's id, not its flight number.
                Ion.with(this)
                        .load("https://flights.example/ws/index.php/service/ws/ws_id/56")
                        .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                        .setBodyParameter("vrs", "2")
                        .setBodyParameter("type", type)
                        .setBodyParameter("flight_id", data.id)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {


                                // Success depends only on e being null; the JSON body is never
                                // read. Local state and the icon change only after the server call
                                // returns without an error.
                                if(e==null){
                                    if ("0".equals(type)){
                                        notification.setColorFilter(Color.parseColor("#ffffff"));
                                        // Unfollowing resets the tint to white and drops the
                                        // flight from the shared set, but it cancels no alarm
                                        // scheduled earlier.
                                        JSONManagerFlightTracker.MyFlights.remove(data.flight);
                                    }
                                    else{
                                        JSONManagerFlightTracker.MyFlights.add(data.flight);
                                        notification.setColorFilter(Color.parseColor("#7ed321"));

                                        // init AlarmManager
                                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                        Intent intent = new Intent(FlightStatusActivity.this, ReceiveAlarmFlight.class);
                                        // The receiver is told this alarm is not a one-time alarm,
                                        // and the rest of the flight data follows so it can
                                        // rebuild the same screen.
                                        intent.putExtra("onetime", Boolean.FALSE);

                                        intent.putExtra("id",data.id);
                                        intent.putExtra("code",data.code);
                                        intent.putExtra("type",data.type);
                                        intent.putExtra("isArrivals",isArrivals);
                                        intent.putExtra("flightId",data.flightId);
                                        intent.putExtra("airlineName",data.airlineName);
                                        intent.putExtra("airlineCode",data.airlineCode);
                                        intent.putExtra("airlineLogoUrlPng",data.airlineLogoUrlPng);
                                        intent.putExtra("flight",data.flight);
                                        intent.putExtra("remarksCode",data.remarksCode);
                                        intent.putExtra("airportCode",data.airportCode);
                                        intent.putExtra("city",data.city);
                                        intent.putExtra("gate",data.gate);
                                        intent.putExtra("currentDate",data.currentDate);
                                        intent.putExtra("currentGateTime",data.currentGateTime);
                                        intent.putExtra("operatingAirlineCode",data.operatingAirlineCode);
                                        intent.putExtra("destinationAirportCode",data.destinationAirportCode);
                                        // A notification title taken from a string resource
                                        // travels with the flight data.
                                        intent.putExtra("title",getString(2131755770));
                                        // Extras are not part of PendingIntent matching, so each
                                        // followed flight gets its own request code, and
                                        // FLAG_UPDATE_CURRENT puts these extras in the
                                        // PendingIntent; setting the same flight again replaces
                                        // its earlier alarm.
                                        PendingIntent alarmIntent = PendingIntent.getBroadcast(FlightStatusActivity.this, java.util.Objects.hashCode(data.flight), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                        // The date and the gate time must together match the
                                        // pattern below, for example a date in MM/dd/yyyy form
                                        // followed by "02:30 PM".
                                        String sDate = data.currentDate+" "+data.currentGateTime;

                                        // Parsing uses the device's default time zone and an
                                        // English locale, which decides the AM/PM text accepted.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa", Locale.US);
                                        // Stays null when parsing fails, and that null is what
                                        // skips the alarm below.
                                        Date date = null;

                                        try {
                                            date = simpleDateFormat.parse(sDate);


                                        } catch (ParseException eD) {
                                            // A parse failure is only logged; the follow still
                                            // counts as successful and is saved.
                                            eD.printStackTrace();
                                        }

                                        Calendar calendar = Calendar.getInstance();

                                        // only schedule the reminder when the flight time could be read
                                        if (date != null) {
                                            calendar.setTime(date);
                                            // 5 * 60 * 1000 is 300000 ms, so a gate time of 02:30
                                            // PM fires the broadcast at 02:25 PM. A time already
                                            // in the past fires at once, and on newer API levels
                                            // set() may deliver the alarm late.
                                            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() - 5 * 60 * 1000, alarmIntent);
                                            Log.d("alarma", calendar.getTime().toString());
                                        }

                                    }


                                    // Runs after either branch, so the follow set is persisted
                                    // only after a successful server reply.
                                    JSONManagerFlightTracker.saveMyFlights();
                                }
                                else{
                                    // A network or server error leaves the icon and MyFlights
                                    // unchanged and only shows a toast.
                                    Alert.INSTANCE.toast(getString(2131755168));

                                }


                            }

                        });
                break;
            case R.id.image_back:
                onBackPressed();
                break;

            case R.id.go_to_tracker:

                // Forwards the same keys that onCreate reads except isArrivals; the tracking
                // screen works out direction from type alone.
                Intent intent = new Intent(FlightStatusActivity.this, FlightTrackActivity.class);
                intent.putExtra("id",data.id);
                intent.putExtra("code",data.code);
                intent.putExtra("type",data.type);
                intent.putExtra("flightId",data.flightId);
                intent.putExtra("airlineName",data.airlineName);
                intent.putExtra("airlineCode",data.airlineCode);
                intent.putExtra("airlineLogoUrlPng",data.airlineLogoUrlPng);
                intent.putExtra("flight",data.flight);
                intent.putExtra("remarksCode",data.remarksCode);
                intent.putExtra("airportCode",data.airportCode);
                intent.putExtra("city",data.city);
                intent.putExtra("gate",data.gate);
                intent.putExtra("currentDate",data.currentDate);
                intent.putExtra("currentGateTime",data.currentGateTime);
                intent.putExtra("operatingAirlineCode",data.operatingAirlineCode);
                intent.putExtra("destinationAirportCode",data.destinationAirportCode);

                startActivity(intent);

                break;
        }

    }
}
