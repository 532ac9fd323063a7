package com.renriza.decoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renriza.MyApplication;
import com.renriza.model.FidsData;
import com.renriza.model.FlightTrack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Parsers for the flight service, next to JSONManager's. Flight lists come from ws111 under
 * ws_response.user.data_flight_arrival, data_flight_departure or data_my_flight, each an array of
 * flat FidsData objects; a flight track comes from ws204 under ws_response.user.data_flight_track.
 * Also keeps the flights the user follows.
 */
public class JSONManagerFlightTracker {
    private static final String PREFERENCES = "FLIGHT_TRACKER";
    private static final String KEY_MY_FLIGHTS = "my_flights";

    /**
     * The followed flights, by FidsData.flight. Read from the preferences when this class is first
     * used; saveMyFlights writes it back.
     */
    public static final Set<String> MyFlights = loadMyFlights();

    private static SharedPreferences preferences() {
        return MyApplication.Companion.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Set<String> loadMyFlights() {
        // The set returned by getStringSet must not be changed, so it is copied.
        return new HashSet<>(preferences().getStringSet(KEY_MY_FLIGHTS, new HashSet<String>()));
    }

    public static void saveMyFlights() {
        preferences().edit().putStringSet(KEY_MY_FLIGHTS, new HashSet<>(MyFlights)).apply();
    }

    /**
     * isArrivals true reads the arrivals, false the departures and null the followed flights. Never
     * returns null: a missing response, a missing list or any bad item gives an empty list. An
     * arrival or departure without a type gets "arrivals" or "departures".
     */
    public static ArrayList<FidsData> Flights(JsonObject jsonResponse, Boolean isArrivals) {
        ArrayList<FidsData> flights = new ArrayList<>();
        String list = (isArrivals == null) ? "data_my_flight" : (isArrivals ? "data_flight_arrival" : "data_flight_departure");
        try {
            Gson gson = new Gson();
            for (JsonElement item : jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonArray(list)) {
                FidsData flight = gson.fromJson(item, FidsData.class);
                if (flight.type == null && isArrivals != null) {
                    flight.type = isArrivals ? "arrivals" : "departures";
                }
                flights.add(flight);
            }
        } catch (Exception e) {
            Log.d("Flights", "JSONManagerFlightTracker: " + e.getMessage());
            return new ArrayList<>();
        }
        return flights;
    }

    /**
     * Null when the response or the track is missing or malformed.
     */
    public static FlightTrack FlightTrack(JsonObject jsonResponse) {
        try {
            JsonObject track = jsonResponse.getAsJsonObject("ws_response").getAsJsonObject("user").getAsJsonObject("data_flight_track");
            return new Gson().fromJson(track, FlightTrack.class);
        } catch (Exception e) {
            Log.d("FlightTrack", "JSONManagerFlightTracker: " + e.getMessage());
        }
        return null;
    }
}
