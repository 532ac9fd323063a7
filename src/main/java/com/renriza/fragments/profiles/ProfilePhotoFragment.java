/*
 * Gives the profile photo screen its shutter, front/back camera switch and flash toggle, all
 * driving the camera view held in PostImageFragment.mCameraView. A capture first registers a
 * one-off listener and then calls captureImage; when the JPEG bytes arrive they are written to a
 * timestamped file in the app's external cache directory. After that write, the location
 * singleton's orientation listener is disabled, the file URI is stored on MainProfileActivity and
 * the activity moves on to the upload step. The camera side in use is kept in isFront and copied
 * into MainActivity.isFront after each switch.
 */
package com.renriza.fragments.profiles;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurgle.camerakit.CameraListener;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.singletons.DataLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfilePhotoFragment  extends Fragment implements View.OnClickListener{

    /**
     * False means the back camera is active, which is the state the switch handler assumes on
     * first use.
     */
    boolean isFront = false;
    RelativeLayout profileCameraControls;
    ImageView cameraRotation;
    ImageView flashImage;
    /**
     * Holds the value last passed to setFlash; setupFlashMode only moves it between 0 and 1.
     */
    int flashMode = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_profile, container, false);
        view.findViewById(R.id.button_take_picture).setOnClickListener(this);


        profileCameraControls = (RelativeLayout) view.findViewById(R.id.profile_camera_controls);
        // These params replace whatever the layout gave the controls, pinning them to the parent's
        // bottom with a margin of 25 pixels (LayoutParams margins are raw pixels, not dp).
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.bottomMargin = 25;
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        profileCameraControls.setLayoutParams(params1);


        /* ACTIVACION DE FLASH Y ROTACION DE CAMARA */
        cameraRotation = (ImageView) view.findViewById(R.id.change_camera);
        flashImage = (ImageView) view.findViewById(R.id.flash_image);

        cameraRotation.setOnClickListener(this);
        flashImage.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_take_picture:
                takePhoto();
                break;
            case R.id.change_camera:
                // facing: 1 = front, 0 = back
                PostImageFragment.mCameraView.setFacing(isFront ? 0 : 1);
                if (isFront) {
                    flashImage.setVisibility(View.VISIBLE);
                } else {
                    flashImage.setVisibility(View.GONE);
                }

                // The flip comes after the branches above because they must read the side that was
                // active before the switch.
                isFront = !isFront;
                MainActivity.isFront = isFront;
                break;
            case R.id.flash_image:
                setupFlashMode();

                break;

            default:
                break;
        }

    }

    /**
     * Flips flash between off and on and keeps the icon in step, e.g. flashMode 0 becomes 1,
     * setFlash(1) and the ic_flash_on drawable.
     */
    private void setupFlashMode() {
        switch (flashMode) {
            case 0:
                flashMode = 1;
                PostImageFragment.mCameraView.setFlash(1);
                flashImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_flash_on));
                break;
            case 1:
                flashMode = 0;
                PostImageFragment.mCameraView.setFlash(0);
                flashImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_flash_off));
                break;

            default:
                break;
        }


    }

    /**
     * The name has one-second resolution, so two captures within the same second resolve to the
     * same file and the later write replaces the earlier one; mkdirs makes sure the cache
     * directory exists first.
     */
    private File getOutputPictureFile() {
        final String path = MyApplication.Companion.getAppContext().getExternalCacheDir().getAbsolutePath();
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File outputPictureDir = new File(path);
        outputPictureDir.mkdirs();
        return new File(outputPictureDir, "IMG_" + timeStamp + ".jpg");
    }

    private void takePhoto() {

        // The listener is set before captureImage so that it is already in place when the picture
        // arrives; it replaces any listener set by an earlier capture.
        PostImageFragment.mCameraView.setCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] picture) {
                super.onPictureTaken(picture);

                File mOutputFile = getOutputPictureFile();

                try {
                    FileOutputStream outputStream = new FileOutputStream(mOutputFile);
                    try {
                        outputStream.write(picture);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                    Uri outputUri = Uri.fromFile(mOutputFile);
                    DataLocation.Companion.getInstance().getMOrientationListener().disable();
                    Uri mOutputUri = outputUri;
                    String uri = mOutputUri.toString();
                    ((MainProfileActivity) getActivity()).photoTaken = true;
                    ((MainProfileActivity) getActivity()).outputUri = uri;
                    ((MainProfileActivity) getActivity()).goToUpload();


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });

        // Capture is asynchronous; the result is handled only by the listener registered above.
        PostImageFragment.mCameraView.captureImage();

    }



}
