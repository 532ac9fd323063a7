package com.renriza.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.renriza.R;
import com.renriza.decoder.JSONManagerFlightTracker;
import com.renriza.flighttacker.FlightStatusActivity;
import com.renriza.model.ConstantsFlightTracker;

/**
 * The flight reminder. FlightStatusActivity sets an alarm to this receiver with the flight's
 * extras (the keys FlightStatusActivity reads, plus "title" and "onetime"); it posts one
 * notification with the flight and its status, and a tap opens FlightStatusActivity with the same
 * extras. A flight the user no longer follows gets no notification.
 */
public class ReceiveAlarmFlight extends BroadcastReceiver {

    static final String CHANNEL_ID = "tockall_flights";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String flight = extras.getString("flight");
        // Unfollowing leaves the alarm set, so the followed set decides.
        if (flight == null || !JSONManagerFlightTracker.MyFlights.contains(flight)) {
            return;
        }

        String remarksCode = extras.getString("remarksCode");
        String title = extras.getString("title");
        if (title == null || title.equals("")) {
            title = flight;
        }

        // For example "AM123 · Cancún · A tiempo · Puerta 12 · 07:45 PM".
        StringBuilder text = new StringBuilder(flight);
        append(text, extras.getString("city"));
        append(text, ConstantsFlightTracker.textStatus.get(remarksCode));
        String gate = extras.getString("gate");
        if (gate != null && !gate.equals("")) {
            append(text, context.getString(R.string.gate) + gate);
        }
        append(text, extras.getString("currentGateTime"));

        Intent open = new Intent(context, FlightStatusActivity.class);
        open.putExtras(extras);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One notification and one PendingIntent per flight, so two reminders don't replace
        // each other.
        int id = flight.hashCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open, flags);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again changes nothing.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Vuelos", NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification_tockall)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        Integer color = ConstantsFlightTracker.colorStatus.get(remarksCode);
        if (color != null) {
            builder.setColor(color);
        }
        Notification notification = builder.build();
        notificationManager.notify(id, notification);
    }

    private static void append(StringBuilder text, String part) {
        if (part != null && !part.equals("")) {
            text.append(" · ").append(part);
        }
    }
}
