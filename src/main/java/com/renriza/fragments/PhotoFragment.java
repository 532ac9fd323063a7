/*
 * Camera controls for taking a photo, acting on the camera view held statically by
 * PostTockActivity2 instead of one of its own. Taps switch between the front and back camera,
 * toggle the flash, or capture. A capture first registers a listener and then calls captureImage;
 * the listener writes the picture bytes to a new file and opens PostTockActivity with that file's
 * URI. The front/back choice is also written to MainActivity.isFront.
 */
package com.renriza.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flurgle.camerakit.CameraKit;
import com.flurgle.camerakit.CameraListener;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.activitys.PostTockActivity;
import com.renriza.activitys.PostTockActivity2;
import com.renriza.singletons.DataLocation;
import com.renriza.utils.FilterImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoFragment extends Fragment implements View.OnClickListener{

    ImageView cameraRotation, flashImage;

    /**
     * Starts false and is flipped after each facing change, so it names the camera in use after
     * the tap.
     */
    boolean isFront = false;

    /**
     * 0 means flash off and 1 means on; since it starts at 0, the first flash tap turns the flash
     * on.
     */
    int flashMode = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_mystreamtock_fragment, container, false);

        rootView.findViewById(R.id.take_photo).setOnClickListener(this);

        cameraRotation = (ImageView) rootView.findViewById(R.id.camera_rotation);
        flashImage = (ImageView) rootView.findViewById(R.id.flash);

        cameraRotation.setOnClickListener(this);
        flashImage.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.take_photo:
                takePhoto();
                break;

            case R.id.camera_rotation:
                // Worked case: with isFront false the camera turns to the front, the flash icon is
                // hidden and isFront becomes true; the next tap turns back, shows the icon again
                // and sets it to false.
                PostTockActivity2.mCameraView.setFacing((isFront ? CameraKit.Constants.FACING_BACK : CameraKit.Constants.FACING_FRONT));

                flashImage.setVisibility((isFront? View.VISIBLE : View.GONE));

                isFront = !isFront;
                MainActivity.isFront = isFront;

                break;

            case R.id.flash:
                setupFlashMode();
                break;

            default:
                break;
        }
    }

    /**
     * Toggles between the two modes, changing both the camera and the icon; any other flashMode
     * value leaves everything untouched.
     */
    private void setupFlashMode() {
        switch (flashMode){

            // OFF
            case 0:
                flashMode = 1;
                PostTockActivity2.mCameraView.setFlash(CameraKit.Constants.FLASH_ON);
                flashImage.setImageDrawable(getResources().getDrawable(R.drawable.fash_on));
                break;

            // ON
            case 1:
                flashMode = 0;
                PostTockActivity2.mCameraView.setFlash(CameraKit.Constants.FLASH_OFF);
                flashImage.setImageDrawable(getResources().getDrawable(R.drawable.fash_off));
                break;


            default:
                break;

        }
    }

    private void takePhoto() {
        // The listener is set before captureImage so the captured bytes reach this callback.
        PostTockActivity2.mCameraView.setCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] picture) {
                super.onPictureTaken(picture);
                File photoFile = FilterImage.getOutputPictureFile();

                try {
                    FileOutputStream out = new FileOutputStream(photoFile);
                    try {
                        out.write(picture);
                        out.flush();
                    } finally {
                        // Closed in finally so the file handle is released even when the write
                        // fails.
                        out.close();
                    }

                    @SuppressWarnings("ConstantConditions") String url = Uri.fromFile(photoFile).toString();

                    // The orientation listener is turned off before leaving for the post screen.
                    DataLocation.Companion.getInstance().getMOrientationListener().disable();

                    Intent intent = new Intent(getActivity(), PostTockActivity.class);

                    intent.putExtra("url", url);
                    intent.putExtra("type", "photo");
                    intent.putExtra("tock_content", "");

                    // These static flags are set before the activity starts so the next screens
                    // see them.
                    PostTockActivity.parent = 0;
                    MainActivity.photoTaken = true;
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } catch (IOException e) {
                    // On a write error the trace is printed and no post screen is opened.
                    e.printStackTrace();
                }

            }
        });
        PostTockActivity2.mCameraView.captureImage();
    }

}
