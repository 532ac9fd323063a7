/*
 * Shows one post's media full screen with its author image, text and like count. An .mp4 link
 * plays in a VideoView, and a YouTube link is cued in the embedded YouTube player. onCreate reads
 * the post from intent extras and picks the player from the url. playVideo prepares and loops the
 * native video, while onEverySecond, the seek bar and the play/pause button share stockPosition to
 * keep the timer and bar in step with playback. Overlay controls fade out during playback and fade
 * back in on touch or pause. The back button runs backMedia, which animates image_media and then
 * finishes the activity.
 */
package com.renriza.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.adapters.TocksAdapter;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.singletons.DataUser;

public class MediaVideoActivity extends YouTubeBaseActivity implements
        View.OnClickListener, YouTubePlayer.OnInitializedListener {

    /**
     * Static so the anonymous listeners below can launch activities from this instance, and so it
     * can be handed to MenuTockActivity as its parent; each onCreate overwrites it with the newest
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity activity;
    VideoView videoView;
    ImageView videoControls;
    ImageView user_image;
    ImageView like_icon;
    ImageView options;
    SoinMediumTextView tock_content;
    SoinMediumTextView tock_likes;
    SoinRomanTextView videoProgressText;
    SoinRomanTextView videoDurationText;
    ImageView image_media;
    /**
     * YouTube video id: onCreate strips the thumbnail prefix and suffix, and
     * onInitializationSuccess trims it to its last path segment; it stays empty for .mp4 urls.
     */
    String idVideo = "";
    /**
     * Playback position in milliseconds to resume from; it is set on pause and on user seeks, and
     * read when play is pressed.
     */
    int stockPosition=0;
    /**
     * Video size from the first onPrepared; 0 means not yet known, and onConfigurationChanged then
     * treats 0 by 0 as the square case.
     */
    int videoHeihgt = 0;
    int videoWidth = 0;
    SeekBar seekProgressBar;
    RelativeLayout bottomContent;
    RelativeLayout topContent;
    String url;
    String id;
    String user_id;
    String user_url;
    String tock_text;
    String tock_like;
    String tock_liked;
    int user_follow;
    int position;
    private YouTubePlayerView youTubeView;
    @SuppressLint("StaticFieldLeak")
    public static TocksAdapter adapter;
    /**
     * startBounds and startScaleFinal are rebuilt on every backMedia call.
     */
    Rect startBounds;
    float startScaleFinal;
    private Animator mCurrentAnimator;
    /**
     * Length of the back animation in backMedia; it is set only inside the like listener, so it
     * keeps its default 0 until a like tap.
     */
    private int mShortAnimationDuration;
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_layout);

        Bundle extras = getIntent().getExtras();

        activity = this;
        videoControls = (ImageView) findViewById(R.id.video_controls);
        videoControls.setColorFilter(Color.parseColor("#A0FFFFFF"));
        videoControls.setOnClickListener(this);
        videoProgressText = (SoinRomanTextView) findViewById(R.id.video_current_time);
        videoDurationText = (SoinRomanTextView) findViewById(R.id.video_duration_time);
        image_media = (ImageView) findViewById(R.id.image_media);
        videoView = (VideoView) findViewById(R.id.video_full_screen);
        user_image = (ImageView) findViewById(R.id.user_image);
        like_icon = (ImageView) findViewById(R.id.tock_media_like_icon);
        options = (ImageView) findViewById(R.id.tock_media_options);
        tock_content = (SoinMediumTextView) findViewById(R.id.tock_media_text_content);
        tock_likes = (SoinMediumTextView) findViewById(R.id.tock_media_like_text);
        bottomContent = (RelativeLayout) findViewById(R.id.bottom_content);
        topContent = (RelativeLayout) findViewById(R.id.top_content);
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // The player calls back onInitializationSuccess or onInitializationFailure; initialization
        // starts for every url, though only YouTube urls use the player.
        youTubeView.initialize(
                "YOUR_YOUTUBE_API_KEY",
                this);

        // While a video plays, a touch fades the overlays in over 1500 ms; 1400 ms later it hands
        // the playing state to setControlVisibility, which fades them out again if playback
        // continues.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (videoView.isPlaying()){
                    bottomContent.animate().alpha(1.0f).setDuration(1500);
                    topContent.animate().alpha(1.0f).setDuration(1500);
                    videoControls.animate().alpha(1.0f).setDuration(1500);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setControlVisibility(videoView.isPlaying());
                        }
                    },1400);

                }
                // Returning false leaves the touch unconsumed, so the VideoView still gets its own
                // handling.
                return false;
            }
        });
        seekProgressBar = (SeekBar) findViewById(R.id.video_seek_bar);

        findViewById(R.id.back_button_container).setOnClickListener(this);

        like_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int likes = 0;
                // Only someone other than the author can like: the request toggles the like and
                // the UI updates at once, since the callback ignores the result. The author
                // instead opens ViewAndLikeActivity with is_view false.
                if (!user_id.equals(DataUser.Companion.getInstance().getUserId())) {
                    Ion.with(MyApplication.Companion.getAppContext())
                            .load("https://api.example/ws/index.php/service/ws/ws_id/80")
                            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                            .setBodyParameter("fwid", id)
                            .setBodyParameter("action", tock_liked.equals("1") ? "0" : "1")
                            .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                }
                            });
                    // Example: tock_like "10" and tock_liked "0" give the animated hover heart and
                    // likes 11, leaving tock_like "11" and tock_liked "1"; a second tap goes back
                    // to 10 with the empty, tinted heart. tock_like must hold an integer string or
                    // parseInt throws.
                    if (tock_liked.equals("1")) {
                        like_icon.setImageResource(R.drawable.tock_state_corazon_vacio);
                        like_icon.setColorFilter(0xA4FFFFFF);
                        likes = Integer.parseInt(tock_like) - 1;
                    } else {
                        like_icon.clearColorFilter();
                        like_icon.setImageResource(R.drawable.tock_state_corazon_hover);
                        likes = Integer.parseInt(tock_like) + 1;
                        ((AnimationDrawable) like_icon.getDrawable()).start();
                    }
                    tock_like = likes + "";
                    tock_liked = tock_liked.equals("1") ? "0" : "1";
                    tock_likes.setText("");
                    tock_likes.setText(tock_like);
                } else {
                    Intent intent = new Intent(activity, ViewAndLikeActivity.class);
                    intent.putExtra("tock_id", id);
                    intent.putExtra("is_view", false);
                    activity.startActivity(intent);
                }
                // This is the only place backMedia's animation length is assigned.
                mShortAnimationDuration = getResources().getInteger(
                        android.R.integer.config_mediumAnimTime);
            }
        });
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent activity and adapter go through MenuTockActivity's static fields, set
                // before startActivity so they are in place when it starts; plain ids and ints go
                // as extras.
                Intent data = new Intent(MediaVideoActivity.activity, MenuTockActivity.class);
                MenuTockActivity.activityFather = MediaVideoActivity.activity;
                MenuTockActivity.adapter = MediaVideoActivity.adapter;
                data.putExtra("tock_id", id);
                data.putExtra("user_id", user_id);
                data.putExtra("user_follow", user_follow);
                data.putExtra("position", position);
                MediaVideoActivity.activity.startActivity(data);

            }
        });
        // Precondition: the extras carry url and tock_liked, which are used without null checks;
        // user_follow and position fall back to 0.
        if (extras != null) {
            url = extras.getString("url");
            id = extras.getString("id", null);
            user_id = extras.getString("user_id", null);
            user_url = extras.getString("user_url", null);
            tock_text = extras.getString("tock_text", null);
            tock_like = extras.getString("tock_like", null);
            tock_liked = extras.getString("tock_liked", null);
            user_follow = extras.getInt("user_follow");
            position = extras.getInt("position");
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(user_url)
                    .withBitmap()
                    .smartSize(true)
                    .intoImageView(user_image);
            if (tock_liked.equals("1"))
                like_icon.setImageResource(R.drawable.tock_state_corazon_lleno);
            else {
                like_icon.setImageResource(R.drawable.tock_state_corazon_vacio);
                like_icon.setColorFilter(0xA4FFFFFF);
            }
            tock_content.setText(tock_text);
            tock_likes.setText(tock_like);

            // An .mp4 url uses the native player, with a thumbnail at the same url with .jpg in
            // place of .mp4, so a/b.mp4 gives a/b.jpg. A url matching neither branch starts
            // neither player.
            if (url.contains(".mp4")) {
                Ion.with(MyApplication.Companion.getAppContext())
                        .load(url.replace(".mp4", ".jpg"))
                        .withBitmap()
                        .smartSize(true)
                        .intoImageView(image_media);
                playVideo(Uri.parse(url));
            } else if (url.contains("youtu")) {
                findViewById(R.id.animation_view).setVisibility(View.GONE);
                videoControls.setVisibility(View.GONE);
                bottomContent.setVisibility(View.GONE);
                idVideo = url.replace("https://img.youtube.com/vi/", "").replace("/0.jpg", "");
            }
        }

        seekProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the ticker's own setProgress calls arrive with fromUser
                // false and are ignored. Progress is in milliseconds because onPrepared set the
                // max to the duration.
                if (fromUser) {
                    stockPosition = progress;
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_controls:
                // Pausing saves the position and shows the overlays. Playing seeks to the saved or
                // dragged position, restarts the once-a-second ticker (which stops itself while
                // paused) and hides the overlays.
                if (videoView.isPlaying()) {
                    videoControls.setImageResource(R.drawable.tock_state_play);
                    videoView.pause();
                    stockPosition = videoView.getCurrentPosition();
                    setControlVisibility(false);
                } else {
                    videoControls.setImageResource(R.drawable.tock_state_pausa);
                    videoView.seekTo(stockPosition);
                    videoView.start();
                    seekProgressBar.postDelayed(onEverySecond, 1000);
                    setControlVisibility(true);
                }
                break;
            case R.id.back_button_container:
                backMedia();
                break;
        }
    }

    private void playVideo(final Uri url) {
        videoView.setVideoURI(Uri.parse(url.toString().replace("file://", "")));
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once prepared, the loading view is hidden and playback starts; the ticker is
                // first posted here.
                findViewById(R.id.animation_view).setVisibility(View.GONE);
                videoControls.setImageResource(R.drawable.tock_state_pausa);
                mp.start();
                // Dimensions are kept from the first prepare only, so later loops do not change
                // them.
                videoHeihgt = videoHeihgt == 0 ? mp.getVideoHeight() : videoHeihgt;
                videoWidth = videoWidth == 0 ? mp.getVideoWidth() : videoWidth;
                // The seek bar range is the duration in milliseconds, so progress, seekTo and the
                // timer text share one unit.
                seekProgressBar.setMax(videoView.getDuration());
                seekProgressBar.postDelayed(onEverySecond, 1000);
                videoDurationText.setText(milliSecondsToTimer(videoView.getDuration()));
                videoProgressText.setText("00:00");
                setControlVisibility(videoView.isPlaying());
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the bar and timer are pinned to the end and playVideo runs again
                // with the same uri, so the video loops and these listeners are registered again
                // each time.
                seekProgressBar.setProgress(videoView.getDuration());
                videoProgressText.setText(milliSecondsToTimer(videoView.getDuration()));
                playVideo(url);
            }
        });
    }

    /**
     * The argument means playing: true fades the overlays out over 1500 ms, false fades them in.
     */
    private void setControlVisibility(boolean isVisible) {

        if(isVisible) {
            bottomContent.animate().alpha(0.0f).setDuration(1500);
            topContent.animate().alpha(0.0f).setDuration(1500);
            videoControls.animate().alpha(0.0f).setDuration(1500);
        } else {
            bottomContent.animate().alpha(1.0f).setDuration(1500);
            topContent.animate().alpha(1.0f).setDuration(1500);
            videoControls.animate().alpha(1.0f).setDuration(1500);
        }

    }

    /**
     * Ticks once a second: copies the current position to the timer text and the bar, then
     * reschedules itself only while the video plays. Pausing or completion therefore stops it
     * until onClick or onPrepared posts it again.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (seekProgressBar != null) {
                videoProgressText.setText(milliSecondsToTimer(videoView.getCurrentPosition()));
                seekProgressBar.setProgress(videoView.getCurrentPosition());

            }

            if (videoView.isPlaying()) {
                seekProgressBar.postDelayed(onEverySecond, 1000);
            }
        }
    };

    /**
     * Formats as mm:ss, and the modulo drops whole hours. Example: 125000 ms gives minutes 125000
     * / 60000 = 2 and seconds 5000 / 1000 = 5, so "02:05"; 3725000 ms (1 h 2 min 5 s) also gives
     * "02:05".
     */
    private String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";

        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Prepending 0 to seconds if it is one digit
        if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }

        finalTimerString = finalTimerString + minutesString + ":";

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Hides the VideoView, cancels any running exit animation and animates image_media to
     * startBounds' position and startScaleFinal, finishing the activity when that animation ends
     * or is cancelled.
     */
    private void backMedia( ){
        startBounds = new Rect();
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        float startScale;
        // Compares the screen and bounds aspect ratios and grows the bounds, centred, along one
        // side so they match the screen's aspect; startScale is the bounds-to-screen ratio along
        // the side that already fits.
        if ((float) screenSize.x / screenSize.y > (float) startBounds.width() / startBounds.height()) {
            // Extend start bounds horizontally
            startScale = (float) startBounds.height() / screenSize.y;
            float startWidth = startScale * screenSize.x;
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically
            startScale = (float) startBounds.width() / screenSize.x;
            float startHeight = startScale * screenSize.y;
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        startScaleFinal = startScale;

        videoView.setVisibility(View.INVISIBLE);
        if (mCurrentAnimator != null) {
            // Cancelling runs the earlier set's onAnimationCancel, which also finishes the
            // activity.
            mCurrentAnimator.cancel();
        }
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(image_media, View.X,startBounds.left))
                .with(ObjectAnimator.ofFloat(image_media, View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(image_media,
                        View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator.ofFloat(image_media,
                        View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending and cancelling both clear the field and finish, so the screen closes
                // either way.
                mCurrentAnimator = null;
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
                finish();
            }
        });
        set.start();
        // Stored after start so a second back press can cancel this run.
        mCurrentAnimator = set;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Wider videos fill the width with wrapped height; taller and square ones, including 0 by
        // 0 before the first prepare, fill the height. Landscape and portrait apply the same
        // rules.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // three options - layoutparams change width, height, both
            if (videoWidth > videoHeihgt) {
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                videoView.setLayoutParams(layoutParams);
            } else if (videoHeihgt > videoWidth) {
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoView.setLayoutParams(layoutParams);
            }
        } else {
            if (videoWidth > videoHeihgt) {
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                videoView.setLayoutParams(layoutParams);
            } else if (videoHeihgt > videoWidth) {
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoView.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Only acts for YouTube urls. The id is the last path segment of the one onCreate derived, so
     * a thumbnail url and a short link both give the video's own id.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        if (url.contains("youtu")) {
            youTubeView.setVisibility(View.VISIBLE);
            String[] videoUrl = idVideo.split("/");
            if (videoUrl.length > 0) {
                idVideo = videoUrl[videoUrl.length - 1];
            }

            // A restored player keeps its state; otherwise the video is cued, which loads it
            // without starting playback.
            if (!wasRestored) {
                player.cueVideo(idVideo);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        // Recoverable errors show the library's dialog with request code 1; others are only
        // logged.
        if (error.isUserRecoverableError()) {
            error.getErrorDialog(this, 1).show();
        } else {
            Log.d("ERROR", error.toString());
        }
    }
}
