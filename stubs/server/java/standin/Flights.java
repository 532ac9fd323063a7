// Part of the stand-in web service (see Server): the flights of the airports the service holds, added
// by the tests: "airports" (airport_code (IATA), airport_latitude, airport_longitude, and
// airport_image, a media file shown as the city's picture), "flights" (the flight fields the app
// reads, with company_id, the airport company whose board lists it, and type "arrivals" or
// "departures") and "flightpositions" (flight_id, position_time in epoch seconds,
// position_latitude, position_longitude). ws 111 data_flight_arrival / data_flight_departure lists
// an airport's flights (all of them, or one page, or those matching a search), data_my_flight the
// flights the caller follows; ws 56 follows (type 1) or unfollows (type 0) one; ws 204 gives a
// flight's track: its two airports and its last known position by now.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Predicate;

public class Flights {
    static final int PAGE = 10;

    static void register() {
        Server.part(111, "user", "data_flight_arrival", (request, me, out) ->
                out.add("data_flight_arrival", list(request, f -> Store.text(f, "type").equals("arrivals"))));
        Server.part(111, "user", "data_flight_departure", (request, me, out) ->
                out.add("data_flight_departure", list(request, f -> Store.text(f, "type").equals("departures"))));
        Server.part(111, "user", "data_my_flight", (request, me, out) ->
                out.add("data_my_flight", list(request, f -> followed(me, Store.text(f, "id")))));
        Server.on(56, Flights::follow);
        Server.part(204, "user", "data_flight_track", Flights::track);
    }

    /** The airport's flights that pass the test and match the search (b64 "like"), one page if asked. */
    private static JsonArray list(Request request, Predicate<JsonObject> test) {
        String company = request.get("company_id");
        String like = request.decoded("like");
        String wanted = like == null ? "" : like.replace(" ", "").toLowerCase();
        List<JsonObject> flights = Store.where("flights", f -> test.test(f)
                && (company == null || Store.text(f, "company_id").equals(company))
                && (Store.text(f, "flight").replace(" ", "").toLowerCase().contains(wanted)
                || Store.text(f, "city").replace(" ", "").toLowerCase().contains(wanted) || Store.text(f, "airlineName").toLowerCase().contains(wanted)));
        if (request.get("page") != null) flights = Store.page(flights, Integer.parseInt(request.get("page")), PAGE);
        return Store.array(flights);
    }

    private static boolean followed(JsonObject me, String flight) {
        return !Store.where("flightfollows", f -> Store.text(f, "user_id").equals(Store.text(me, "user_id"))
                && Store.text(f, "flight_id").equals(flight)).isEmpty();
    }

    private static JsonObject follow(Request request) throws Server.Refusal {
        JsonObject me = Accounts.me(request);
        String flight = request.get("flight_id");
        if (Store.get("flights", flight) == null) throw new Server.Refusal("Ese vuelo no existe");
        if (request.get("type", "1").equals("0")) {
            Social.remove("flightfollows", f -> Store.text(f, "user_id").equals(Store.text(me, "user_id")) && Store.text(f, "flight_id").equals(flight));
        } else if (!followed(me, flight)) {
            JsonObject row = new JsonObject();
            row.addProperty("user_id", Store.text(me, "user_id"));
            row.addProperty("flight_id", flight);
            Store.insert("flightfollows", "follow_id", row);
        }
        return new JsonObject();
    }

    private static void track(Request request, JsonObject me, JsonObject out) throws Server.Refusal {
        JsonObject flight = Store.get("flights", request.get("flight_id"));
        if (flight == null) throw new Server.Refusal("Ese vuelo no existe");
        // the track's origin is the flight's other airport (where an arrival comes from, where a
        // departure goes) and its destination the board's own; the app swaps them for a departure
        boolean arrival = Store.text(flight, "type").equals("arrivals");
        JsonObject origin = airport(Store.text(flight, arrival ? "airportCode" : "destinationAirportCode"));
        JsonObject destination = airport(Store.text(flight, arrival ? "destinationAirportCode" : "code"));
        if (origin == null || destination == null) throw new Server.Refusal("No conocemos la ruta de ese vuelo");
        JsonObject track = new JsonObject();
        track.addProperty("origin_airport_latitude", Store.text(origin, "airport_latitude"));
        track.addProperty("origin_airport_longitude", Store.text(origin, "airport_longitude"));
        track.addProperty("destination_airport_latitude", Store.text(destination, "airport_latitude"));
        track.addProperty("destination_airport_longitude", Store.text(destination, "airport_longitude"));
        long now = Long.parseLong(Store.now());
        JsonObject last = null;
        for (JsonObject position : Store.where("flightpositions", p -> Store.text(p, "flight_id").equals(Store.text(flight, "id"))
                && Long.parseLong(Store.text(p, "position_time")) <= now)) {
            if (last == null || Long.parseLong(Store.text(position, "position_time")) > Long.parseLong(Store.text(last, "position_time"))) {
                last = position;
            }
        }
        track.addProperty("position_latitude", Store.text(last, "position_latitude"));
        track.addProperty("position_longitude", Store.text(last, "position_longitude"));
        out.add("data_flight_track", track);
    }

    private static JsonObject airport(String code) {
        List<JsonObject> airports = Store.where("airports", a -> Store.text(a, "airport_code").equalsIgnoreCase(code));
        return airports.isEmpty() ? null : airports.get(0);
    }

    /** The media file of a city's picture (/ws/images/city/<IATA>.jpg), "" when the service has none. */
    static String cityImage(String file) {
        return Store.text(airport(file.replace(".jpg", "")), "airport_image");
    }
}
