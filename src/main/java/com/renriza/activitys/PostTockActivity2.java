/*
 * Full-screen capture screen that pairs a camera view with a horizontal strip of mode labels. When
 * the strip stops scrolling, scrollAlternatives works out which item to snap to, scrolls there and
 * marks the highlighted label in SimpleAdapter. It then calls scrollPosition, which maps that item
 * to a fragment: gallery 0, photo 1 or 5, video 2 or 6, text 7. clickAltenatives selects a mode
 * from code: it maps a choice to an item and sets the click and stopnext flags that steer the next
 * idle pass. The static fields let other classes call these static methods, so onCreate must run
 * first. The camera runs between onResume and onPause, and a delayed pass 500 ms after setup snaps
 * the strip into place.
 */
package com.renriza.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.flurgle.camerakit.CameraView;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.adapters.SimpleAdapter;
import com.renriza.fragments.GalleryFragment;
import com.renriza.fragments.PhotoFragment;
import com.renriza.fragments.TextFragment;
import com.renriza.fragments.VideoFragment;

import java.util.Objects;

@SuppressWarnings("deprecation")
public class PostTockActivity2 extends AppCompatActivity {

    /**
     * Static, together with the other view and fragment fields, so the static clickAltenatives and
     * scrollPosition can run without an activity instance.
     */
    static FragmentManager fragmentManager;
    static FragmentTransaction fragmentTransaction;

    @SuppressLint("StaticFieldLeak")
    public static RecyclerView mRecyclerPostAlternatives;
    @SuppressLint("StaticFieldLeak")
    static Activity mActivity;
    @SuppressLint("StaticFieldLeak")
    static GalleryFragment galleryFragment;

    @SuppressLint("StaticFieldLeak")
    static PhotoFragment photoFragment;
    @SuppressLint("StaticFieldLeak")
    static ImageView selectorImage;
    @SuppressLint("StaticFieldLeak")
    static TextFragment textFragment;
    @SuppressLint("StaticFieldLeak")
    static VideoFragment videoFragment;

    /**
     * Item index computed by the last snap pass from the last visible item; scrollAlternatives and
     * clickAltenatives read and write it.
     */
    public static int pos;
    /**
     * The last raw argument given to clickAltenatives; scrollAlternatives checks it for the
     * gallery choice 2.
     */
    static int mPosition;
    /**
     * When true, the next scrollAlternatives call takes its second branch, which clears it again.
     */
    static boolean stopnext;
    /**
     * When false, the next pass takes the last visible item as pos without the -1 leftward
     * correction; each pass sets it back to true.
     */
    static boolean isCorrectionScroll = true;
    int itemVisible = 0;
    /**
     * Eight labels: four from string resources, upper-cased, with two empty entries at each end.
     * This is why the highlighted category is pos - 2.
     */
    String[] postAlternatives =
            {
                    "",
                    "",
                    MyApplication.Companion.getAppContext().getString(2131755233).toUpperCase(),
                    MyApplication.Companion.getAppContext().getString(2131755628).toUpperCase(),
                    MyApplication.Companion.getAppContext().getString(2131755751).toUpperCase(),
                    MyApplication.Companion.getAppContext().getString(2131755704).toUpperCase(),
                    "",
                    ""
            };
    /**
     * Set by clickAltenatives and cleared at the end of every scrollAlternatives pass, so it only
     * affects the first idle pass after a programmatic scroll.
     */
    static boolean click;
    /**
     * Horizontal scroll offset from the previous pass. When it is larger than the current offset,
     * the strip moved left.
     */
    int scrollPos = 0;
    public int horPos = 0;
    LinearLayoutManager horizontalLayoutManager;

    public static CameraView mCameraView;

    int scrollToFragment = 0;
    /**
     * The last position given to scrollPosition, which onBackPressed uses to decide where back
     * leads.
     */
    public static int positionView;

    /**
     * Deferred first snap pass. initialPassDone records that it ran, so onResume does not post it
     * again.
     */
    private Runnable initialPass;
    private boolean initialPassDone;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed key/value pair, so the saved bundle always holds at least one entry before
        // the superclass writes its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No statusbar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(2130771990, 2130771996);

        // Layout
        setContentView(2131492930);

        mActivity = this;
        mCameraView = (CameraView) findViewById(R.id.camera_view);

