/*
 * Launches the app's launcher activity under Robolectric with the StandIn service running, prints
 * the texts it shows and draws its decor view to target/screen.png. The activity is found by
 * querying the package for ACTION_MAIN with CATEGORY_LAUNCHER, so the test follows whatever
 * launcher activity the manifest declares.
 */
package com.renriza;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renriza.testing.Screens;
import com.renriza.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the stand-in web service and launches the app from the
 * launcher activity of its manifest under Robolectric, prints the texts of the screen it shows
 * and saves a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match. If the manifest declares no launcher activity the list is empty
        // and get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> first = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view gets laid out and has a size to draw.
        Activity screen = Robolectric.buildActivity(first, launcher).setup().visible().get();

        View root = screen.getWindow().getDecorView();
        System.out.println("The app shows " + first.getSimpleName() + ":");
        for (String text : Screens.texts(root)) System.out.println("  " + text);
        try {
            // Width and height are clamped to at least 1 because Bitmap.createBitmap rejects zero
            // sizes, which a view that was never laid out reports.
            Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + file.getAbsolutePath());
        } catch (Throwable e) {
            System.out.println("No picture of the screen: " + e);
        }
    }
}
