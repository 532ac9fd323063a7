package com.renriza.model;

/**
 * One flight of an airport's arrivals, departures or followed flights. type is "arrivals" or
 * "departures"; remarksCode is a status key of ConstantsFlightTracker; currentDate is MM/dd/yyyy
 * and currentGateTime is 12-hour with AM/PM, such as "07:45 PM". Every value is a string.
 */
public class FidsData {
    public String id;
    public String code;
    public String type;
    public String flightId;
    public String airlineName;
    public String airlineCode;
    public String airlineLogoUrlPng;
    public String operatingAirlineCode;
    public String flight;
    public String remarksCode;
    public String airportCode;
    public String destinationAirportCode;
    public String city;
    public String gate;
    public String currentDate;
    public String currentGateTime;
}
