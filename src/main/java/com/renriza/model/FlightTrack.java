package com.renriza.model;

/**
 * Route ends and current position of a tracked flight, as decimal-degree strings. The position is
 * null or empty while no position is known.
 */
public class FlightTrack {
    public String origin_airport_latitude;
    public String origin_airport_longitude;
    public String destination_airport_latitude;
    public String destination_airport_longitude;
    public String position_latitude;
    public String position_longitude;
}
