/*
 * Duration option ordered ascending by duration_seconds. Non-numeric or null seconds throw
 * NumberFormatException, and comparing 30 with 60 returns -30.
 */
package com.renriza.model;

public class TockDuration implements Comparable<TockDuration> {
    public String duration_id;
    public String duration_name;
    public String duration_seconds;

    @Override
    public int compareTo(TockDuration tockDuration) {
        return Integer.parseInt(duration_seconds) - Integer.parseInt(tockDuration.duration_seconds);
    }

}
