/*
 * Detects Samsung devices by a case-insensitive manufacturer match and holds a fixed 640x480
 * preview size.
 */
package com.renriza.utils;

import android.os.Build;

public class ManufacturerUtil {

  public static final Integer SAMSUNG_S3_PREVIEW_WIDTH        = 640;
  public static final Integer SAMSUNG_S3_PREVIEW_HEIGHT       = 480;

  public static boolean isSamsungDevice() {
    return "samsung".equals(Build.MANUFACTURER.toLowerCase());
  }
}