        // Camera settings are wrapped so that a failure here is only printed and the rest of
        // onCreate still runs.
        try {
            mCameraView.setMethod(1);
            mCameraView.setVideoQuality(0);
            mCameraView.setFocus(1);
            mCameraView.setZoom(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        selectorImage = (ImageView) findViewById(R.id.post_text_selector_image);
        fragmentManager = getSupportFragmentManager();
        MainActivity.getDurations();

        // Mostrar alternativas.
        printPostAlternatives();
    }

    private void printPostAlternatives() {
        // Kept in a field because scrollAlternatives queries it for the first and last visible
        // items.
        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerPostAlternatives = (RecyclerView) findViewById(R.id.post_scroll_layout);
        mRecyclerPostAlternatives.setHasFixedSize(true);
        mRecyclerPostAlternatives.setLayoutManager(horizontalLayoutManager);
        // Snapping runs only when scrolling becomes idle, not on every scroll step.
        mRecyclerPostAlternatives.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollAlternatives(recyclerView);
                }
            }
        });
        mRecyclerPostAlternatives.setAdapter(new SimpleAdapter(this, postAlternatives, this));

        initialPass = new Runnable() {
            @Override
            public void run() {
                initialPassDone = true;
                scrollAlternatives((RecyclerView) findViewById(R.id.post_scroll_layout));
            }
        };
        // Setup ends with a pending initial pass that runs 500 ms later.
        mRecyclerPostAlternatives.postDelayed(initialPass, 500);

        // Starts on choice 3 without isCross, which targets item 5, a photo position in
        // scrollPosition.
        clickAltenatives(3, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cargamos la cámara
        mCameraView.start();
        // When the initial pass has not yet run, the pending one is removed and posted again, so
        // only one stays queued.
        if (initialPass != null && !initialPassDone) {
            mRecyclerPostAlternatives.removeCallbacks(initialPass);
            mRecyclerPostAlternatives.postDelayed(initialPass, 500);
        }
    }

    @Override
    protected void onPause() {
        // Pausamos la cámara
        mCameraView.stop();
        // Keeps the pending initial pass from running while the activity is paused.
        mRecyclerPostAlternatives.removeCallbacks(initialPass);
        super.onPause();
    }

    /**
     * Maps a choice to a strip item: 2 goes to 0 and turns off the leftward correction for one
     * pass, 3 goes to 1 if isCross else 5, 4 goes to 2 if isCross else 6, and 5 goes to 7. Any
     * other value is used as the item index unchanged. For example, clickAltenatives(4, true)
     * scrolls to item 2, the video fragment.
     */
    public static void clickAltenatives(int postion, boolean isCross){
        int posDif = pos - postion;
        mPosition = postion;

        if(Math.abs(posDif) != 0){
        }

        // Map the selected alternative to the item to scroll to
        switch(postion){
            case 2:
                postion = 0;
                isCorrectionScroll = false;
                break;
            case 3:
                if(isCross){
                    postion = 1;
                }else{
                    postion = 5;
                }
                break;
            case 4:
                if(isCross){
                    postion = 2;
                }else{
                    postion = 6;
                }
                break;
            case 5:
                postion = 7;
        }

        // When this smooth scroll settles, the idle listener finds stopnext set and click set, so
        // the second branch of scrollAlternatives handles it.
        click = true;
        stopnext = true;
        mRecyclerPostAlternatives.smoothScrollToPosition(postion);
    }

    /**
     * Both branches compute pos from the last visible item, minus 1 when the strip moved left and
     * correction is on. The target is max(pos - 4, 0) after a leftward move and pos otherwise. For
     * example, moving left with last visible item 7 gives pos 6 and target 2, while moving right
     * with last visible item 6 gives target 6. The target also becomes scrollToFragment, which
     * decides the fragment shown at the end.
     */
    public void scrollAlternatives(RecyclerView recyclerView) {
        if (!stopnext){
            int curOffX = recyclerView.computeHorizontalScrollOffset();

            horPos = horizontalLayoutManager.findLastVisibleItemPosition();

            if(isCorrectionScroll){
                pos = scrollPos > curOffX ? horizontalLayoutManager.findLastVisibleItemPosition() - 1: horizontalLayoutManager.findLastVisibleItemPosition();
            } else {
                pos = horizontalLayoutManager.findLastVisibleItemPosition();
                isCorrectionScroll = true;
            }

            recyclerView.smoothScrollToPosition(scrollPos > curOffX ? (pos - 4) > 0 ? pos - 4 : 0 : pos);

            scrollToFragment = scrollPos > curOffX ? (pos - 4) > 0 ? pos - 4 : 0 : pos;

            // After a leftward correction scroll, the next idle callback is consumed by the second
            // branch instead of computing a new snap.
            if(scrollPos > curOffX){

                stopnext = true;
            }
            scrollPos = curOffX;

            ((SimpleAdapter) Objects.requireNonNull(recyclerView.getAdapter())).visible_category = pos - 2;

            recyclerView.getAdapter().notifyDataSetChanged();
            itemVisible = horizontalLayoutManager.findFirstVisibleItemPosition();

        } else {
            stopnext = false;
            // Without click, this branch only clears stopnext. scrollToFragment keeps its previous
            // value, and scrollPosition below is called with it again, which builds a new instance
            // of the same fragment. Unlike the first branch, this one never updates scrollPos.
            if(click){
                int curOffX = recyclerView.computeHorizontalScrollOffset();

                if(isCorrectionScroll){
                    pos = scrollPos > curOffX ? horizontalLayoutManager.findLastVisibleItemPosition() - 1: horizontalLayoutManager.findLastVisibleItemPosition();
                } else {
                    pos = horizontalLayoutManager.findLastVisibleItemPosition();
                    isCorrectionScroll = true;
                }

                recyclerView.smoothScrollToPosition(scrollPos > curOffX ? (pos - 4) > 0 ? pos - 4 : 0 : pos);

                scrollToFragment = scrollPos > curOffX ? (pos - 4) > 0 ? pos - 4 : 0 : pos;

                ((SimpleAdapter) Objects.requireNonNull(recyclerView.getAdapter())).visible_category = pos - 2;


                recyclerView.getAdapter().notifyDataSetChanged();
                itemVisible = horizontalLayoutManager.findFirstVisibleItemPosition();
            }
        }
        isCorrectionScroll = true;
        click = false;
        // After a gallery choice, pos is left at 5, the item clickAltenatives(3, false) targets,
        // and the next pass compares offsets against scrollPos 1.
        if(mPosition == 2){
            scrollPos = 1;
            pos = 5;
            horPos = 1;
        }
        scrollPosition(scrollToFragment);
    }

    /**
     * Replaces the post container with a new fragment instance on every call. At 0 (gallery) and 7
     * (text) the strip and selector image slide down by their own heights and fade out, and the
     * action bar is hidden. At 1 or 5 (photo) and 2 or 6 (video) all of them are restored. Any
     * other value changes no fragment but is still recorded in positionView.
     */
    public static void scrollPosition(int position) {
        switch (position) {
            case 0:
                galleryFragment = new GalleryFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.post_fragment_container, galleryFragment, "");
                fragmentTransaction.commit();
                mRecyclerPostAlternatives.animate().translationY(mRecyclerPostAlternatives.getHeight()).alpha(0f).setDuration(500);
                selectorImage.animate().translationY(selectorImage.getHeight()).alpha(0f).setDuration(500);
                mActivity.findViewById(R.id.post_action_bar).setVisibility(View.GONE);
                break;
            case 1:
                photoFragment = new PhotoFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.post_fragment_container, photoFragment, "");
                fragmentTransaction.commit();
                mRecyclerPostAlternatives.animate().translationY(0).alpha(1f).setDuration(500);
                selectorImage.animate().translationY(0).alpha(1f).setDuration(500);
                mActivity.findViewById(R.id.post_action_bar).setVisibility(View.VISIBLE);
                break;
            case 2:
                videoFragment = new VideoFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.post_fragment_container, videoFragment, "");
                fragmentTransaction.commit();
                mRecyclerPostAlternatives.animate().translationY(0).alpha(1f).setDuration(500);
                selectorImage.animate().translationY(0).alpha(1f).setDuration(500);
                mActivity.findViewById(R.id.post_action_bar).setVisibility(View.VISIBLE);
                break;
            case 5:
                photoFragment = new PhotoFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.post_fragment_container, photoFragment, "");
                fragmentTransaction.commit();
                mRecyclerPostAlternatives.animate().translationY(0).alpha(1f).setDuration(500);
                selectorImage.animate().translationY(0).alpha(1f).setDuration(500);
                mActivity.findViewById(R.id.post_action_bar).setVisibility(View.VISIBLE);
                break;
            case 6:
                videoFragment = new VideoFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.post_fragment_container, videoFragment, "");
                fragmentTransaction.commit();
                mRecyclerPostAlternatives.animate().translationY(0).alpha(1f).setDuration(500);
                selectorImage.animate().translationY(0).alpha(1f).setDuration(500);
                mActivity.findViewById(R.id.post_action_bar).setVisibility(View.VISIBLE);
                break;
            case 7:
                textFragment = new TextFragment();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.post_fragment_container, textFragment, "");
                fragmentTransaction.commit();
                mRecyclerPostAlternatives.animate().translationY(mRecyclerPostAlternatives.getHeight()).alpha(0f).setDuration(500);
                selectorImage.animate().translationY(selectorImage.getHeight()).alpha(0f).setDuration(500);
                mActivity.findViewById(R.id.post_action_bar).setVisibility(View.GONE);
                break;
        }
        positionView = position;
    }

    /**
     * From the gallery (0), back returns to photo item 5, and from text (7) it goes to video item
     * 2. Positions 1 to 6 close the screen normally, and any other value does nothing.
     */
    @Override
    public void onBackPressed() {
        switch (positionView) {
            case 0:
                clickAltenatives(3, false);
                break;
            case 1:
                super.onBackPressed();
                break;
            case 2:
                super.onBackPressed();
                break;
            case 3:
            case 4:
            case 5:
                super.onBackPressed();
                break;
            case 6:
                super.onBackPressed();
                break;
            case 7:
                clickAltenatives(4, true);
                break;
        }
    }
}
