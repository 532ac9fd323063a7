package com.renriza.model;

/**
 * Holder for the city data that comes with a zone's tocks. The app keeps it but reads none of its
 * values.
 */
public class DataCity {
}
