/*
 * Drives the flight tracker screens end to end under Robolectric against rows stored through
 * StandIn. The tests cover a search limited to one airport company, the feed card that pages
 * through an airport's board, the status screen's reminder alarm and notification, unfollowing a
 * flight, and the track map. Class setup starts StandIn once and adds two airports whose
 * coordinates the map test later expects as markers. Each test files its flights under its own
 * random company id, so rows from other tests stay off its screens. Every flight is dated
 * TOMORROW, and the expected alarm time is derived from that same string.
 */
package com.renriza.flighttacker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.decoder.JSONManagerFlightTracker;
import com.renriza.singletons.DataLocation;
import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FlightTrackerTest {
    /**
     * The current time plus 86,400,000 ms (one day), formatted as month/day/year. It becomes every
     * flight's currentDate and is also parsed back to compute the expected reminder time, so both
     * always refer to the same day.
     */
    static final String TOMORROW = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(System.currentTimeMillis() + 86400000L);

    /**
     * Runs once before any test of the class, so all tests share the started StandIn and the two
     * airports.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
        // The map test asserts markers at exactly these MEX and CUN coordinates, so they must stay
        // in step with it.
        airport("MEX", "19.4363", "-99.0721");
        airport("CUN", "21.0365", "-86.8771");
    }

    /**
     * Stores one row in the "airports" table keyed by airport_id, with the coordinates kept as the
     * strings given.
     */
    static void airport(String code, String latitude, String longitude) throws Exception {
        JsonObject row = new JsonObject();
        row.addProperty("airport_code", code);
        row.addProperty("airport_latitude", latitude);
        row.addProperty("airport_longitude", longitude);
        StandIn.add("airports", "airport_id", row);
    }

    /** A flight of the airport company's board: an arrival from Cancún or a departure to it, unless more fields say otherwise. */
    static JsonObject flight(String company, String type, String flight, String gate, String time, String status, String... more) throws Exception {
        // Fills every field that a board row, the status screen and the search read.
        JsonObject row = new JsonObject();
        row.addProperty("company_id", company);
        row.addProperty("type", type);
        row.addProperty("flight", flight);
        // The id form drops spaces, so "AM 402" becomes "AM402".
        row.addProperty("flightId", flight.replace(" ", ""));
        row.addProperty("airlineName", "Aeroméxico");
        row.addProperty("airlineCode", "AM");
        row.addProperty("operatingAirlineCode", "AM");
        row.addProperty("airlineLogoUrlPng", "");
        // For "arrivals" the origin fields are CUN and the destination is MEX. Any other type
        // gives the reverse, and the status screen's route for the arrival below reads "CUN →
        // MEX".
        row.addProperty("code", type.equals("arrivals") ? "CUN" : "MEX");
        row.addProperty("airportCode", type.equals("arrivals") ? "CUN" : "MEX");
        row.addProperty("destinationAirportCode", type.equals("arrivals") ? "MEX" : "CUN");
        row.addProperty("city", "Cancún");
        row.addProperty("gate", gate);
        row.addProperty("currentDate", TOMORROW);
        row.addProperty("currentGateTime", time);
        row.addProperty("remarksCode", status);
        // The extra arguments are taken as name/value pairs that add or overwrite fields, for
        // example ("city", "Ciudad de México") replacing "Cancún". Because the loop needs i + 1 <
        // length, an odd last element is ignored.
        for (int i = 0; i + 1 < more.length; i += 2) row.addProperty(more[i], more[i + 1]);
        // Returns the row as StandIn.add gives it back; callers read the stored "id" from it.
        return StandIn.add("flights", "id", row);
    }

    static String newAirport() {
        // Takes the top 64 bits of a random UUID modulo one million, then the absolute value, so a
        // remainder of -42 becomes "42" and every id falls in 0..999999.
        return String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000));
    }

    @Test
    public void searchingAnAirportListsItsFlights() throws Exception {
        String airport = newAirport();
        // The three flights share one company: AM 402 and AM 415 contain "AM 4", and VB 100 does
        // not. AM 499 also matches the text but belongs to another company, so its absence shows
        // the search keeps to company_id.
        flight(airport, "arrivals", "AM 402", "12", "07:45 PM", "ontime");
        flight(airport, "departures", "AM 415", "3", "08:10 AM", "delayed");
        flight(airport, "departures", "VB 100", "4", "09:00 AM", "scheduled");
        flight(newAirport(), "departures", "AM 499", "5", "10:00 AM", "scheduled");
        Screens.logIn(StandIn.newUser("Mario Ríos"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInAirportActivity.class);
        intent.putExtra("company_id", airport);
        // setup() takes the activity through create, start and resume, so the search view exists
        // before the query is set.
        SearchInAirportActivity search = Robolectric.buildActivity(SearchInAirportActivity.class, intent).setup().get();
        ((SearchView) search.findViewById(R.id.search)).setQuery("AM 4", true);
        // Results arrive asynchronously, so the test polls until both matches are on screen before
        // checking what is absent.
        StandIn.waitFor(() -> Screens.shows(search, "AM 402") && Screens.shows(search, "AM 415"));
        assertFalse(Screens.shows(search, "VB 100"));
        assertFalse(Screens.shows(search, "AM 499"));
        // The label expected on screen for AM 415, whose remarksCode is "delayed".
        assertTrue(Screens.shows(search, "Retrasado"));
    }

    @Test
    public void anAirportsTockShowsItsBoardFiveFlightsAtATimeAndOpensTheAirport() throws Exception {
        String[] owner = StandIn.newUser("Aeropuerto CDMX");
        // The company sits at the same coordinates as the MEX airport, with "rad" 900 as given.
        // Its stored company_id is the board every flight below is filed under.
        String airport = StandIn.add("companies", "company_id", StandIn.row("company_name", "Aeropuerto CDMX", "company_user_id", owner[0],
                "company_latitude", "19.4363", "company_longitude", "-99.0721", "rad", "900", "company_tabs", "2", "company_permission_post", "1",
                "company_color", "", "company_picture_url", "", "company_logo_url", "", "company_cover_url", "")).get("company_id").getAsString();
        // Seven arrivals, AM 401 to AM 407 with gates 11 to 17 (i = 7 gives "AM 407" and gate
        // "17"), so the board holds more than five rows.
        for (int i = 1; i <= 7; i++) flight(airport, "arrivals", "AM 40" + i, "1" + i, "07:45 PM", "ontime", "city", "Ciudad de México");
        flight(airport, "departures", "AM 500", "3", "08:10 AM", "delayed");
        // A tock by the company's owner, tied to the company through company_id, with
        // tock_date_created in whole seconds.
        StandIn.add("tocks", "tock_id", StandIn.row("tock_user_id", owner[0], "tock_date_created", "" + System.currentTimeMillis() / 1000,
                "tock_content", "", "tock_content_url", StandIn.encode("http://cityimages.example/ws/images/city/MEX.jpg"), "tock_content_type_id", "-9",
                "tock_type_id", "2", "tock_thematic_id", "", "duration_id", "3", "company_id", airport));
        Screens.logIn(StandIn.newUser("Luis Mar"));
        // Places the device at the company's coordinates before the feed loads.
        Screens.at(19.4363, -99.0721);

        MainActivity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.waitFor(() -> feed.findViewById(R.id.my_flights) != null);
        // The card is the grandparent view of the my_flights view; all later text checks look
        // inside it.
        View card = (View) feed.findViewById(R.id.my_flights).getParent().getParent();
        // The first slice shows AM 401 through AM 405, and AM 406 must not yet appear.
        StandIn.waitFor(() -> Screens.texts(card).containsAll(List.of("Llegadas", "Salidas", "Mis vuelos", "AM 401", "AM 405")));
        assertFalse(Screens.texts(card).contains("AM 406"));
        // Advancing the main looper by five seconds moves the board to its next slice. That slice
        // holds only AM 406 and AM 407, the two of the seven left over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        StandIn.waitFor(() -> Screens.texts(card).contains("AM 406") && Screens.texts(card).contains("AM 407"));
        assertFalse(Screens.texts(card).contains("AM 401"));
        // after the short last slice the board comes round to its first five
        StandIn.waitFor(() -> Screens.texts(card).contains("AM 401"));
        // Switching to the departures tab lists the company's single departure, AM 500.
        card.findViewById(R.id.departures).performClick();
        StandIn.waitFor(() -> Screens.texts(card).contains("AM 500"));

        ((RecyclerView) card.findViewById(R.id.list)).getChildAt(0).performClick();
        // The tap on the first row started an AirportActivity, which is built here from the
        // recorded intent and must carry the company's id.
        AirportActivity board = Robolectric.buildActivity(AirportActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        assertEquals(airport, board.company_id);
        // The board's search button starts the search screen, built from the intent it recorded.
        board.findViewById(R.id.search_flight).performClick();
        SearchInAirportActivity search = Robolectric.buildActivity(SearchInAirportActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        ((SearchView) search.findViewById(R.id.search)).setQuery("Ciudad de", true);
        StandIn.waitFor(() -> Screens.shows(search, "AM 401"));
        // "Ciudad de" matches the city of all seven arrivals. The departure keeps "Cancún", so the
        // list holds exactly 7.
        assertEquals(7, search.List.size());
    }

    @Test
    public void aFlightsStatusShowsItsTimeAndGateAndFollowingItSetsAReminderThatNotifies() throws Exception {
        String airport = newAirport();
        flight(airport, "arrivals", "AM 402", "12", "07:45 PM", "ontime");
        String[] me = StandIn.newUser("Sara Luna");
        Screens.logIn(me);

        // the airport's board, opened from its profile, lists the arrival; a tap opens its status
        Intent board = new Intent(RuntimeEnvironment.getApplication(), AirportActivity.class);
        board.putExtra("company_id", airport);
        board.putExtra("company_name", "Aeropuerto CDMX");
        board.putExtra("company_cover_url", "");
        // Opens the board directly with the extras a company profile passes.
        AirportActivity airportActivity = Robolectric.buildActivity(AirportActivity.class, board).setup().get();
        StandIn.waitFor(() -> Screens.shows(airportActivity, "AM 402"));
        // prints[0] holds the arrivals list. Its first child is AM 402, the company's only flight.
        RecyclerView arrivals = airportActivity.prints[0].rv;
        arrivals.getChildAt(0).performClick();
        FlightStatusActivity status = Robolectric.buildActivity(FlightStatusActivity.class, shadowOf(airportActivity).getNextStartedActivity()).setup().get();
        // The status screen shows the gate time, "Puerta " plus the gate, the route from origin to
        // destination, and the label for "ontime".
        assertTrue(Screens.shows(status, "07:45 PM"));
        assertTrue(Screens.shows(status, "Puerta 12"));
        assertTrue(Screens.shows(status, "CUN → MEX"));
        assertTrue(Screens.shows(status, "A tiempo"));

        // Robolectric's shadow records the alarms the screen schedules, so their trigger times can
        // be read and fired.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) status.getSystemService(Context.ALARM_SERVICE));
        Locale before = Locale.getDefault();
        // Changing the default locale only around the click, and restoring it in finally, keeps
        // the rest of the test run in its original locale. The assertion below then shows the
        // reminder time is still computed correctly while the device runs in Spanish.
        Locale.setDefault(new Locale("es", "MX")); // a device in Spanish
        try {
            status.findViewById(R.id.notification).performClick();
            StandIn.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        } finally {
            Locale.setDefault(before);
        }
        // Expected trigger time: tomorrow at 07:45 PM minus 5 × 60 × 1000 = 300,000 ms, that is
        // 07:40 PM the next day.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy hh:mm aaa").parse(TOMORROW + " 07:45 PM").getTime() - 5 * 60 * 1000,
                alarms.peekNextScheduledAlarm().triggerAtTime);
        // Following the flight also stores it on the service as one of the user's flights for this
        // company.
        assertEquals(1, myFlights(me, airport));

        // Firing the recorded alarm must post exactly one notification whose text names the flight
        // and its gate.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        NotificationManager notifications = (NotificationManager) status.getSystemService(Context.NOTIFICATION_SERVICE);
        StandIn.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(shown).getContentText().toString().contains("AM 402"));
        assertTrue(shadowOf(shown).getContentText().toString().contains("Puerta 12"));
    }

    @Test
    public void anUnfollowedFlightLeavesTheServiceListAndItsReminderPostsNothing() throws Exception {
        String airport = newAirport();
        // The stored row's id is what the status screen receives as its "id" extra.
        String id = flight(airport, "departures", "AM 610", "9", "06:15 AM", "boarding").get("id").getAsString();
        String[] me = StandIn.newUser("Iván Paz");
        Screens.logIn(me);
        // The status screen is opened straight from statusOf's intent, without going through a
        // board.
        FlightStatusActivity status = Robolectric.buildActivity(FlightStatusActivity.class, statusOf(id, "departures", "AM 610")).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) status.getSystemService(Context.ALARM_SERVICE));
        // The first click follows the flight and schedules its reminder; the second unfollows it
        // and removes it from JSONManagerFlightTracker.MyFlights.
        status.findViewById(R.id.notification).performClick();
        StandIn.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        status.findViewById(R.id.notification).performClick();
        StandIn.waitFor(() -> !JSONManagerFlightTracker.MyFlights.contains("AM 610"));
        // After unfollowing, the service no longer lists the flight for the user.
        assertEquals(0, myFlights(me, airport));

        // The alarm scheduled earlier is still fired; idling the main looper lets any posting run,
        // and the test then expects no notification.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((NotificationManager) status.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** How many of the airport's flights the service lists as the user's. */
    static int myFlights(String[] user, String airport) {
        // Calls action 111 with the user's uid and token and the data_my_flight flag, then counts
        // the entries under ws_response.user.data_my_flight.
        try {
            return StandIn.call(111, "uid", user[0], "token", user[1], "data_my_flight", "1", "company_id", airport)
                    .getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray("data_my_flight").size();
        } catch (Exception e) {
            // A failed call or a missing key is rethrown as an AssertionError, so the calling test
            // fails without declaring a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The status screen of a flight, with the extras a row of the board hands on. */
    static Intent statusOf(String id, String type, String flight) {
        // Only id, type and flight vary. Origin, destination, status, gate 7, tomorrow's date,
        // 11:30 AM and the city are the same for every caller.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightStatusActivity.class);
        for (String[] extra : new String[][]{{"id", id}, {"type", type}, {"flight", flight}, {"code", "CUN"}, {"airportCode", "CUN"},
                {"destinationAirportCode", "MEX"}, {"remarksCode", "departed"}, {"gate", "7"}, {"currentDate", TOMORROW}, {"currentGateTime", "11:30 AM"}, {"city", "Cancún"}}) {
            intent.putExtra(extra[0], extra[1]);
        }
        return intent;
    }

    @Test
    public void theTrackScreenPutsTheFlightsPositionsOnTheMap() throws Exception {
        String airport = newAirport();
        // An arrival from CUN to MEX whose remarksCode is "departed".
        String id = flight(airport, "arrivals", "AM 530", "7", "11:30 AM", "departed").get("id").getAsString();
        JsonObject position = new JsonObject();
        position.addProperty("flight_id", id);
        // A single position 60 seconds old, in whole seconds since the epoch, lying between the
        // two airports.
        position.addProperty("position_time", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        position.addProperty("position_latitude", "20.5");
        position.addProperty("position_longitude", "-92.1");
        StandIn.add("flightpositions", "position_id", position);
        Screens.logIn(StandIn.newUser("Nora Gil"));
        Location here = new Location("gps");
        here.setLatitude(19.43);
        here.setLongitude(-99.13);
        // The user's own location is stored in the DataLocation singleton. It is not among the
        // three markers asserted below.
        DataLocation.Companion.getInstance().updateLocation(here);

        FlightStatusActivity status = Robolectric.buildActivity(FlightStatusActivity.class, statusOf(id, "arrivals", "AM 530")).setup().get();
        status.findViewById(R.id.go_to_tracker).performClick();
        // The tracker button starts FlightTrackActivity, built here from the recorded intent.
        FlightTrackActivity track = Robolectric.buildActivity(FlightTrackActivity.class, shadowOf(status).getNextStartedActivity()).setup().get();
        GoogleMap map = ((SupportMapFragment) track.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Three markers are expected: origin CUN, the stored position and destination MEX, all
        // matching coordinates stored earlier.
        StandIn.waitFor(() -> map.getMarkers().size() == 3);
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : map.getMarkers()) points.add(marker.getPosition());
        assertTrue(points.contains(new LatLng(21.0365, -86.8771)));
        assertTrue(points.contains(new LatLng(20.5, -92.1)));
        assertTrue(points.contains(new LatLng(19.4363, -99.0721)));
        // The first polyline runs through three points, one more than a direct
        // origin-to-destination line.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
    }
}
