/*
 * Turns a millisecond timestamp into display text, either a calendar-relative date or an
 * elapsed-time phrase in Spanish. getFormattedDate compares calendar fields of the timestamp with
 * today and yesterday; getFormattedLastTime reduces the difference from now into years, months,
 * days, hours and minutes. The context parameters are not used; strings come from the application
 * context.
 */
package com.renriza.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.renriza.MyApplication;

import java.util.Calendar;
import java.util.Date;

public class FormattedDate {

  public static String getFormattedDate(Context context, long timeStamp){
    Calendar smsTime = Calendar.getInstance();
    smsTime.setTimeInMillis(timeStamp);
    Calendar now = Calendar.getInstance();
    // Yesterday is derived with Calendar.add, so on January 1 it correctly falls in the previous
    // year.
    Calendar yesterday = (Calendar) now.clone();
    yesterday.add(Calendar.DATE, -1);
    if(now.get(Calendar.YEAR)==smsTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR)==smsTime.get(Calendar.DAY_OF_YEAR)) {
      return "" + DateFormat.format("h:mm aa",smsTime);
    }
    else if (yesterday.get(Calendar.YEAR)==smsTime.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR)==smsTime.get(Calendar.DAY_OF_YEAR)){
      return MyApplication.Companion.getAppContext().getString(com.renriza.R.string.str_starts_menu_yesterday) + " " + DateFormat.format("h:mm aa", smsTime);
    }else if(now.get(Calendar.YEAR)==smsTime.get(Calendar.YEAR)) {
      if (now.get(Calendar.WEEK_OF_YEAR)==smsTime.get(Calendar.WEEK_OF_YEAR)) {
        return DateFormat.format("EEEE, h:mm aa", smsTime).toString();
      }
      return DateFormat.format("MMMM d, h:mm aa", smsTime).toString();
    } else {
      return DateFormat.format("MMMM dd yyyy, h:mm aa", smsTime).toString();
    }
  }

  public static String getFormattedLastTime(Context context, long timeStamp){
    Calendar smsTime = Calendar.getInstance();
    smsTime.setTimeInMillis(timeStamp);

    final Date dt = new Date();
    final Date mTime = smsTime.getTime();

    //milliseconds
    long different = dt.getTime() - mTime.getTime();
    // from here on the difference is in seconds
    different = (long)(different / 1000);
    final long secondsInMilli = 1;
    final long minutesInMilli = secondsInMilli * 60;
    final long hoursInMilli = minutesInMilli * 60;
    final long daysInMilli = hoursInMilli * 24;

    // Months are fixed at 30 days and years at 12 such months, i.e. 360 days.
    final long monthsInMilli = daysInMilli * 30;
    final long yearsInMilli = monthsInMilli * 12;



    final long elapsedYears = different / yearsInMilli;
    final long elapsedMonths = different % yearsInMilli / monthsInMilli;
    // Each step keeps only the remainder below the larger unit. For 90000 s: 0 years, 0 months,
    // 90000 % 2592000 / 86400 = 1 day, so "1 Dia" is returned.
    different = different % yearsInMilli;
    final long elapsedDays = different % monthsInMilli / daysInMilli;
    different = different % monthsInMilli;
    final long elapsedHours = different % daysInMilli / hoursInMilli;
    different = different % daysInMilli;
    final long elapsedMinutes = different % hoursInMilli / minutesInMilli;

    // Only the largest nonzero unit is reported; smaller units are dropped.
    if (elapsedYears > 0){
      return elapsedYears + " " + (elapsedYears == 1 ? "A\u00f1o": "A\u00f1os");
    }
    if (elapsedMonths > 0){
      return elapsedMonths + " " + (elapsedMonths == 1 ? "Mes": " Meses");
    }
    if (elapsedDays > 0){
      return elapsedDays + " " + (elapsedDays == 1 ? "Dia": "Dias");
    }
    if (elapsedHours > 0){
      return elapsedHours + " " + (elapsedHours == 1 ? "Hora": "Horas");
    }
    if (elapsedMinutes > 0){
      return elapsedMinutes + " " + (elapsedMinutes == 1 ? "Minuto": "Minutos");
    }

    // Reached when less than a minute has passed or the timestamp is in the future, since negative
    // differences fail every check.
    return null;
  }

}
