package com.renriza.model;

/**
 * Field holder for a user's last known position. Coordinates are kept as strings.
 */
public class DataLastPosition {
    public String userzonelast_latitude;
    public String userzonelast_longitude;
}
