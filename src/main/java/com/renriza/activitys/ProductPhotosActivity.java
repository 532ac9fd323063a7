/*
 * A full-screen vertical photo viewer with pinch zoom, fed through the static ListPhotos and rgb
 * fields that the caller sets before starting it. onCreate paints the background with rgb and
 * attaches the touch listener and ScaleGestureDetector, then printInfo sets up the list with a
 * snapping scroll listener. The touch, scale and scroll callbacks share the state field: 0 is
 * normal scrolling, 1 means a pinch is scaling the list, and 2 means the pinch has ended. In state
 * 2, the next idle scroll returns to the saved photo and resets state to 0.
 */
package com.renriza.activitys;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.renriza.R;
import com.renriza.adapters.ProductPhotoAdapter;
import com.renriza.model.ProductPhoto;

import java.util.ArrayList;

public class ProductPhotosActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    public static ArrayList<ProductPhoto>ListPhotos;
    LinearLayoutManager horizontalLayoutManagaer;
    /**
     * pos is the last photo snapped to; it is reused to return to the same photo after a zoom.
     */
    int scrollPos=0,pos=0,state;
    ScaleGestureDetector mScaleDetector;
    RecyclerView rv;
    /**
     * Cumulative zoom applied to the whole list, kept between 0.7 and 3.0.
     */
    private float mScaleFactor = 1.f;
    public static int rgb=0;
    /**
     * Counts scale events so that only every second one starts an animation.
     */
    long filter=0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_photos);
        rv = (RecyclerView)findViewById(R.id.list_photos);
        rv.setOnTouchListener(this);
        findViewById(R.id.activity_product_photos).setBackgroundColor(rgb);
        findViewById(R.id.button_back).setOnClickListener(this);
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        Typeface mTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "icomoon.ttf");
        TextView arrow = (TextView) findViewById(R.id.image_back);
        arrow.setTypeface(mTypeface);
        arrow.setText("\ue9f7");
        printInfo();
    }

    public void printInfo(){
        horizontalLayoutManagaer= new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setHasFixedSize(false);
        rv.setLayoutManager(horizontalLayoutManagaer);
        ProductPhotoAdapter horizontalAdapter = new ProductPhotoAdapter(ListPhotos,this);
        // The flag is set on the adapter before it is attached to the list.
        horizontalAdapter.isCenterInside=true;
        rv.setAdapter(horizontalAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    // Snapping is skipped while scaling so that the zoom gesture does not move the
                    // list to another photo.
                    if(state==0) {
                        int scroll = recyclerView.computeVerticalScrollOffset();
                        // Uses the same direction rule as the product screen, but with the
                        // vertical offset: a smaller offset snaps to the first visible photo and
                        // anything else to the last one.
                        if (scrollPos > scroll)
                            pos = horizontalLayoutManagaer.findFirstVisibleItemPosition();
                        else
                            pos = horizontalLayoutManagaer.findLastVisibleItemPosition();
                        recyclerView.smoothScrollToPosition(pos);
                        scrollPos = scroll;
                    }else if(state==2){
                        state=0;
                        recyclerView.smoothScrollToPosition(pos);
                    }
                }
            }
        });
    }

    @Override
    public void onPause(){
        super.onPause();
        // Leaving the foreground clears the shared list and closes the viewer, so ListPhotos must
        // be set again each time this screen is opened.
        ListPhotos=null;
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_back:{
                finish();
            }break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouchEvent(event);
        final int action = MotionEventCompat.getActionMasked(event);
        // Only move events reach the scale detector. A lift or cancel after scaling moves state to
        // 2 so that the scroll listener can snap back.
        if (action ==MotionEvent.ACTION_MOVE)
            mScaleDetector.onTouchEvent(event);
        else if ((action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL) && state==1)
            state=2;
        // consume touches while zooming
        return state==1;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            state = 1;
            mScaleFactor *= detector.getScaleFactor();
            // Example: a factor of 2.9 times a step of 1.1 gives 3.19, which is clamped to 3.0;
            // repeated shrinking stops at 0.7.
            mScaleFactor = Math.max(0.7f, Math.min(mScaleFactor, 3.0f));
            filter++;
            // animate only on every second scale event
            if(filter%2==0) {
                // The pivot follows the pinch focus so the zoom centres on the fingers; each
                // animation lasts 50 ms.
                rv.setPivotX(detector.getFocusX());
                rv.setPivotY(detector.getFocusY());
                rv.animate().scaleX(mScaleFactor).scaleY(mScaleFactor).setDuration(50).start();
            }
            // The counter goes back to 0 once it passes 1000.
            if(filter>1000)
                filter=0;
            return true;
        }
    }

}
