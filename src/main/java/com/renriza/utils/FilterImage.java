/*
 * Image and resource helpers built on the application context: resource lookup by name,
 * RenderScript blur, and saving a bitmap as a timestamped JPEG in the external cache directory.
 * bitmapToFile depends on getOutputPictureFile to choose the file path.
 */
package com.renriza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.renriza.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FilterImage {
  /**
   * Returns 0 if no drawable with that name exists in the app package.
   */
  public static int getResourseDrawable (String name) {
    return MyApplication.Companion.getAppContext().getResources().getIdentifier(name, "drawable", MyApplication.Companion.getAppContext().getPackageName());
  }

  public static String getStringResourceByName(String aString)  {

    try {
      String packageName = MyApplication.Companion.getAppContext().getPackageName();
      // An unknown name yields id 0, which makes getString throw, so the catch below returns a
      // single fixed character in place of the text.
      int resId = MyApplication.Companion.getAppContext().getResources().getIdentifier(aString, "string", packageName);
      return MyApplication.Companion.getAppContext().getString(resId);
    } catch (Exception e){
      return String.valueOf((char) 0x0e900);
    }
  }

  /**
   * Below API 17 the input is returned unchanged; otherwise the result is a new mutable ARGB_8888
   * copy and the original is not modified.
   */
  public static Bitmap getBlurredBitmap(Context context, Bitmap originalBitmap, int radius) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      if (originalBitmap == null) return null;
      // The radius is clamped to 1..25, the range ScriptIntrinsicBlur accepts, so a request of 40
      // blurs with 25.
      if ((radius < 1)) {
        radius = 1;
      }
      if ((25 < radius)) {
        radius = 25;
      }
      Bitmap bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

      RenderScript rs = RenderScript.create(context);
      ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
      Allocation inputAlloc = Allocation.createFromBitmap(rs, originalBitmap);
      Allocation outputAlloc = Allocation.createFromBitmap(rs, bitmap);
      intrinsicBlur.setRadius(radius);
      intrinsicBlur.setInput(inputAlloc);
      intrinsicBlur.forEach(outputAlloc);
      outputAlloc.copyTo(bitmap);
      // All RenderScript objects are released here because a new context is created on every call.
      inputAlloc.destroy();
      outputAlloc.destroy();
      intrinsicBlur.destroy();
      rs.destroy();
      return bitmap;
    } else {
      return originalBitmap;
    }
  }

  public static File getOutputPictureFile() {
    String cacheDir = MyApplication.Companion.getAppContext().getExternalCacheDir().getAbsolutePath();
    // Timestamp resolution is one second, so two files requested within the same second get the
    // same name and the later write replaces the earlier.
    String timeStamp =
        new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    File storageDir = new File(cacheDir);
    storageDir.mkdirs();
    return new File(storageDir, "IMG_" + timeStamp + ".jpg");
  }

  public static File bitmapToFile(Bitmap bitmap) {
    File file = getOutputPictureFile();
    // JPEG quality 85; on a write error the stack trace is printed and the file is still returned,
    // possibly empty or missing.
    try (OutputStream fOut = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return file;
  }
}
