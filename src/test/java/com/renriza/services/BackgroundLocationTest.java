/*
 * Tests of ServiceBoot, the background location service that MainActivity starts. Each test first
 * clears the location state shared through the DataManagerServiceBoot singleton, logs a user in
 * and starts the service from the Intent the home started. It then feeds GPS fixes through
 * Robolectric's LocationManager shadow, advancing the looper three minutes before each one.
 * Outcomes are polled either from the last position the server stored for the user or from the
 * "place_report" SharedPreferences.
 */
package com.renriza.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.renriza.DetailSimpleMdActivity;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.model.DataManagerServiceBoot;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLocationTest {

    /**
     * Runs once before any test of the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    /** A fresh process: the service has reported nothing yet. */
    @Before
    public void nothingReported() {
        // The singleton outlives a single test, so clearing it keeps an earlier test's fix or time
        // from being taken as the previous one.
        DataManagerServiceBoot.getInstance().setLocation(null);
        DataManagerServiceBoot.getInstance().setOldlocation(null);
        DataManagerServiceBoot.getInstance().setOldtime(null);
    }

    /** The home starts the background location service; it runs until its provider answers. */
    private static void startBackgroundService() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(home).getNextStartedService();
        // The home must have started ServiceBoot; any other service fails here.
        assertEquals(ServiceBoot.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so it is created and given a start
        // command with flags 0 and start id 1, then the main looper runs whatever work that
        // posted.
        Robolectric.buildService(ServiceBoot.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Three minutes later, the device is there. */
    private static void moveTo(double latitude, double longitude) throws Exception {
        // Three minutes of looper time pass before each fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Date before = DataManagerServiceBoot.getInstance().getOldtime();
        // The stored previous time, when there is one, is pushed back three minutes too; null
        // means no earlier fix and is left alone.
        if (before != null) DataManagerServiceBoot.getInstance().setOldtime(new Date(before.getTime() - 3 * 60 * 1000));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The fix is stamped with the current wall-clock time and elapsed-realtime, so it reads as
        // a new fix.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Waits until the service has stored this fix, compared by its exact latitude.
        StandIn.waitFor(() -> DataManagerServiceBoot.getInstance().getLocation() != null
                && DataManagerServiceBoot.getInstance().getLocation().getLatitude() == latitude);
    }

    private static String lastPosition(String[] user) {
        try {
            // Reads data_location_last from the response for the user's own id.
            JsonObject last = StandIn.call(111, "uid", user[0], "token", user[1], "user_id", user[0], "data_location_last", "1")
                    .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_location_last");
            // Returns latitude and longitude joined by a comma as the server sends them, or an
            // empty string when no last position is stored.
            return last.has("userzonelast_latitude") ? last.get("userzonelast_latitude").getAsString() + "," + last.get("userzonelast_longitude").getAsString() : "";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void movingTheDeviceReportsTheNewPositionWhichTheServiceStores() throws Exception {
        String[] me = StandIn.newUser("Tomás Prieto");
        Screens.logIn(me);
        Screens.at(19.4326, -99.1332);
        startBackgroundService();

        // The first fix repeats the start position; the second moves about 0.008 degrees in each
        // axis.
        moveTo(19.4326, -99.1332);
        moveTo(19.4410, -99.1410);
        // The server's strings drop trailing zeros, so 19.4410 and -99.1410 come back as "19.441"
        // and "-99.141".
        StandIn.waitFor(() -> lastPosition(me).equals("19.441,-99.141"));
    }

    @Test
    public void stayingAtAPlaceTheUserSetOutForReportsTheArrival() throws Exception {
        Screens.logIn(StandIn.newUser("Úrsula Campos"));
        Screens.at(19.4200, -99.1600);
        // The extras describe a place at 19.4300, -99.1500 for the detail screen.
        Intent place = new Intent(RuntimeEnvironment.getApplication(), DetailSimpleMdActivity.class);
        place.putExtra("nameBranche", "Café Central");
        place.putExtra("addressBranche", "Calle 5");
        place.putExtra("photoBranche", "");
        place.putExtra("coverBranche", "");
        place.putExtra("buid", "12");
        place.putExtra("lat", "19.4300");
        place.putExtra("lon", "-99.1500");
        Robolectric.buildActivity(DetailSimpleMdActivity.class, place).setup().get().findViewById(R.id.go_place).performClick();
        SharedPreferences report = RuntimeEnvironment.getApplication().getSharedPreferences("place_report", Context.MODE_PRIVATE);
        // Setting out for the place has saved its longitude in place_report before the service
        // starts.
        assertEquals("-99.1500", report.getString("lon", ""));
        startBackgroundService();

        // Both fixes fall within 0.0002 degrees of the place, so the device stays there across two
        // reports.
        moveTo(19.4301, -99.1501);
        moveTo(19.4302, -99.1500);
        // The arrival is seen as the saved longitude having been cleared.
        StandIn.waitFor(() -> report.getString("lon", "").isEmpty());
    }
}
