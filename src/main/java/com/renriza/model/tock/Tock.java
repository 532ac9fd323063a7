/*
 * Holds one tock record and converts its stored fields for display. getTock_content decodes the
 * Base64 body, HTML-escapes it, wraps links in anchors and turns line breaks into <br>.
 * getTock_url_content decodes the content URL the same way but without that markup. The date
 * helpers read tock_date_created as seconds since the epoch. addTypeContentFromDataTockInteractive
 * overwrites tock_content_type_id from the interactive block's type.
 */
package com.renriza.model.tock;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.renriza.decoder.Base64ParseToUrl;
import com.renriza.model.Company;
import com.renriza.model.Companysubsidiary;
import com.renriza.model.DataCity;
import com.renriza.model.Thematic;
import com.renriza.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tock {
    public String tock_id;
    public String tock_user_id;
    public String tock_date_created;
    public String tock_ra;
    public String tock_content;
    public String tock_content_type_id;
    public String tock_thematic_id;
    public Thematic thematic;
    public List<Thematic> data_thematic;
    public String tock_type_id;
    public String company_id;
    public String tock_content_url;
    public String tock_place_id;
    //data city tock
    public DataCity data_city;
    public Other other;
    public Duration duration;

    public User user;
    public Company company;
    public Companysubsidiary companysubsidiary;
    public DataTockMotivation data_motivation;
    public DataTockInteractive data_tock_interactive;

    public String weather_content;
    public String weather_content_url;
    public int progress;
    public String userFrom;
    //Check isSendingTock
    public boolean sendeingTock = false;
    //Add type content in tock_content_typ_id from DataTockInteractive
    public void addTypeContentFromDataTockInteractive(){
        if (data_tock_interactive!=null) {
            // requireNonNull throws NullPointerException when the interactive type is null. Type
            // "2" sets "-11", "1" sets "-8", and any other value sets "x". A null
            // data_tock_interactive leaves the field unchanged.
            switch (Objects.requireNonNull(data_tock_interactive.getTock_interactive_type())) {
                case "2":
                    tock_content_type_id = "-11";
                    break;
                case "1":
                    tock_content_type_id = "-8";
                    break;
                default:
                    tock_content_type_id = "x";
                    break;
            }
        }
    }
    
    public String getTock_content() {
        try {
            // ',' and '.' in the stored text are turned back into '/' and '+' before Base64
            // decoding. Invalid Base64 throws IllegalArgumentException, caught below as "". A
            // null tock_content throws NullPointerException, which is not caught.
            String links = TextUtils.htmlEncode(new String(Base64.decode(Base64ParseToUrl.DesParseBase64(tock_content.replace(",", "/").replace(".", "+")), Base64.DEFAULT)));
            String linkAux = links;
            // The text is rebuilt into a StringBuilder rather than replaced in place. Text between
            // links is copied unchanged, and each link is swapped for an anchor.
            ArrayList<String> list = pullLinks(linkAux);
            StringBuilder linkBuilder = new StringBuilder();
            int from = 0;
            for (String item : list
            ) {
                // Searching from the end of the previous link keeps the matches in order, and a
                // link not found after that point is skipped.
                int at = linkAux.indexOf(item, from);
                if (at < 0) continue;
                linkBuilder.append(linkAux, from, at)
                        .append("<a href='" + item + "'" + "> " + item + " </a>");
                from = at + item.length();
            }
            // Appends the text after the last link, or the whole text when no link was found.
            linkBuilder.append(linkAux.substring(from));
            linkAux = linkBuilder.toString();
            //check for new line
            linkAux = linkAux.replaceAll(separator(), "<br>");

            return linkAux;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * On API 19 and above, the platform line separator is used as the regex pattern; below that,
     * the pattern matches either CRLF or LF.
     */
    private String separator() {
        String sep = "(\r\n|\n)";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sep = System.lineSeparator();
        }

        return sep;
    }

    /**
     * Unlike getTock_content, the ',' and '.' characters are not mapped back here. Invalid Base64
     * throws an IllegalArgumentException that this method does not catch.
     */
    public String getTock_url_content() {
        return new String(Base64.decode(Base64ParseToUrl.DesParseBase64(tock_content_url), Base64.DEFAULT));
    }

    /**
     * Seconds elapsed since creation, clamped to 0 for a creation time in the future.
     */
    public long getDateCreatedSeconds() {
        Calendar current = Calendar.getInstance();
        long min_int = current.getTime().getTime() / 1000 - Long.parseLong(tock_date_created);
        if (min_int < 0) return 0;
        return min_int;
    }

    public String getDateCreated() {
        Calendar mydate = Calendar.getInstance();
        try {
            mydate.setTimeInMillis(Long.parseLong(tock_date_created) * 1000);
            SimpleDateFormat formatDay = new SimpleDateFormat("MM dd yyyy");
            String day = formatDay.format(new Date(mydate.getTimeInMillis()));
            // "MM dd yyyy" yields ten characters. substring(2, 5) is a space plus the two-digit
            // day, the first two characters are the month number for getMonthCreated, and
            // substring(6) is the year. The result is " DD Mon YYYY" with a leading space, or ""
            // on any parse error.
            day = formatDay.format(new Date(mydate.getTimeInMillis())).substring(2, 5) + " " + getMonthCreated(day.substring(0, 2)) + " " + formatDay.format(new Date(mydate.getTimeInMillis())).substring(6);
            return day;
        } catch (Exception e) {
            Log.d("TOCKT: DATA ERROR", e.toString());
            return "";
        }
    }

    /**
     * Maps the two-digit month number to a Spanish three-letter abbreviation, and any other input
     * to "".
     */
    private String getMonthCreated(String month) {
        String fullMeses;
        switch (month) {
            case "01":
                fullMeses = "Ene";
                break;
            case "02":
                fullMeses = "Feb";
                break;
            case "03":
                fullMeses = "Mar";
                break;
            case "04":
                fullMeses = "Abr";
                break;
            case "05":
                fullMeses = "May";
                break;
            case "06":
                fullMeses = "Jun";
                break;
            case "07":
                fullMeses = "Jul";
                break;
            case "08":
                fullMeses = "Ago";
                break;
            case "09":
                fullMeses = "Sep";
                break;
            case "10":
                fullMeses = "Oct";
                break;
            case "11":
                fullMeses = "Nov";
                break;
            case "12":
                fullMeses = "Dic";
                break;

            default:
                fullMeses = "";
        }
        return fullMeses;
    }

    /**
     * Finds links the same way as the profile website parser. A match wrapped in parentheses is
     * stripped, and the matches come back in order of appearance.
     */
    private ArrayList<String> pullLinks(String text) {
        ArrayList<String> links = new ArrayList<>();

        String regex = "\\(?\\b(https://|http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);

        while (m.find()) {
            String urlStr = m.group();
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                urlStr = urlStr.substring(1, urlStr.length() - 1);
            }
            links.add(urlStr);
        }
        return links;
    }
}
