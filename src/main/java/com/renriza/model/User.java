/*
 * Holds one user profile as public string fields plus nested relation, company and last-position
 * objects. getUserWebsite HTML-escapes the website, then wraps every link that pullLinks finds in
 * a styled anchor. isOnline and lastConection both read user_conection as seconds since the epoch.
 */
package com.renriza.model;

import android.text.TextUtils;

import com.renriza.MyApplication;
import com.renriza.utils.FormattedDate;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class User {
    public String user_about;
    public String user_id;
    public String user_name_short;
    public String user_name_full;
    public String user_name_privacity;
    public String user_nickname;
    public String user_image_profile_url;
    public String user_image_profile_second_url;
    public String user_image_cover_url;
    public String user_phone;
    public String user_website;
    public String user_role;
    public String user_city;
    public String user_country;
    public String user_age_id;
    public String user_gender_id;
    public String user_conection;
    public String user_followers_number;
    public String user_following_number;
    public String user_tock_publication_number;
    public String user_affinity_id;
    public String user_civil_id;
    public String user_email;
    public DataLastPosition lastPosition;
    public String user_error;

    public String user_privacity_location;
    public String user_privacity_profile;
    public String user_privacity_followers;
    public String user_privacity_ghost;
    public String user_privacity_tockprivate;
    public String user_company_id;
    public String user_privacity_name;

    public Relation relation_aux;
    public Company company_aux;

    /**
     * Selection flag kept apart from the data fields and reached only through the accessors below.
     */
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns "" when user_website is null or when an IllegalArgumentException is raised while
     * building the markup.
     */
    public String getUserWebsite() {
        try {
            String linkAux = "";
            if (user_website != null) {
                // Escaping runs before link search, so & becomes &amp;. The link pattern accepts
                // &, a, m, p and ; so escaped ampersands stay inside a match.
                linkAux = TextUtils.htmlEncode(user_website);
                ArrayList<String> list = pullLinks(linkAux);
                int from = 0;
                for (String item : list
                ) {
                    // Links are wrapped in order, each one only at its own position after the
                    // previous anchor.
                    int start = linkAux.indexOf(item, from);
                    if (start < 0) {
                        continue;
                    }
                    // Each link becomes both the href and the visible text, padded with a space on
                    // each side inside the tag.
                    String anchor = "<a href='" + item + "'" + " style=\"color:#ff009EA7; text-decoration:none;\"" + "> " + item + " </a>";
                    linkAux = linkAux.substring(0, start) + anchor + linkAux.substring(start + item.length());
                    // Searching resumes after the inserted anchor rather than after the original
                    // link, so a link that appears twice is not matched again inside the first
                    // anchor's href.
                    from = start + anchor.length();
                }
            }
            return linkAux;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Collects the matches in order of appearance, duplicates included, and returns an empty list
     * when nothing matches.
     */
    private ArrayList<String> pullLinks(String text) {
        ArrayList<String> links = new ArrayList<>();

        String regex = "\\(?\\b(https://|http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);

        while (m.find()) {
            String urlStr = m.group();
            // A match wrapped in parentheses loses both of them. A match that starts with "(" but
            // has no closing ")" keeps the opening parenthesis.
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }
        return links;
    }

    /**
     * Online means the last connection was under 30 minutes (1,800,000 ms) ago. For example, 1,000
     * seconds ago gives 1,000,000 ms and true. A timestamp in the future also counts as online,
     * and a non-numeric value throws NumberFormatException.
     */
    public boolean isOnline() {
        if (user_conection != null) {
            Timestamp stampLast = new Timestamp(Long.parseLong(user_conection) * 1000);
            Calendar calendarLast = Calendar.getInstance();
            calendarLast.setTimeInMillis(stampLast.getTime());
            Calendar current = Calendar.getInstance();
            return (current.getTimeInMillis() - calendarLast.getTimeInMillis()) < (30 * 60 * 1000);
        } else {
            return false;
        }
    }
    /**
     * Returns null when no connection time is stored; otherwise passes the time in milliseconds to
     * FormattedDate with the application context.
     */
    public String lastConection(){
        if (user_conection != null) {
            Timestamp stampLast = new Timestamp(Long.parseLong(user_conection) * 1000);
            return FormattedDate.getFormattedLastTime(MyApplication.Companion.getAppContext(), stampLast.getTime());
        } else {
            return null;
        }
    }
}
