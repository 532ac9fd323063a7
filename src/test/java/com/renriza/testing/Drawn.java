package com.renriza.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.koushikdutta.ion.Ion;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts a screen as a device shows it: its first frame is drawn before the first network answer
 * comes in (the network thread waits until then), so a screen's pages exist when its data arrives.
 */
public final class Drawn {
    private Drawn() {
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        CountDownLatch drawn = new CountDownLatch(1);
        Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> {
            try {
                drawn.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        try {
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return controller;
        } finally {
            drawn.countDown();
        }
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }
}
