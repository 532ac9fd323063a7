/*
 * Shows the image at the host activity's outputUri in a zoomable PhotoView under a circular crop
 * overlay, with a blurred copy behind it, and saves the circled region as a JPEG for
 * MainProfileActivity. showImage is static and works through static view references set in
 * onCreateView and cleared in onDestroyView, so its callback returns early once the view is gone.
 * Tapping next runs saveOutput. It writes the cropped bitmap to a timestamped file in the external
 * cache, stores that file's URI in circularUri, sets editPhotoType to 1 and calls goToUpload.
 * uploadImage sends a compressed image file with location and an optional description as a
 * multipart request and restarts the profile activity on success.
 */
package com.renriza.fragments.profiles;

import android.app.Activity;
import android.content.Intent;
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
import com.renriza.customviews.SoinRomanEditText;
import com.renriza.customviews.cropImage.cropoverlay.CropOverlayCircleView;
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

public class EditProfileCircleImageFragment extends Fragment implements View.OnClickListener {

    View view;

    protected SoinRomanEditText descriptionText;
    /**
     * Static so that the static showImage and its callback can reach the views. They stay valid
     * only between onCreateView and onDestroyView.
     */
    protected static ImageView imgContent;
    static CropOverlayCircleView mCropOverlayCircleView;
    static PhotoView sPhotoView;
    static BlurringView profileBlur;
    static RelativeLayout blurredView;
    static Activity sActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(2131492994, container, false);
        // Stored so that the static showImage has a context for Ion. It is cleared in
        // onDestroyView.
        sActivity = getActivity();

        imgContent = (ImageView) view.findViewById(R.id.edit_profile_image_background);
        sPhotoView = (PhotoView) view.findViewById(R.id.edit_profile_image_user);
        profileBlur = (BlurringView) view.findViewById(R.id.edit_profile_blur);
        blurredView = (RelativeLayout) view.findViewById(R.id.blurred_view);
        mCropOverlayCircleView = (CropOverlayCircleView) view.findViewById(R.id.edit_profile_circle_overlay);

