/*
 * Lets the user frame a picture as a wide cover image, then crops, saves and uploads it.
 * onCreateView puts its views into static fields and calls showImage with the activity's
 * outputUri. showImage loads that picture with Ion into a zoomable PhotoView, bounded by a
 * landscape crop overlay, and into a blurred background. The next button runs saveOutput, which
 * writes the cropped bitmap as a JPEG, records its URI as the activity's landscapeUri and calls
 * uploadImage. uploadImage compresses that file and posts it as a multipart request; on a matching
 * reply it updates the user model and steps the activity back two screens.
 */
package com.renriza.fragments.profiles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fivehundredpx.android.blur.BlurringView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.compressor.Compressor;
import com.renriza.customviews.cropImage.cropoverlay.CropOverlayLandscapeView;
import com.renriza.customviews.cropImage.photoview.IGetImageBounds;
import com.renriza.customviews.cropImage.photoview.PhotoView;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EditProfileLandscapeImageFragment extends Fragment implements View.OnClickListener {

    /**
     * The inflated root, kept per instance. onDestroyView and both upload callbacks look up views
     * through it, so it must be set before either runs.
     */
    View view;
    /**
     * These are static so the static showImage can reach them. Each onCreateView overwrites them
     * and onDestroyView clears its own, so they point at the most recently created instance's
     * views while that view exists.
     */
    static Activity sActivity;

    protected static ImageView imgContent;
    static PhotoView sPhotoView;
    static BlurringView profileBlur;
    /**
     * Its bounds reach the PhotoView through the IGetImageBounds listener installed in showImage.
     */
    static CropOverlayLandscapeView mCropOverlayLandscapeView;
    static RelativeLayout blurredView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before showImage can do anything, since showImage reads every static view field.
     * The host must be a MainProfileActivity, or the cast before showImage throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(2131492995, container, false);

        // Ion.with in showImage uses this activity as its context, so it is stored before the load
        // starts.
        sActivity = getActivity();

        imgContent = (ImageView) view.findViewById(R.id.edit_profile_image_background);
        sPhotoView = (PhotoView) view.findViewById(R.id.edit_profile_image_user);
        profileBlur = (BlurringView) view.findViewById(R.id.edit_profile_image_blurring);
        blurredView = (RelativeLayout) view.findViewById(R.id.blurred_view);
        mCropOverlayLandscapeView = (CropOverlayLandscapeView) view.findViewById(R.id.edit_profile_portrait_overlay);

        view.findViewById(R.id.edit_profile_image_next).setOnClickListener(this);
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);

        // Starts the asynchronous load now; the views above are assigned first because the
        // callback reads them.
        showImage(((MainProfileActivity) getActivity()).outputUri);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Identity check on the view: the statics are cleared only while they still hold this
        // instance's background view. If a newer instance has already run onCreateView, its fields
        // are left alone.
        if (imgContent == view.findViewById(R.id.edit_profile_image_background)) {
            sActivity = null;
            imgContent = null;
            sPhotoView = null;
            profileBlur = null;
            mCropOverlayLandscapeView = null;
            blurredView = null;
        }
    }

    /**
     * Static so it can be called without an instance. It works on whichever views the statics hold
     * when the load finishes, not when it starts. noCache makes Ion read the source again each
     * time, and smartSize(false) turns off Ion's automatic downscaling of the bitmap.
     */
    public static void showImage(String imgUri) {
        Ion.with(sActivity)
                .load(imgUri)
                .noCache()
                .withBitmap()
                .smartSize(false)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        // The load is asynchronous. Once onDestroyView has cleared the statics
                        // this returns early, so a late result never touches views that are gone.
                        if (sPhotoView == null) {
                            return;
                        }
                        if (e == null) {
                            // Only a taller-than-wide picture switches the background to
                            // CENTER_CROP. Wide and square pictures keep the layout's scale type,
                            // although all three branches set MATCH_PARENT on both axes.
                            if (result.getHeight() > result.getWidth()) { //PORTRAIT
                                ViewGroup.LayoutParams parames = imgContent.getLayoutParams();
                                parames.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                parames.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                imgContent.setLayoutParams(parames);
                                imgContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else if (result.getWidth() > result.getHeight()) { //LANDSCAPE
                                ViewGroup.LayoutParams parames = imgContent.getLayoutParams();
                                parames.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                parames.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                imgContent.setLayoutParams(parames);
                            } else { //SQUARE
                                Log.d("TOCKT: TAMAÑO", "SQUARE");
                                ViewGroup.LayoutParams parames = imgContent.getLayoutParams();
                                parames.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                parames.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                imgContent.setLayoutParams(parames);
                            }

                            sPhotoView.setImageBitmap(result);

                            BitmapDrawable d = new BitmapDrawable(MyApplication.Companion.getAppContext().getResources(), result);
                            // setMinimumScaleToFit returns the scale at which the drawable fits,
                            // and the other zoom levels are multiples of it. With a fit scale of
                            // 0.5, medium is 1.0, maximum is 1.5, and the image starts fully
                            // zoomed out at 0.5.
                            float min = sPhotoView.setMinimumScaleToFit(d);

                            sPhotoView.setMaximumScale(min * 3);
                            sPhotoView.setMediumScale(min * 2);
                            sPhotoView.setScale(min);

                            // The bounds are read from the overlay each time PhotoView asks, so
                            // they follow the overlay's current layout.
                            sPhotoView.setImageBoundsListener(new IGetImageBounds() {
                                @Override
                                public Rect getImageBounds() {
                                    return mCropOverlayLandscapeView.getImageBounds();
                                }
                            });

                            // The same bitmap is drawn behind the crop area, and the BlurringView
                            // blurs whatever imgContent shows.
                            imgContent.setImageBitmap(result);
                            profileBlur.setBlurredView(imgContent);
                        } else {
                            // On a failed load the views stay empty and nothing is retried.
                            Log.e("ERROR", "FOTO");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the wait overlay first. The overlay is hidden again when the upload fails or the reply
     * lacks the cover key; on success the activity steps back instead.
     */
    private void uploadImage() {
        // The overlay appears before the compression below. That compression returns a file
        // directly, so it runs before the request is sent.
        view.findViewById(R.id.overlay_dark_wait_response).setVisibility(View.VISIBLE);
        // The path carries the raw user id, its toBase64 form and the session token.
        String url = "https://service.example/ws/index.php/service/ws/" + "ws_id/61" + "/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() + "/vrs/2/user_id/" + toBase64(DataUser.Companion.getInstance().getUserId());

        File file = new File(((MainProfileActivity) getActivity()).landscapeUri.replace("file://", ""));

        // Compressor gets a max height of 500 and quality 99, and the file it returns is what gets
        // sent.
        File compressedImageFile = new Compressor.Builder(getActivity())
                .setMaxHeight(500)
                .setQuality(99)
                .build()
                .compressToFile(file);

        File finalFile = compressedImageFile;

        //Indispensibles para subir la imagen - direccion del servicio web (modificar por archivo)
        Ion.with(MyApplication.Companion.getAppContext())
                .load(url)
                .setTimeout(15000)
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long uploaded, long total) {
                        // Integer percent on longs: 250 of 1000 bytes logs 25.
                        Log.d("TOCKT: UPLOAD", total+ " - " + uploaded + " = "+(uploaded * 100) / total );
                    }
                })
                .setMultipartFile("user_image_cover_url_file", finalFile)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d("TOCKT: Result", String.valueOf(result));
                        if(e == null) {
                            // The user model is updated and the activity steps back two only when
                            // the ws_response text contains the cover key. Otherwise only the
                            // overlay is hidden.
                            if (result.get("ws_response").getAsJsonObject().toString().contains("result_user_image_cover_url_file")) {
                                // getActivity() can be null by the time the reply arrives, so each
                                // use of the activity is guarded.
                                MainProfileActivity activity = (MainProfileActivity) getActivity();
                                if (activity != null) activity.profileChanged = true;
                                // The new cover URL is stored in the shared user model even when
                                // the activity is already gone.
                                DataUser.Companion.getInstance().getUser().user_image_cover_url
                                        = result.get("ws_response").getAsJsonObject().get("data").getAsJsonObject().get("result_user_image_cover_url_file").getAsString();

                                // Called last, after profileChanged and the model are set.
                                if (activity != null) activity.BackSteps(2);

                            } else {
                                view.findViewById(R.id.overlay_dark_wait_response).setVisibility(View.GONE);
                            }
                        }else{
                            // On a network or parse error the overlay is hidden and the user stays
                            // on this screen.
                            view.findViewById(R.id.overlay_dark_wait_response).setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Base64 without line breaks (NO_WRAP), with '/' mapped to ',' and '+' to '.' so the
     * value fits in one URL path segment. For example, "12345" becomes "MTIzNDU=", and '=' padding
     * is kept.
     */
    private String toBase64(String data){
        //base64
        byte[] ba = new byte[0];
        try {
            ba = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The replacement order does not matter, because ',' and '.' never occur in Base64 output.
        return Base64.encodeToString(ba, Base64.NO_WRAP).replace("/", ",").replace("+", ".");
    }

    /**
     * Names the file from the current time to the second, inside the app's external cache
     * directory. Two saves in the same second get the same name, and the later write replaces the
     * file. mkdirs creates the directory if it is absent; the file itself is created only when
     * saveOutput opens it.
     */
    private File getOutputPictureFile() {
        final String cacheDir = MyApplication.Companion.getAppContext().getExternalCacheDir().getAbsolutePath();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.getDefault());
        String date = dateFormat.format(new Date());
        String photoFile = "PORTRAIT_IMG_" + date + ".jpg";

        File rootDir = new File(cacheDir);
        rootDir.mkdirs();

        String filepath = rootDir + File.separator + photoFile;
        File pictureFile = new File(filepath);

        return pictureFile;
    }

    /**
     * Writes the cropped region as a JPEG at quality 90, then sets landscapeUri before calling
     * uploadImage, which reads it. An IOException skips the upload, so the wait overlay is never
     * shown.
     */
    private void saveOutput() {
        Bitmap croppedImage = sPhotoView.getCroppedImage();

        File pictureFile = getOutputPictureFile();

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            Uri uri = Uri.fromFile(pictureFile);

            // The orientation listener is turned off only after the file has been written
            // successfully.
            DataLocation.Companion.getInstance().getMOrientationListener().disable();
            ((MainProfileActivity) getActivity()).landscapeUri = uri.toString();
            uploadImage();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Next saves and uploads the crop; back hands control to the activity's own back handling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.edit_profile_image_next:
                saveOutput();
                break;
            case R.id.button_profile_back:
                getActivity().onBackPressed();
                break;
            case R.id.button_post:
                uploadImage();
                break;
        }
    }
}
