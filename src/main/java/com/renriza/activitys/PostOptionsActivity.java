/*
 * Takes the content of a post from the launching intent's extras and shows a preview of it. The
 * text, type id, media type and URIs go into public static fields that other screens read. Photos
 * and YouTube thumbnails become a blurred background bitmap, other videos play muted in a loop in
 * the VideoView, and GIFs load into their own ImageView. The options container starts on the time
 * fragment. The static goToThematics and goToPrivateUsers swap that container through the static
 * fragment manager, so they, like showImage's callbacks, need onCreate to have set those static
 * fields first.
 */
package com.renriza.activitys;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.fragments.PostPrivateFragment;
import com.renriza.fragments.PostThematicFragment;
import com.renriza.fragments.PostTimeFragment;
import com.renriza.utils.FilterImage;

public class PostOptionsActivity extends AppCompatActivity{
    /**
     * Static so that the callbacks started by the static showImage can reach it; each onCreate
     * overwrites it with the new layout's view.
     */
    @SuppressLint("StaticFieldLeak")
    static ImageView backgroundImage;
    /**
     * Static, together with the transaction and fragment fields, so the static navigation methods
     * can swap fragments without an activity instance.
     */
    static FragmentManager fragmentManager;
    static FragmentTransaction fragmentTransaction;
    @SuppressLint("StaticFieldLeak")
    static PostPrivateFragment postPrivateFragment;
    @SuppressLint("StaticFieldLeak")
    static PostThematicFragment postThematicsFragment;
    /**
     * Taken from the "to_publish" extra; an empty value is stored as "1".
     */
    public static String tockTypeId = "";
    public static String textToSend = "";
    @SuppressLint("StaticFieldLeak")
    static PostTimeFragment postTimeFragment;
    /**
     * The media URI to publish. Text posts store an empty URI here, and photo, video and GIF posts
     * store the URI of that media.
     */
    public static Uri urlToSend = Uri.parse("");
    /**
     * Written only for GIF posts, and only when the "urlImage" extra is non-empty; otherwise it
     * keeps whatever value it held before.
     */
    protected static String urlImageVideo = "";
    /**
     * Set to "text", "photo", "video" or "gif" by onCreate. Being static, it keeps its previous
     * value when no branch matches or when there are no extras.
     */
    public static String type = "";
    public static Uri urlImage;
    public static Uri urlVideo;
    public static Uri urlGif;
    protected VideoView videoView;
    protected ImageView gifView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492928);

        backgroundImage = (ImageView) findViewById(R.id.image_background_post);
        videoView = (VideoView) findViewById(R.id.video_view);
        gifView = (ImageView) findViewById(R.id.gif_view);

        // Each onCreate builds one instance of each options fragment; the navigation methods reuse
        // these instances instead of creating new ones.
        fragmentManager = getSupportFragmentManager();
        postTimeFragment = new PostTimeFragment();
        postThematicsFragment = new PostThematicFragment();
        postPrivateFragment = new PostPrivateFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_options_container, postTimeFragment, "");
        fragmentTransaction.commit();

        //Open the image or video to post
        Bundle extras = getIntent().getExtras();
        // Without extras, every static field keeps the value left by an earlier run.
        if (extras != null) {
            textToSend = extras.getString("tock_content").equals("") ? "" : extras.getString("tock_content");
            tockTypeId = extras.getString("to_publish").equals("") ? "1" : extras.getString("to_publish");
            // Branches are chosen by the "type" extra together with whether "url" is empty; a text
            // post needs an empty url.
            if (extras.getString("url").equals("") && extras.getString("type").equals("text")) {
                urlToSend = Uri.parse("");
                type = "text";
            } else if (!extras.getString("url").equals("") && extras.getString("url") != null && extras.getString("type").equals("photo")) {
                urlImage = Uri.parse(extras.getString("url"));
                urlToSend = urlImage;
                showImage(urlToSend);
                type = "photo";
            } else if (!extras.getString("url").equals("") && extras.getString("url") != null && extras.getString("type").equals("video")) {
                Log.d("URL", extras.getString("url"));
                String url = extras.getString("url");
                if(!extras.getString("url").contains("file") && !extras.getString("url").contains("http")){
                    url = "https://youtu.be" + extras.getString("url");
                }

                if(url.contains("youtu") || url.contains("www.youtube.com")){
                    String urlTMB = "https://img.youtube.com/vi/" + extras.getString("url").replace("https://youtu.be/", "") + "/0.jpg";
                    urlVideo = Uri.parse(extras.getString("url"));
                    urlImage = Uri.parse(urlTMB);
                    urlToSend = urlVideo;
                    // These flags on other activities are set only on the YouTube branch; local
                    // videos leave them unchanged.
                    PostTockActivity.youtube = true;
                    // The thumbnail URI contains "youtube", so showImage loads it by its full
                    // string.
                    showImage(urlImage);
                    type = "video";
                    MainActivity.videoTaken = true;
                } else {
                    // Non-YouTube videos are not blurred as a background; they play in the
                    // VideoView instead.
                    urlVideo = Uri.parse(extras.getString("url"));
                    urlToSend = urlVideo;
                    loopingVideo(urlToSend);
                    type = "video";
                }
            } else if (!extras.getString("url").equals("") && extras.getString("url") != null && extras.getString("type").equals("gif")) {
                urlGif = Uri.parse(extras.getString("url"));
                urlToSend = urlGif;
                if(extras.getString("urlImage") != null && !extras.getString("urlImage").equals("")){
                    urlImageVideo = extras.getString("urlImage");
                }
                type = "gif";
                gifView.setVisibility(View.VISIBLE);
                Ion.with(PostOptionsActivity.this)
                        .load(urlGif.toString().replace("https","http")).withBitmap().smartSize(false)
                        .intoImageView(gifView);

            }
        }
    }

    private void loopingVideo(Uri uri){
        videoView.setVideoURI(Uri.parse(uri.toString().replace("file://", "")));
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
                //Sin volumen
                mp.setVolume(0,0);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                loopingVideo(urlVideo);
            }
        });
    }

    public static void showImage(Uri url){
        if(url.toString().contains("youtube")){
            Ion.with(MyApplication.Companion.getAppContext()).load(url.toString())
                    .withBitmap()
                    .smartSize(true)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // On the YouTube branch a failed load leaves the background unchanged
                            // and logs nothing.
                            if(e == null){

                                Bitmap blurredBitmap = FilterImage.getBlurredBitmap(MyApplication.Companion.getAppContext(), result, 25);
                                backgroundImage.setImageBitmap(blurredBitmap);
                            }
                        }
                    });
        } else {
            Ion.with(MyApplication.Companion.getAppContext()).load(url.getPath())
                    .withBitmap()
                    .smartSize(true)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if(e == null){

                                Bitmap blurredBitmap = FilterImage.getBlurredBitmap(MyApplication.Companion.getAppContext(), result, 25);

                                backgroundImage.setImageBitmap(blurredBitmap);
                            } else {
                                // On this branch a failed load only prints the stack trace; the
                                // background keeps its previous image.
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Each call starts its own transaction and replaces the options container with the thematic
     * fragment instance made in onCreate.
     */
    public static void goToThematics() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_options_container, postThematicsFragment, "");
        fragmentTransaction.commit();
    }

    /**
     * Works like goToThematics, but shows the private-users fragment instance made in onCreate.
     */
    public static void goToPrivateUsers() {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_options_container, postPrivateFragment, "");
        fragmentTransaction.commit();
    }
}
