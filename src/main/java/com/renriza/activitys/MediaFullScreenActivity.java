/*
 * Shows one post's media full screen: an mp4 video played through a proxy on a TextureView, a
 * picture loaded by Ion, or a YouTube clip. It also shows the author, the text and the like count.
 * On start, the picture zooms from the on-screen bounds of the static view_aux up to full screen,
 * and on exit it shrinks back before the activity finishes. Callers must set view_aux, and the
 * adapter for like updates, before starting it. The bounds and scale saved by the zoom-in are
 * reused by the zoom-out. The like button updates this screen at once and writes the new state
 * into the static adapter's post at position.
 */
package com.renriza.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.adapters.TocksAdapter;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.singletons.DataUser;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScaleManager;
import com.yqritc.scalablevideoview.Size;

import java.io.IOException;
import java.util.Calendar;

public class MediaFullScreenActivity extends YouTubeBaseActivity implements MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener, View.OnTouchListener,
        YouTubePlayer.OnInitializedListener {
    /**
     * Shared with the list screen that opens this activity, so like changes made here reach the
     * list's post at position.
     */
    public static TocksAdapter adapter;
    /**
     * Source view whose global visible rect gives the starting and ending bounds of the zoom
     * animations.
     */
    public static View view_aux;
    ImageView like_icon;
    /**
     * Points to the live instance; the click handlers use it as the context for startActivity, and
     * onDestroy clears it only when it still holds this instance.
     */
    private static Activity activity;
    ImageView options, user_image;
    /**
     * Start scale computed by zoomImageFromThumb, kept so backMedia can shrink the picture back to
     * the same size.
     */
    float startScaleFinal;
    RelativeLayout bottomContent;
    String proxyUrl;
    RelativeLayout backContent;
    /**
     * Index of this post in adapter.posts, passed on to MenuTockActivity.
     */
    int position;
    private MediaPlayer mMediaPlayer;
    ScaleGestureDetector mScaleDetector;
    String idVideo = "";
    TextureView video_media;
    ImageView image_media;
    View container_media;
    private TextureView mTextureView;
    private YouTubePlayerView youTubeView;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferringUpdate = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };
    private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChanged = new MediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            MediaPlayer player = mMediaPlayer;
        }
    };
    private MediaPlayer.OnPreparedListener mOnPrepareListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            MediaPlayer player = mMediaPlayer;
            player.setLooping(true);
            player.start();
        }
    };

    SoinMediumTextView tock_content, tock_likes;
    SoinRomanTextView tock_user;

    String url, id, user_id, user_name, user_url, tock_text, tock_like, tock_liked;
    int user_follow;

    private Surface mSurface;
    private long startClickTime;

    /**
     * Fits the whole video frame inside the TextureView without distortion. FIT_CENTER scales by
     * the smaller of the width and height ratios and centres the result. For example, a 1920x1080
     * video in a 1080x1920 view is drawn 1080 by 607.5, with equal empty bands above and below.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        ScalableType st = ScalableType.FIT_CENTER;
        Size viewSize = new Size(mTextureView.getWidth(), mTextureView.getHeight());
        Size videoSize = new Size(width, height);
        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(st);
        if (matrix != null) {
            mTextureView.setTransform(matrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each gesture is classified by time. DOWN stores the press time, and MOVE feeds the pinch
        // detector. UP resets the zoom to 1 and closes the screen only if the press lasted under
        // MAX_CLICK_DURATION. Example: down at 1000 ms and up at 1150 ms gives 150 < 200, so it
        // counts as a tap and backMedia runs; a 600 ms pinch only springs back.
        super.onTouchEvent(event);
        switch (MotionEventCompat.getActionMasked(event)) {
            case (MotionEvent.ACTION_DOWN):
                startClickTime = Calendar.getInstance().getTimeInMillis();

                break;
            case (MotionEvent.ACTION_MOVE):
                mScaleDetector.onTouchEvent(event);
                break;
            case (MotionEvent.ACTION_UP):
                mScaleFactor = 1.0f;
                container_media.animate().scaleX(1.f).scaleY(1.f).start();
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                if (clickDuration < MAX_CLICK_DURATION) {
                    onBackPressed();
                }
                break;
            case (MotionEvent.ACTION_CANCEL):
                break;
            case (MotionEvent.ACTION_OUTSIDE):
                break;
        }
        // Returning true keeps the whole gesture sequence coming to this listener, so MOVE and UP
        // events arrive after DOWN.
        return true;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        if (url.contains("youtu")) {
            youTubeView.setVisibility(View.VISIBLE);
            String[] res_Video = url.split("/");
            // split("/") returns an empty array for a string made only of slashes, so the guard
            // keeps idVideo unchanged in that case.
            if (res_Video.length > 0) {
                idVideo = res_Video[res_Video.length - 1];
            }
            Log.d("TOCKT: YOUTUBE", idVideo);
            // A restored player keeps its own state; cueVideo loads the clip without starting
            // playback.
            if (!wasRestored) {
                player.cueVideo(idVideo);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Recoverable errors get the library's own dialog, using request code 1; any other error
        // is only logged.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, 1).show();
        } else {
            Log.d("ERROR", result.toString());
        }
    }

    private class ScaleListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor builds up across events and is clamped to [0.7, zoomLimit].
            // Example: 2.5 times a 1.4 step gives 3.5, which is cut to 3.0. Only every second
            // event starts an animation, pivoted at the fingers' focus point, which halves the
            // number of 50 ms animations started.
            mScaleFactor *= detector.getScaleFactor();
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.7f, Math.min(mScaleFactor, zoomLimit));
            filter++;
            if (filter % 2 == 0) {
                container_media.setPivotX(detector.getFocusX());
                container_media.setPivotY(detector.getFocusY());
                container_media.animate().scaleX(mScaleFactor)
                        .scaleY(mScaleFactor).setDuration(50).start();
            }
            // When the counter passes 1000 it goes back to 0, so it stays small and the even/odd
            // alternation continues.
            if (filter > 1000) {
                filter = 0;
            }
            return true;
        }
    }

    private float mScaleFactor = 1.f;

    private float zoomLimit = 3.0f;
    long filter = 0;

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        // Runs only after onCreate registered this listener for mp4 URLs, and proxyUrl is set
        // before that registration, so the data source is ready here. The player renders into a
        // Surface wrapped around this texture.
        mSurface = new Surface(surface);
        try {
            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setDataSource(proxyUrl);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation happens in the background, and mOnPrepareListener then starts looping
            // playback. Any exception below is only printed, leaving no video on screen.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(mOnPrepareListener);
            mMediaPlayer.setOnBufferingUpdateListener(mOnBufferringUpdate);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {

                    return false;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                            int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // stop() throws IllegalStateException if the player never reached a started or prepared
        // state; it is caught so the release below still happens.
        try {
            mMediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mMediaPlayer.release();
        mMediaPlayer = null;
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true tells the TextureView the SurfaceTexture may be released now that the
        // player and Surface are gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the system transition so the zoom animation is the only visible transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_full_screen_media);
        container_media = findViewById(R.id.container_media);
        container_media.setOnTouchListener(this);
        final Bundle extras = getIntent().getExtras();
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        // Set before any click handler can run, since they use it as their context.
        activity = this;
        image_media = (ImageView) findViewById(R.id.image_media);
        video_media = (TextureView) findViewById(R.id.video_media);
        user_image = (ImageView) findViewById(R.id.user_image);
        like_icon = (ImageView) findViewById(R.id.tock_media_like_icon);
        options = (ImageView) findViewById(R.id.tock_media_options);
        tock_content = (SoinMediumTextView) findViewById(R.id.tock_media_text_content);
        tock_user = (SoinRomanTextView) findViewById(R.id.tock_media_user_name);
        tock_likes = (SoinMediumTextView) findViewById(R.id.tock_media_like_text);
        bottomContent = (RelativeLayout) findViewById(R.id.bottom_content);
        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
        backContent = (RelativeLayout) findViewById(R.id.back_button_container);
        backButton = (ImageView) findViewById(R.id.back_button);
        //Push the back button below the status bar
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backContent.getLayoutParams();
        // Puts the back button below the status bar by using its height as the top margin.
        params.setMargins(0, getStatusBarHeight(), 0, 0);
        backContent.setLayoutParams(params);

        //On back button click we need to animate and destroy this activity
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backMedia();
            }
        });

        //On like icon click toggle the like, or show the likes when the tock is our own
        like_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Other users' posts toggle the like. The request sends action "0" to remove an
                // existing like and "1" to add one. The screen changes at once, without waiting
                // for the reply.
                if (!user_id.equals(DataUser.Companion.getInstance().getUserId())) {
                    Ion.with(MyApplication.Companion.getAppContext())
                            .load("https://api.example/ws/index.php/service/ws/ws_id/80")
                            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                            .setBodyParameter("vrs", "2")
                            .setBodyParameter("tock_id", id)
                            .setBodyParameter("action", tock_liked.equals("1") ? "0" : "1")
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject posts) {
                                }
                            });
                    if (tock_liked.equals("1")) {
                        like_icon.setImageResource(R.drawable.like_off);
                        like_icon.setColorFilter(0xA4FFFFFF);
                    } else {
                        like_icon.clearColorFilter();
                        like_icon.setImageResource(R.drawable.like_on3);
                        ((AnimationDrawable) like_icon.getDrawable()).start();
                    }
                    // The count moves by one against the old state. Example: tock_like "12" with
                    // tock_liked "1" becomes "11", and tock_liked becomes "0".
                    tock_like = "" + (Integer.parseInt(tock_like) + (tock_liked.equals("1") ? -1 : 1));
                    tock_liked = tock_liked.equals("1") ? "0" : "1";
                    tock_likes.setText(tock_like);
                    // Any exception from the shared adapter, such as a position outside posts, is
                    // ignored, so the screen keeps its new like state.
                    try {
                        MediaFullScreenActivity.adapter.notifyDataSetChanged();
                        MediaFullScreenActivity.adapter.posts.get(MediaFullScreenActivity.this.position).other.set_like(tock_liked);
                        MediaFullScreenActivity.adapter.posts.get(MediaFullScreenActivity.this.position).other.setCount_like(tock_like);
                    } catch (Exception ex) {
                    }
                } else {
                    // On one's own post, the like icon opens the list of likers; is_view false
                    // asks for likes rather than views.
                    Intent intent_tock_lago = new Intent(activity, ViewAndLikeActivity.class);
                    intent_tock_lago.putExtra("tock_id", id);
                    intent_tock_lago.putExtra("is_view", false);
                    activity.startActivity(intent_tock_lago);
                }
            }
        });

        //When click options icon
        options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MenuTockActivity.class);
                // MenuTockActivity gets this activity and the adapter through static fields, set
                // before startActivity so they are ready when it starts.
                MenuTockActivity.activityFather = activity;
                MenuTockActivity.adapter = MediaFullScreenActivity.adapter;
                intent.putExtra("tock_id", id);
                intent.putExtra("user_id", user_id);
                intent.putExtra("user_follow", user_follow);
                intent.putExtra("position", MediaFullScreenActivity.this.position);
                activity.startActivity(intent);
            }
        });

        // Without extras nothing is loaded and no zoom runs, so startBounds stays null.
        if (extras != null) {
            url = extras.getString("url");
            id = extras.getString("id", null);
            user_id = extras.getString("user_id", null);
            user_name = extras.getString("user_name", null);
            user_url = extras.getString("user_url", null);
            tock_text = extras.getString("tock_text", null);
            tock_like = extras.getString("tock_like", null);
            tock_liked = extras.getString("tock_liked", null);
            user_follow = extras.getInt("user_follow");
            this.position = extras.getInt("position");
            //the media can be an mp4 video, an image or a youtube link
            mTextureView = video_media;
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(user_url)
                    .withBitmap()
                    .smartSize(true)
                    .intoImageView(user_image);


            // Liked posts show the liked icon. Others show the unliked icon with a translucent
            // white color filter.
            if (tock_liked.equals("1")) {
                like_icon.setImageResource(R.drawable.like_on2);
            } else {
                like_icon.setImageResource(R.drawable.like_off);
                like_icon.setColorFilter(0xA4FFFFFF);
            }
            tock_user.setText("Por " + user_name);
            tock_content.setText(tock_text);
            tock_likes.setText(tock_like);

            // The media type comes from URL text, tested in order: ".mp4", then "tockall", then
            // "youtu", and anything else loads as a picture. For video, the picture shows a
            // thumbnail at the same path with ".jpg", e.g. ".../a.mp4" becomes ".../a.jpg".
            if (url.contains(".mp4")) {
                Ion.with(MyApplication.Companion.getAppContext())
                        .load(url.replace(".mp4", ".jpg"))
                        .withBitmap()
                        .smartSize(true)
                        .intoImageView(image_media);

                proxyUrl = MyApplication.Companion.getProxy().getProxyUrl(url);

                mTextureView.setSurfaceTextureListener(this);


            } else {

                if (url.contains("tockall")) {
                    Ion.with(MyApplication.Companion.getAppContext())
                            .load(url)
                            .withBitmap()
                            .smartSize(true)
                            .intoImageView(image_media);
                } else {
                    // Only the id is read here; the player view appears and cues it in
                    // onInitializationSuccess.
                    if (url.contains("youtu")) {
                        String[] res_Video = url.split("/");
                        if (res_Video.length > 0) {
                            idVideo = res_Video[res_Video.length - 1];
                        }
                    } else {
                        Ion.with(MyApplication.Companion.getAppContext())
                                .load(url)
                                .withBitmap()
                                .smartSize(true)
                                .intoImageView(image_media);
                    }
                }

            }

            // The duration has to be set before zoomImageFromThumb, which applies it to the
            // animation.
            mShortAnimationDuration = this.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            zoomImageFromThumb();
        }

    }


    /**
     * Longest press, in milliseconds, that onTouch still treats as a tap that closes the screen.
     */
    private static final long MAX_CLICK_DURATION = 200;

    /**
     * The running zoom animation, or null; both zoom methods cancel it before starting their own.
     */
    private Animator mCurrentAnimator;

    // Duration of the zoom animations, in milliseconds.
    private int mShortAnimationDuration;


    /**
     * Bounds of view_aux widened to the screen's aspect ratio; the zoom-in starts here and the
     * zoom-out ends here.
     */
    Rect startBounds;

    /**
     * "Zooms" the media in from the global visible bounds of {@link #view_aux}
     * so that it fills the screen, by animating the four positioning/sizing
     * properties (X, Y, SCALE_X, SCALE_Y) simultaneously.
     */
    private void zoomImageFromThumb() {
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // Adjust the start bounds to be the same aspect ratio as the screen
        // using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        float startScale;

        // Screen size in pixels, used as the full-screen end bounds.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        startBounds = new Rect();
        view_aux.getGlobalVisibleRect(startBounds);

        // The thumbnail bounds get the screen's shape by growing only the shorter side. Example:
        // screen 1080x1920 (ratio 0.5625) and thumbnail 540x540 (ratio 1.0). 0.5625 is not greater
        // than 1.0, so the else branch runs: startScale = 540/1080 = 0.5, startHeight = 960, and
        // the top and bottom each move out by 210.
        if ((float) size.x / size.y > (float) startBounds.width() / startBounds.height()) {
            // Extend start bounds horizontally
            startScale = (float) startBounds.height() / size.y;
            float startWidth = startScale * size.x;
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            // Compound assignment to the int fields truncates the float delta.
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Extend start bounds vertically

            startScale = (float) startBounds.width() / size.x;
            float startHeight = startScale * size.y;
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }


        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        image_media.setPivotX(0f);
        // A pivot at the top-left corner makes X and Y the left and top edges even while scaled,
        // so they match startBounds.
        image_media.setPivotY(0f);
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(image_media, View.X,
                        startBounds.left, 0f))
                .with(ObjectAnimator.ofFloat(image_media, View.Y,
                        startBounds.top, 0f))
                .with(ObjectAnimator.ofFloat(image_media, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(image_media, View.SCALE_Y,
                        startScale, 1f));

        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The video view appears only after the picture reaches full size, covering the
                // thumbnail; a cancelled zoom does the same.
                if (url.contains(".mp4"))
                    video_media.setVisibility(View.VISIBLE);
                mCurrentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (url.contains(".mp4"))
                    video_media.setVisibility(View.VISIBLE);
                mCurrentAnimator = null;
            }
        });
        set.start();
        mCurrentAnimator = set;

        // Kept so backMedia shrinks the picture back to the same scale it grew from.
        startScaleFinal = startScale;

    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still points here.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the system status_bar_height dimension; if it is missing the result stays 0 and
        // there is no margin.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the shrink animation instead of finishing at once.
        backMedia();
    }

    private void backMedia() {
        // The video is hidden first, so the picture underneath is what shrinks.
        video_media.setVisibility(View.INVISIBLE);
        if (mCurrentAnimator != null) {
            mCurrentAnimator.cancel();
        }

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        AnimatorSet set = new AnimatorSet();
        // Each animator runs from the picture's current value to the saved start bounds and scale,
        // reversing zoomImageFromThumb.
        set.play(ObjectAnimator
                .ofFloat(image_media, View.X, startBounds.left))
                .with(ObjectAnimator
                        .ofFloat(image_media,
                                View.Y, startBounds.top))
                .with(ObjectAnimator
                        .ofFloat(image_media,
                                View.SCALE_X, startScaleFinal))
                .with(ObjectAnimator
                        .ofFloat(image_media,
                                View.SCALE_Y, startScaleFinal));
        set.setDuration(mShortAnimationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimator = null;
                // The activity finishes whether the animation ends or is cancelled, so a back
                // press always closes it.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimator = null;
                finish();

            }
        });
        set.start();
        mCurrentAnimator = set;
    }
}
