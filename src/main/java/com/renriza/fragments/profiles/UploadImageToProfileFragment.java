/*
 * Shows the picture whose URI MainProfileActivity holds in outputUri, takes an optional
 * description and uploads the image to the profile gallery service. showImage loads the file with
 * Ion; for a camera photo, shown by photoTaken true and galeryTaken false, it recompresses the
 * file to a maximum height of 1040 before display and sizes the ImageView by orientation. On post,
 * uploadImage builds a URL whose path segments carry the user id, token, last known location and
 * the Base64 description. It then sends a recompressed copy of the file as a multipart part, and
 * on success asks the activity to reload and open the gallery. The static imgContent and sActivity
 * are set in onCreateView and cleared in onDestroyView, so a load that finishes after the view is
 * gone returns early.
 */
package com.renriza.fragments.profiles;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.compressor.Compressor;
import com.renriza.customviews.SoinRomanEditText;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class UploadImageToProfileFragment extends Fragment implements View.OnClickListener {
    View view;
    protected SoinRomanEditText descriptionText;
    /**
     * Static, so it is shared by every instance of this fragment; onDestroyView clears it so that
     * late callbacks can tell the view has gone.
     */
    protected static ImageView imgContent;
    static Activity sActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_post_profile_tocks, container, false);
        // This must be set before showImage runs below, because showImage hands sActivity to Ion
        // as its context.
        this.sActivity = getActivity();

        imgContent = view.findViewById(R.id.tock_image);
        descriptionText = view.findViewById(R.id.post_tock_text);

        view.findViewById(R.id.button_post).setOnClickListener(this);
        view.findViewById(R.id.button_back).setOnClickListener(this);



        showImage(((MainProfileActivity)getActivity()).outputUri);




        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling both statics is what the guard in showImage's callback checks for.
        imgContent = null;
        sActivity = null;
    }




    /**
     * Ion decodes the file without caching it and with smartSize off; everything else happens in
     * the callback, which may swap the decoded bitmap for a recompressed one before showing it.
     */
    public void showImage(final String filePath) {
        Ion.with(sActivity)
                .load(filePath)
                .noCache()
                .withBitmap()
                .smartSize(false).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap bitmap) {

                // The view or the activity may have been destroyed while the load ran; the
                // callback then stops here.
                if (imgContent == null || sActivity == null) {
                    return;
                }

                if (e == null) {




                    // Only camera photos are recompressed here; once galeryTaken is set, the else
                    // branch clears photoTaken so that later loads show the bitmap as decoded.
                    if (((MainProfileActivity)getActivity()).photoTaken == true && ((MainProfileActivity)getActivity()).galeryTaken == false) {
                        File file = new File(filePath.replace("file://", ""));
                        Bitmap mCompressedImage = new Compressor.Builder(sActivity)
                                .setMaxHeight(1040)
                                .setQuality(99)
                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                .build()
                                .compressToBitmap(file);
                        bitmap = mCompressedImage;
                        ((MainProfileActivity)getActivity()).galeryTaken = false;
                    } else if (((MainProfileActivity)getActivity()).galeryTaken == true) {

                        ((MainProfileActivity)getActivity()).photoTaken = false;
                    }


                    // All three branches make the view fill its parent, but only a portrait bitmap
                    // also gets CENTER_CROP; landscape and square images keep the scale type the
                    // layout gives them.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        ViewGroup.LayoutParams params = imgContent.getLayoutParams();
                        params.width =  ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height =  ViewGroup.LayoutParams.MATCH_PARENT;
                        imgContent.setLayoutParams(params);
                        imgContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else if (bitmap.getWidth() > bitmap.getHeight()) {
                        ViewGroup.LayoutParams params = imgContent.getLayoutParams();
                        params.width =  ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height =  ViewGroup.LayoutParams.MATCH_PARENT;
                        imgContent.setLayoutParams(params);
                    } else {

                        Log.d("TOCKT: TAMA\u00d1O","SQUARE");
                        ViewGroup.LayoutParams params = imgContent.getLayoutParams();
                        params.width =  ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height =  ViewGroup.LayoutParams.MATCH_PARENT;
                        imgContent.setLayoutParams(params);

                    }

                    imgContent.setImageBitmap(bitmap);
                } else {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * The progress bar is shown first and hidden in both outcomes of the request; only a
     * successful response flags the gallery for reload and navigates to it.
     */
    private void uploadImage() {
        view.findViewById(R.id.loading_progressbar_post).setVisibility(View.VISIBLE);
        final String textPost = descriptionText.getText().toString();


        // The version segment is fixed at 2, and latitude and longitude come from the last known
        // location held by DataLocation.
        String url = "https://service.example/ws/index.php/service/ws/ws_id/148/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() + "/vrs/2/gallery_latitude/" + DataLocation.Companion.getInstance().getMLastLocation().getLatitude() + "/gallery_longitude/" + DataLocation.Companion.getInstance().getMLastLocation().getLongitude();

        // The description segment is appended only for non-empty text, so a post without text
        // sends only the image.
        if (textPost != null && !textPost.equals(""))
        {

            byte[] bytes = new byte[0];
            try {
                bytes = textPost.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // path-safe Base64: '/' becomes ',' and '+' becomes '.'
            String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // Characters that would clash in a URL path are swapped, e.g. an encoding of ab+/c=
            // becomes ab.,c= while the = padding stays.
            String replace = encoded.replace("/",",");
            String replace1 = replace.replace("+", ".");
            url += "/gallery_description/" + replace1;
        }

        File mFile = new File((((MainProfileActivity) getActivity()).outputUri.replace("file://","")));

        // This recompresses the original file again to a maximum height of 1040 at quality 99; the
        // resulting file is what gets uploaded under the part name file_profile.
        File mCompressedImage = new Compressor.Builder(getActivity())
                .setMaxHeight(1040)
                .setQuality(99)
                .build()
                .compressToFile(mFile);

        Ion.with(MyApplication.Companion.getAppContext())
                .load(url)
                .setTimeout(15000).uploadProgressHandler(new ProgressCallback() {
            @Override
            public void onProgress(long uploaded, long total) {
                // Logs the percentage sent so far, e.g. 512 of 2048 bytes gives 25.
                Log.d("TOCKT: UPLOAD",total + " - " + uploaded + " = " + (uploaded*100)/total);
            } })
                .setMultipartFile("file_profile", mCompressedImage)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.d("TOCKT: Result", String.valueOf(result));
                        // Both branches hide the progress bar before anything else, so it never
                        // stays visible after the request ends.
                        if (e == null)
                        {
                            view.findViewById(R.id.loading_progressbar_post).setVisibility(View.GONE);
                            ((MainProfileActivity) getActivity()).reloadGallery = true;
                            ((MainProfileActivity) getActivity()).goToGallery();

                        } else {
                            view.findViewById(R.id.loading_progressbar_post).setVisibility(View.GONE);
                            e.printStackTrace();
                        }

                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_post:
                uploadImage();

                break;

            case R.id.button_back:

                getActivity().onBackPressed();
                break;


            default:
                break;
        }

    }
}