        view.findViewById(R.id.edit_profile_image_next).setOnClickListener(this);
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);

        // The host must be a MainProfileActivity, or the cast throws ClassCastException.
        showImage(((MainProfileActivity) getActivity()).outputUri);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the static references stops them from holding views and the activity after the
        // view is destroyed. It also makes a pending showImage callback return early.
        imgContent = null;
        mCropOverlayCircleView = null;
        sPhotoView = null;
        profileBlur = null;
        blurredView = null;
        sActivity = null;
    }

    public static void showImage(String uri) {
        // noCache makes Ion reload the URI rather than reuse a cached bitmap, and smartSize(false)
        // turns off Ion's automatic downsizing, so the bitmap keeps its full size for cropping.
        Ion.with(sActivity)
                .load(uri)
                .noCache()
                .withBitmap()
                .smartSize(false)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (imgContent == null || sPhotoView == null) {
                            return;
                        }
                        if (e == null) {
                            // All three branches make the background fill its parent; only a
                            // portrait bitmap also gets CENTER_CROP. For example, 600x800 is
                            // center-cropped, while 800x600 or 700x700 keep the layout's scale
                            // type.
                            if (result.getHeight() > result.getWidth()) {
                                ViewGroup.LayoutParams params = imgContent.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                                imgContent.setLayoutParams(params);
                                imgContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else if (result.getWidth() > result.getHeight()) {
                                ViewGroup.LayoutParams params = imgContent.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                                imgContent.setLayoutParams(params);
                            } else {
                                Log.d("TOCKT: TAMAÑO", "SQUARE");

                                ViewGroup.LayoutParams params = imgContent.getLayoutParams();
                                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                                imgContent.setLayoutParams(params);
                            }

                            sPhotoView.setImageBitmap(result);

                            BitmapDrawable bmpDR = new BitmapDrawable(MyApplication.Companion.getAppContext().getResources(), result);
                            // minScale is what setMinimumScaleToFit returns, and the other zoom
                            // levels derive from it. For example, 0.5 gives a maximum of 1.5, a
                            // medium of 1.0 and a starting scale of 0.5.
                            float minScale = sPhotoView.setMinimumScaleToFit(bmpDR);

                            sPhotoView.setMaximumScale(minScale * 3);
                            sPhotoView.setMediumScale(minScale * 2);
                            sPhotoView.setScale(minScale);
                            // PhotoView gets the crop area's bounds from the circular overlay
                            // through this listener.
                            sPhotoView.setImageBoundsListener(new IGetImageBounds() {
                                @Override
                                public Rect getImageBounds() {
                                    return mCropOverlayCircleView.getImageBounds();
                                }
                            });

                            imgContent.setImageBitmap(result);
                            // The blurring view is pointed at imgContent only after imgContent has
                            // its bitmap, so it blurs the loaded image.
                            profileBlur.setBlurredView(imgContent);
                        } else {
                            Log.e("ERROR", "FOTO");
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void uploadImage() {
        // The spinner stays visible until the request callback hides it, on both success and
        // failure.
        view.findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);

        String description = descriptionText.getText().toString();

        // Latitude and longitude come from the last location held by the DataLocation singleton.
        String URL = "http://api.example/ws/index.php/service/ws" +
                "/ws_id/148" +
                "/uid/" + DataUser.Companion.getInstance().getUserId() +
                "/token/" + DataUser.Companion.getInstance().getToken() +
                "/vrs/2" +
                "/gallery_latitude/" + DataLocation.Companion.getInstance().getMLastLocation().getLatitude() +
                "/gallery_longitude/" + DataLocation.Companion.getInstance().getMLastLocation().getLongitude();

        // The description segment is added only when the text is non-empty. It uses the same
        // Base64 encoding with '/' swapped to ',' and '+' to '.' as the other profile screens.
        if (description != null && !description.equals("")) {
            byte[] data = new byte[0];

            try {
                data = description.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String base64 = Base64.encodeToString(data, Base64.NO_WRAP);

            URL = URL + "/gallery_description/" + base64.replace("/", ",").replace("+", ".");
        }

        File image = new File(((MainProfileActivity) getActivity()).outputUri.replace("file://", ""));
        // The compressed copy built with a maximum height of 1040 and quality 99 is the file that
        // gets uploaded.
        File newImage = new Compressor.Builder(getActivity())
                .setMaxHeight(1040)
                .setQuality(99)
                .build()
                .compressToFile(image);

        Ion.with(MyApplication.Companion.getAppContext())
                .load(URL)
                .setTimeout(15000)
                .uploadProgressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Logs the integer percentage. For example, 512 of 2048 bytes logs 25.
                        Log.d("TOCKT: UPLOAD", total + " - " + downloaded + " = " + (downloaded * 100 / total));
                    }
                })
                .setMultipartFile("file_profile", newImage)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d("TOCKT: Result", String.valueOf(result));

                        // Only the transport error is checked; the response body is logged but not
                        // inspected. On success a fresh MainProfileActivity is started with
                        // profileType 0 and the same idProfileUser, after the current one is
                        // finished.
                        if (e == null) {
                            view.findViewById(R.id.progress_spinner).setVisibility(View.GONE);

                            Intent intent = new Intent(getActivity(), MainProfileActivity.class);
                            intent.putExtra("profileType", 0);
                            intent.putExtra("idProfileUser", ((MainProfileActivity) getActivity()).idProfileToRequest);
                            getActivity().finish();
                            startActivity(intent);
                        } else {
                            // On failure the spinner is hidden and the user stays on this screen.
                            view.findViewById(R.id.progress_spinner).setVisibility(View.GONE);

                            e.printStackTrace();
                        }
                    }
                });
    }

    private File getOutputPictureFile() {
        String mydir = MyApplication.Companion.getAppContext().getExternalCacheDir().getAbsolutePath();

        // The name carries a timestamp down to the second, so two saves within the same second
        // target the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "CIRCLE_IMG_" + timeStamp + ".jpg";
        File dir = new File(mydir);

        // Creates the cache directory if it is missing. Its return value is ignored because the
        // directory may already exist.
        dir.mkdirs();

        return new File(dir, imageFileName);
    }

    private void saveOutput() {
        Bitmap croppedImage = sPhotoView.getCroppedImage();
        File croppedImageFile = getOutputPictureFile();

        try {
            FileOutputStream fOut = new FileOutputStream(croppedImageFile);

            // The cropped bitmap is written as JPEG at quality 90.
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, fOut);

            fOut.flush();
            fOut.close();

            String outputUri = Uri.fromFile(croppedImageFile).toString();

            // The file is flushed and closed before its URI is handed over, so goToUpload sees the
            // complete image. The orientation listener is turned off first, then circularUri and
            // editPhotoType are set before goToUpload is called.
            DataLocation.Companion.getInstance().getMOrientationListener().disable();

            ((MainProfileActivity) getActivity()).circularUri = outputUri;
            ((MainProfileActivity) getActivity()).editPhotoType = 1;
            ((MainProfileActivity) getActivity()).goToUpload();
        } catch (IOException e) {
            // On an I/O failure nothing is passed to the activity, and the crop screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_profile_image_next: {
                saveOutput();
                break;
            }
            case R.id.button_post: {
                uploadImage();
                break;
            }

            case R.id.button_profile_back: {
                getActivity().onBackPressed();
            }
        }
    }
}
