// Stand-in for CameraKit (com.flurgle.camerakit.CameraView): a camera is a device, so this is a plain
// FrameLayout with no camera behind it. While started (start()/stop()), captureImage() hands the
// listener a 320x240 JPEG of one solid colour that tells the facing apart (back slate, front amber)
// and is lighter with the flash on; startRecordingVideo()/stopRecordingVideo() hand it an .mp4 file
// (one such frame lasting the time recorded) written to the app's external Movies dir, else its
// files dir. stop() while recording drops the recording. Results reach the listener on the main looper.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class CameraView extends FrameLayout {
    private static final int FRAME_WIDTH = 320, FRAME_HEIGHT = 240;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraListener listener;
    private int facing = CameraKit.Constants.FACING_BACK;
    private int flash = CameraKit.Constants.FLASH_OFF;
    private int method, videoQuality, focus, zoom;
    private boolean started;
    private long recordingSince = -1;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        recordingSince = -1;
        started = false;
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    public void setFacing(int facing) { this.facing = facing; }
    public int getFacing() { return facing; }

    public int toggleFacing() {
        facing = facing == CameraKit.Constants.FACING_BACK ? CameraKit.Constants.FACING_FRONT : CameraKit.Constants.FACING_BACK;
        return facing;
    }

    public void setFlash(int flash) { this.flash = flash; }
    public int getFlash() { return flash; }

    public int toggleFlash() {
        flash = flash == CameraKit.Constants.FLASH_ON ? CameraKit.Constants.FLASH_OFF : CameraKit.Constants.FLASH_ON;
        return flash;
    }

    public void setMethod(int method) { this.method = method; }
    public void setVideoQuality(int videoQuality) { this.videoQuality = videoQuality; }
    public void setFocus(int focus) { this.focus = focus; }
    public void setZoom(int zoom) { this.zoom = zoom; }

    /** Stand-in accessors for reading the camera's state back. */
    public boolean isStarted() { return started; }
    public boolean isRecording() { return recordingSince >= 0; }

    public void captureImage() {
        if (!started) {
            Log.w("CameraView", "captureImage() while the camera is stopped");
            return;
        }
        final byte[] jpeg = frame();
        final CameraListener target = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) target.onPictureTaken(jpeg);
            }
        });
    }

    public void startRecordingVideo() {
        if (!started || isRecording()) return;
        recordingSince = SystemClock.uptimeMillis();
    }

    public void stopRecordingVideo() {
        if (!isRecording()) return;
        long duration = Math.max(1, SystemClock.uptimeMillis() - recordingSince);
        recordingSince = -1;
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) dir = getContext().getFilesDir();
        final File video = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        try {
            JpegMovie.write(video, frame(), FRAME_WIDTH, FRAME_HEIGHT, duration);
        } catch (IOException e) {
            Log.e("CameraView", "could not write " + video, e);
            return;
        }
        final CameraListener target = listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) target.onVideoTaken(video);
            }
        });
    }

    private byte[] frame() {
        int colour = facing == CameraKit.Constants.FACING_FRONT ? Color.rgb(0xc8, 0x8a, 0x2e) : Color.rgb(0x46, 0x5a, 0x6e);
        if (flash == CameraKit.Constants.FLASH_ON) {
            colour = Color.rgb((Color.red(colour) + 255) / 2, (Color.green(colour) + 255) / 2, (Color.blue(colour) + 255) / 2);
        }
        Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
