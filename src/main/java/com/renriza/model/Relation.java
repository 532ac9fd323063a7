/*
 * Holds one relation record as string fields and turns its date_created value, seconds since the
 * epoch, into short elapsed-time labels. getMin gives whole elapsed minutes. getDate picks a
 * minutes, hours or days label from that value, and for 31 days or more it falls back to
 * getDateCreated. getDateCreated builds its label by comparing the date with today, yesterday, the
 * current week and the current year. Both return a two-element array of prefix and value, and
 * date_created must parse as a long or a NumberFormatException is thrown.
 */
package com.renriza.model;

import android.text.format.DateFormat;

import com.renriza.MyApplication;
import com.renriza.R;

import java.util.Calendar;

public class Relation {
    public String relation_user_id;
    public String relation_user_name;
    public String relation_user_image_profile_url;
    public String parada;
    public String relation_tock_count;
    public String date_created;
    public String activity_type_id;
    public String activity_tock_id;
    public String distance;
    public String is_favorite;
    //si es seguidor
    public String is_followers = "NaN";
    //sigue al usuario
    public String is_following = "NaN";
    /**
     * Defaults to the string "NaN" rather than null, like the two follow flags above.
     */
    public String is_locked = "NaN";
    public String is_alert = "0";

    //return in mins
    public int getMin() {
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(Long.parseLong(date_created) * 1000);
        // Current time in whole seconds, so it subtracts directly from date_created; a date in the
        // future is clamped to 0 minutes.
        long time = Calendar.getInstance().getTime().getTime() / 1000;
        long min_long = time - Long.parseLong(date_created);
        if (min_long < 0) min_long = 0;
        // Integer division truncates, so 179 elapsed seconds gives 2 minutes.
        return (int) (min_long / 60);
    }

    //Get elapsed time
    public String[] getDate() {
        // Truncated division sets each threshold. 150 minutes gives "2h", and 3000 minutes is 50
        // hours, which gives "2d". From 44640 minutes (31 days) on, the calendar-based label is
        // used.
        int min = getMin();
        if (min < 60) {
            //minutes
            return new String[]{"", min + "m"};
        } else {
            if (min / 60 < 24) {
                //hours
                return new String[]{"", min / 60 + "h"};
            } else {
                if (min / 60 / 24 < 31) {
                    //days
                    return new String[]{"", min / 60 / 24 + "d"};
                } else {
                    //show full date
                    return getDateCreated();
                }
            }
        }
    }

    //Return Formatted date
    private String[] getDateCreated() {
        Calendar mydate = Calendar.getInstance();
        mydate.setTimeInMillis(Long.parseLong(date_created) * 1000);
        Calendar current = Calendar.getInstance();
        // Cloned so current stays on today while the copy moves back one day; Calendar.add carries
        // the change across a year boundary.
        Calendar yesterday = (Calendar) current.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The lowercase "h:mm a" time is shared by the yesterday, this-week and older branches.
        String hour = DateFormat.format("h:mm a", (mydate)).toString().toLowerCase();
        // The year and the day of the year are both compared here.
        if (current.get(Calendar.YEAR) == mydate.get(Calendar.YEAR) && current.get(Calendar.DAY_OF_YEAR) == mydate.get(Calendar.DAY_OF_YEAR)) {
            long min = current.getTime().getTime() / 1000;
            long min_int = min - Long.parseLong(date_created);
            if (min_int < 0) min_int = 0;
            String fechaFinal;
            // 7200 seconds is two hours: 5400 seconds gives "90 m", while 9000 seconds gives "2
            // h".
            if (min_int < 7200) {
                fechaFinal = (min_int / 60) + " m";
            } else {
                fechaFinal = (min_int / 60 / 60) + " h"; //horas
            }
            return new String[]{"\n" + MyApplication.Companion.getAppContext().getString(R.string.message_newtock_medio1) + " ", fechaFinal + ""};
        } else if (yesterday.get(Calendar.YEAR) == mydate.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == mydate.get(Calendar.DAY_OF_YEAR)) {
            // Calculate date = yesterday
            return new String[]{"\n" + MyApplication.Companion.getAppContext().getString(R.string.day_yesterday) + " ", "" + hour};
        } else {
            if (current.get(Calendar.YEAR) == mydate.get(Calendar.YEAR)) {
                // Week numbers follow the default locale's week rules, so dates near the year
                // start depend on that locale.
                if (current.get(Calendar.WEEK_OF_YEAR) == mydate.get(Calendar.WEEK_OF_YEAR)) {
                    // calculate days = this week
                    return new String[]{"" + DateFormat.format("EEEE", (mydate)).toString(), hour};
                } else {
                    // date > days
                    return new String[]{DateFormat.format("MMMM d", (mydate)).toString(), hour}; //Julio 31
                }
            } else {
                // date > years
                return new String[]{DateFormat.format("MMMM dd yyyy", (mydate)).toString(), hour};
            }
        }
    }
}
