/*
 * Lets the user frame a picture as a tall profile image, then crops and saves it and uploads it
 * together with the activity's circular image. onCreateView fills static view fields and calls
 * showImage with the activity's outputUri, which loads the picture into a PhotoView bounded by a
 * portrait crop overlay and into a blurred background. The next button runs saveOutput, which
 * stores the cropped JPEG's URI as portraitUri and calls uploadImage. uploadImage compresses the
 * circular file to a max height of 500 and the portrait to 700, then sends both in one multipart
 * request. On a matching reply it stores both returned URLs and steps the activity back three
 * screens.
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
import com.renriza.customviews.cropImage.cropoverlay.CropOverlayPortraitView;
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

public class EditProfilePortraitImageFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of this instance's layout, used by onDestroyView and the upload callbacks to find
     * views.
     */
    View view;
    /**
     * These are static so the static showImage can reach them. A newer instance's onCreateView
     * replaces the earlier instance's views, and onDestroyView clears its own.
     */
    static Activity sActivity;

    protected static ImageView imgContent;
    static PhotoView sPhotoView;
    static BlurringView profileBlur;
    /**
     * Queried for its bounds by the PhotoView through the listener set in showImage.
     */
    static CropOverlayPortraitView mCropOverlayPortraitView;
    static RelativeLayout blurredView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Precondition for showImage, which reads every static field set here. The host must be a
     * MainProfileActivity, or the cast before showImage fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(2131492996, container, false);

        // Stored first so that the Ion load in showImage has a context.
        sActivity = getActivity();

        imgContent = (ImageView) view.findViewById(R.id.edit_profile_image_background);
        sPhotoView = (PhotoView) view.findViewById(R.id.edit_profile_image_user);
        profileBlur = (BlurringView) view.findViewById(R.id.edit_profile_image_blurring);
        blurredView = (RelativeLayout) view.findViewById(R.id.blurred_view);
        mCropOverlayPortraitView = (CropOverlayPortraitView) view.findViewById(R.id.edit_profile_portrait_overlay);

        view.findViewById(R.id.edit_profile_image_next).setOnClickListener(this);
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);

        // The load is asynchronous; the fields above are already set because the callback uses
        // them.
        showImage(((MainProfileActivity) getActivity()).outputUri);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Compares view identity so that a newer instance's fields, set by its own onCreateView,
        // survive this instance's teardown.
        if (imgContent == view.findViewById(R.id.edit_profile_image_background)) {
            sActivity = null;
            imgContent = null;
            sPhotoView = null;
            profileBlur = null;
            mCropOverlayPortraitView = null;
            blurredView = null;
        }
    }

    /**
     * Acts on the views that the statics hold when Ion finishes loading. noCache forces a fresh
     * read of the source, and smartSize(false) stops Ion from downscaling the bitmap.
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
                        // Returns early if the view was destroyed while the bitmap was loading,
                        // because the statics are null by then.
                        if (sPhotoView == null) {
                            return;
                        }
                        if (e == null) {
                            // CENTER_CROP is applied only to pictures taller than they are wide.
                            // Wide and square pictures keep their existing scale type, while all
                            // three branches set MATCH_PARENT on both axes.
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
                            // The fit scale anchors the zoom range. If it comes back as 0.4,
                            // medium becomes 0.8, maximum 1.2, and the view opens at 0.4.
                            float min = sPhotoView.setMinimumScaleToFit(d);

                            sPhotoView.setMaximumScale(min * 3);
                            sPhotoView.setMediumScale(min * 2);
                            sPhotoView.setScale(min);

                            // Each call reads the overlay's bounds anew, so PhotoView sees them as
                            // currently laid out.
                            sPhotoView.setImageBoundsListener(new IGetImageBounds() {
                                @Override
                                public Rect getImageBounds() {
                                    return mCropOverlayPortraitView.getImageBounds();
                                }
                            });

                            // The background shows the same bitmap, and the BlurringView renders a
                            // blurred copy of it.
                            imgContent.setImageBitmap(result);
                            profileBlur.setBlurredView(imgContent);
                        } else {
                            // On a failed load the views stay blank and no retry follows.
                            Log.e("ERROR", "FOTO");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends two files in one multipart request. The wait overlay is hidden when the request
     * fails or the response lacks the profile key.
     */
    private void uploadImage() {
        // Shown before the two compressions below, which return files directly and so run ahead of
        // the request.
        view.findViewById(R.id.overlay_dark_wait_response).setVisibility(View.VISIBLE);
        // The path carries the raw user id, its toBase64 form and the session token.
        String url = "https://service.example/ws/index.php/service/ws/" + "ws_id/61" + "/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() + "/vrs/2/user_id/" + toBase64(DataUser.Companion.getInstance().getUserId());

        File fileCircle = new File(((MainProfileActivity) getActivity()).circularUri.replace("file://", ""));
        File compressedCircleFile = new Compressor.Builder(getActivity())
                .setMaxHeight(500)
                .setQuality(99)
                .build()
                .compressToFile(fileCircle);

        // The portrait is allowed a larger max height, 700 against 500 for the circular image, and
        // both use quality 99.
        File filePortrait = new File(((MainProfileActivity) getActivity()).portraitUri.replace("file://", ""));
        File compressedPortraitFile = new Compressor.Builder(getActivity())
                .setMaxHeight(700)
                .setQuality(99)
                .build()
                .compressToFile(filePortrait);

        //Indispensibles para subir la imagen - direccion del servicio web (modificar por archivo)
        Ion.with(MyApplication.Companion.getAppContext())
                .load(url)
                .setTimeout(15000)
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long uploaded, long total) {
                        // Integer percent from longs: 300 of 1200 bytes logs 25.
                        Log.d("TOCKT: UPLOAD", total+ " - " + uploaded + " = "+(uploaded * 100) / total );
                    }
                })
                .setMultipartFile("user_image_profile_url_file", compressedCircleFile)
                .setMultipartFile("user_image_profile_movil_url_file", compressedPortraitFile)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if(e == null) {
                            // Both profile URLs are stored and the activity steps back three only
                            // when the response text contains the profile key. Otherwise the
                            // overlay is hidden.
                            if (result.get("ws_response").getAsJsonObject().toString().contains("result_profile_image_url_file")) {
                                // The presence check covers only result_profile_image_url_file,
                                // but the next assignment also reads
                                // result_profile_image_movil_url_file from the same data object.
                                DataUser.Companion.getInstance().getUser().user_image_profile_url
                                        = result.get("ws_response").getAsJsonObject().get("data").getAsJsonObject().get("result_profile_image_url_file").getAsString();

                                DataUser.Companion.getInstance().getUser().user_image_profile_second_url
                                        = result.get("ws_response").getAsJsonObject().get("data").getAsJsonObject().get("result_profile_image_movil_url_file").getAsString();

                                // The activity can be gone when the reply arrives; the model
                                // fields above are still updated in that case.
                                if (getActivity() != null) {
                                    ((MainProfileActivity) getActivity()).BackSteps(3);
                                }

                            } else {
                                view.findViewById(R.id.overlay_dark_wait_response).setVisibility(View.GONE);
                            }
                        }else{
                            // On a network or parse error the overlay is hidden and the screen
                            // stays as it was.
                            view.findViewById(R.id.overlay_dark_wait_response).setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * NO_WRAP Base64 with '/' mapped to ',' and '+' to '.', so the result can sit in a
     * URL path segment. For example, "1" becomes "MQ==".
     */
    private String toBase64(String data){
        //base64
        byte[] ba = new byte[0];
        try {
            ba = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // ',' and '.' are outside the Base64 alphabet, so the two replacements cannot collide.
        return Base64.encodeToString(ba, Base64.NO_WRAP).replace("/", ",").replace("+", ".");
    }

    /**
     * Builds a name from the current time to the second in the external cache directory. A second
     * save within the same second reuses the name, and the later write replaces the file. mkdirs
     * creates the directory if needed; the file is created only when saveOutput opens it.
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
     * Writes the cropped bitmap as a JPEG at quality 90. portraitUri is set before uploadImage
     * runs because uploadImage reads it. If writing throws IOException, no upload starts and the
     * overlay stays hidden.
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

            // The orientation listener is disabled only once the file is safely written.
            DataLocation.Companion.getInstance().getMOrientationListener().disable();
            ((MainProfileActivity) getActivity()).portraitUri = uri.toString();
            uploadImage();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Next saves and uploads the crop; back defers to the activity's back handling.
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
