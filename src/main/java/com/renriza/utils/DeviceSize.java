/*
 * Reads the default display's pixel size, caching it in static fields and returning it as {height,
 * width}.
 */
package com.renriza.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DeviceSize {

  public static int heightWindow  = 0;
  public static int widthWindow   = 0;
  public static int[] size(Activity activity){
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    heightWindow = displayMetrics.heightPixels;
    widthWindow = displayMetrics.widthPixels;
    // Height comes first, so index 0 is height and index 1 is width.
    return new int[]{heightWindow, widthWindow};
  }
}
