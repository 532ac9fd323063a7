/*
 * A ScalableVideoView that plays a looping video, muted by default, and can start it again after
 * it is re-attached. setDataSource remembers the path, so onAttachedToWindow can load it again,
 * prepare it asynchronously, start playback, show the view and call the eventVideoList listener.
 * Leaving the window hides the view, and any window visibility change mutes the player.
 */
package com.renriza.costumview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.IOException;

public class VideoList extends ScalableVideoView implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public boolean mute = true;
    public MediaPlayer mMediaPlayerAux = null;
    String path_video = null;
    eventVideoList actionListener = null;

    public VideoList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();

        // The remembered path is set again on each attach, so a view that was detached and
        // attached again reloads its video.
        if (path_video != null) {
            try {
                setDataSource((path_video));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(this);
            try {
                prepareAsync(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Once prepared, the player is kept in mMediaPlayerAux and muted if mute
                        // is still true. Playback then starts with looping and the view is made
                        // visible before the listener is told.
                        mMediaPlayerAux = mp;
                        if (mute) {
                            mMediaPlayer.setVolume(0f, 0f);
                        }
                        start();
                        setLooping(true);
                        setVisibility(VISIBLE);
                        if (actionListener != null) {
                            actionListener.OnVideoIsReady();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDataSource(String path_video) throws IOException {
        this.path_video = path_video;
        super.setDataSource(path_video);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0f, 0f);
        }
        // Any visibility change, shown or hidden, leaves the video muted; mute is only read again
        // in the next prepare callback.
        mute = true;
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        this.invalidate();
        // Stays hidden until the prepare that follows the next attach makes it visible again.
        setVisibility(INVISIBLE);
    }


    public void setOneEventVideolistListener(eventVideoList eventListener) {
        actionListener = eventListener;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as not handled by this listener.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    public interface eventVideoList {
        void OnVideoIsReady();
    }
}
