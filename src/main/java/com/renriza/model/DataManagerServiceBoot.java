package com.renriza.model;

import android.location.Location;

import java.util.Date;

/**
 * What the background location service last reported: the current location, and the location and
 * time of the last reporting window (set by BroadcastServiceBoot). Each is null until first set.
 */
public class DataManagerServiceBoot {
    private static DataManagerServiceBoot instance;

    private Location location;
    private Location oldlocation;
    private Date oldtime;

    private DataManagerServiceBoot() {
    }

    public static synchronized DataManagerServiceBoot getInstance() {
        if (instance == null) {
            instance = new DataManagerServiceBoot();
        }
        return instance;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getOldlocation() {
        return oldlocation;
    }

    public void setOldlocation(Location oldlocation) {
        this.oldlocation = oldlocation;
    }

    public Date getOldtime() {
        return oldtime;
    }

    public void setOldtime(Date oldtime) {
        this.oldtime = oldtime;
    }
}
