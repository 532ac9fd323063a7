package com.renriza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renriza.singletons.DataUser;

import org.robolectric.RuntimeEnvironment;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** What a screen shows, and the device state a screen starts from. */
public final class Screens {
    private Screens() {
    }

    /** The texts of the shown text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    public static boolean shows(Activity activity, String text) {
        for (String each : texts(activity.getWindow().getDecorView())) {
            if (each.contains(text)) return true;
        }
        return false;
    }

    /** A device id, as every device has one (Robolectric's has none). */
    public static void device() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** The session of a user made with StandIn.newUser, as the app stores it after a login. */
    public static void logIn(String[] user) {
        device();
        // what the app's process holds across screens starts empty, as in a new process
        com.renriza.singletons.DataLocation location = com.renriza.singletons.DataLocation.Companion.getInstance();
        location.setMLastLocation(null);
        location.setZone(null);
        location.setFakezone(null);
        location.setLastfakezoneLoadInMain(null);
        com.renriza.MainActivity.isFakeZone = false;
        com.renriza.MainActivity.reload = false;
        DataUser.Companion.getInstance().saveData(user[0], user[1], "1", new Timestamp(System.currentTimeMillis()), "null");
    }

    /** The device stands at this position, with the permission to read it. */
    public static void at(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
