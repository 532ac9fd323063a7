/*
 * Records a video while the user holds down the capture area, for at most 15 seconds, then opens
 * PostTockActivity with the file once the camera delivers it. All camera calls go through the
 * static PostTockActivity2.mCameraView, so that view must exist before any touch or click here.
 * takeVideo starts the recording, a progress ticker and a stop timer. Recording ends on finger
 * release or when the timer fires, whichever comes first, and mIsRecording stops
 * stopRecordingVideo from being called twice. The other controls switch camera facing and toggle
 * the flash between two modes.
 */
package com.renriza.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.flurgle.camerakit.CameraListener;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.activitys.PostTockActivity;
import com.renriza.activitys.PostTockActivity2;

import java.io.File;

public class VideoFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    public VideoFragment(){

    }
    boolean isFront = false;
    /**
     * Only ever 0 or 1; setupFlashMode flips it.
     */
    int flashMode = 0;
    /**
     * Set in takeVideo and cleared by whichever stops the recording first, the finger release or
     * the 15 s timer.
     */
    boolean mIsRecording = false;
    ImageView cameraRotation, flashImage;
    int mProgress = 0;
    ProgressBar mProgressBar;
    /**
     * Kept so the next recording can cancel the previous stop timer.
     */
    Runnable mStopRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View videoFragmentView = inflater.inflate(R.layout.fragment_tock_video, container, false);
        videoFragmentView.findViewById(R.id.post_controls_video_circle).setVisibility(View.VISIBLE);
        videoFragmentView.findViewById(R.id.post_video_container).setOnTouchListener(this);
        cameraRotation = (ImageView)videoFragmentView.findViewById(R.id.camera_change);
        flashImage = (ImageView)videoFragmentView.findViewById(R.id.flash_video);
        cameraRotation.setOnClickListener(this);
        flashImage.setOnClickListener(this);
        mProgressBar = videoFragmentView.findViewById(R.id.progress_video);
        mProgressBar.setProgress(0);
        mProgressBar.setMax(100);
        return videoFragmentView;
    }


    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Runs on every touch event, so moves and releases also reset the bar to 0 until the
        // ticker sets it again.
        mProgressBar.setProgress(0);
        if(v.getId() == R.id.post_video_container){
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cameraRotation.setVisibility(View.GONE);
                    flashImage.setVisibility(View.GONE);
                    takeVideo();
                    break;
                case MotionEvent.ACTION_UP:
                    if(mIsRecording) {
                        PostTockActivity2.mCameraView.stopRecordingVideo();
                        mIsRecording = false;
                    }
                    break;
            }
        }
        // Returning true consumes ACTION_DOWN, which keeps the later ACTION_UP coming to this
        // listener.
        return true;
    }

    private void takeVideo(){
        mIsRecording = true;
        mProgress = 0;
        PostTockActivity2.mCameraView.startRecordingVideo();
        // Local to each recording; the ticker, the camera listener and the stop runnable all
        // capture this one instance.
        final Handler handler = new Handler();
        mProgressBar.setVisibility(View.VISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reposts itself before updating, so it ticks every 100 ms until
                // removeCallbacksAndMessages clears the handler.
                handler.postDelayed(this, 100);
                mProgress += 100;
                // Maps elapsed milliseconds onto the 0 to 100 bar over 15000 ms: after 7500 ms the
                // bar shows 7500*100/15000 = 50.
                int progress = (int) ((mProgress * 100) / 15000);
                mProgressBar.setProgress(progress);

            }
        }, 100);

        // A new listener is set for each recording. The file path goes into both url and urlImage,
        // and the static videoTaken and parent values are set before the activity starts.
        PostTockActivity2.mCameraView.setCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(final File video) {
                super.onVideoTaken(video);
                mProgressBar.setVisibility(View.GONE);
                handler.removeCallbacksAndMessages(null);
                Intent intent = new Intent(VideoFragment.this.getActivity(), PostTockActivity.class);
                intent.putExtra("url", video.getPath());
                intent.putExtra("urlImage", video.getPath());
                intent.putExtra("type", "video");
                intent.putExtra("tock_content", "");
                MainActivity.videoTaken = true;
                PostTockActivity.parent = 0;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                VideoFragment.this.startActivity(intent);
            }
        });
        // Cancels any stop timer left from an earlier recording so it cannot cut this one short.
        PostTockActivity2.mCameraView.removeCallbacks(mStopRunnable);
        mStopRunnable = new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                handler.removeCallbacksAndMessages(null);
                if(mIsRecording) {
                    PostTockActivity2.mCameraView.stopRecordingVideo();
                    mIsRecording = false;
                }
            }
        };
        // If the finger is released first, this still runs after 15 s, but it only hides the bar
        // and clears the handler, because mIsRecording is already false.
        PostTockActivity2.mCameraView.postDelayed(mStopRunnable, 15000);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.camera_change:
                // facing: 0 = back, 1 = front
                PostTockActivity2.mCameraView.setFacing(isFront ? 0 : 1);
                flashImage.setVisibility(isFront?View.VISIBLE:View.GONE);
                isFront = !isFront;
                // Mirrors the new facing into the static MainActivity.isFront.
                MainActivity.isFront = isFront;
                break;
            case R.id.flash_video:
                setupFlashMode();
                break;
            default:
                break;
        }
    }

    private void setupFlashMode(){
        // The icon follows the mode, flash_on for 1 and bolt_black for 0; any other value would
        // leave both unchanged.
        switch(flashMode){
            case 0:
                flashMode = 1;
                PostTockActivity2.mCameraView.setFlash(flashMode);
                flashImage.setImageDrawable(getResources().getDrawable(R.drawable.flash_on));
                break;
            case 1:
                flashMode = 0;
                PostTockActivity2.mCameraView.setFlash(flashMode);
                flashImage.setImageDrawable(getResources().getDrawable(R.drawable.bolt_black));
                break;
        }
    }

}
