/*
 * Displays one media item from the "url" intent extra, either as an image downloaded with a
 * progress bar or as a looping video. For video, the URL is first loaded as a still, then turned
 * into a proxy URL that waits until the TextureView's surface appears. The surface callback builds
 * a MediaPlayer on it and prepares it asynchronously; the prepared listener starts playback, size
 * changes refit the picture, and losing the surface releases player and surface.
 */
package com.renriza.kotlin.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.ProgressCallback
import com.renriza.MyApplication
import com.renriza.R
import com.yqritc.scalablevideoview.ScalableType
import com.yqritc.scalablevideoview.ScaleManager
import com.yqritc.scalablevideoview.Size

import java.io.IOException

class ChatViewMediaActivity: Activity(), MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener, View.OnClickListener {

    /**
     * Created in onSurfaceTextureAvailable and reset to null when released, either on IOException
     * or when the surface is destroyed.
     */
    var mMediaPlayer: MediaPlayer? = null
    private var mSurface: Surface? = null
    /**
     * Set only on the video path; read when the surface becomes available.
     */
    private var proxyUrl: String? = null

    private val mOnBufferringUpdate = MediaPlayer.OnBufferingUpdateListener { mp, percent -> }

    private val mOnVideoSizeChanged = MediaPlayer.OnVideoSizeChangedListener { mp, width, height ->
        mMediaPlayer
    }

    /**
     * Called when prepareAsync completes; looping makes the clip restart at its end.
     */
    private val mOnPrepareListener = MediaPlayer.OnPreparedListener { mp ->
        mMediaPlayer = mp
        mMediaPlayer?.isLooping = true
        mMediaPlayer?.start()

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(2131492902)
        findViewById<AppCompatImageView>(R.id.back).setOnClickListener(this)
        val intent = intent
        val url = intent.extras.getString("url")
        // The type is picked by substring, so any URL holding ".mp4" anywhere, such as in a query
        // string, takes the video path.
        val isVideo = url.contains(".mp4")

        if(!isVideo) {
            Ion.with(this).load(url).noCache()
                    .progress(ProgressCallback() { downloaded: Long, total: Long ->

                        val progress = ((downloaded * 100) / total).toInt()
                        // Multiplying before dividing keeps integer precision: 350 of 1400 bytes
                        // gives 35000 / 1400 = 25.
                        findViewById<ProgressBar>(R.id.progress)?.setProgress(progress)

                    })
                    .intoImageView(findViewById<AppCompatImageView>(R.id.image))

        } else {
            // show the preview image and stream the video through the cache proxy
            Ion.with(this).load(url).noCache().intoImageView(findViewById<AppCompatImageView>(R.id.image))
            proxyUrl = MyApplication.proxy.getProxyUrl(url)
            // The player is only created once this TextureView reports its surface through
            // onSurfaceTextureAvailable.
            findViewById<TextureView>(R.id.video_media)?.surfaceTextureListener = this
            findViewById<TextureView>(R.id.video_media)?.setVisibility(View.VISIBLE)
        }
    }

    override fun onClick(v: View?) {
        val res = v?.id

        if(res == com.flurgle.camerakit.R.id.back) {
            finish()
        }
    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        mMediaPlayer = mp
        // View size against video size: with a 1080x1920 view and a 1920x1080 video, FIT_CENTER
        // scales the picture to the full width and about 607 px of height, centred vertically.
        val vediosize = Size(findViewById<TextureView>(R.id.video_media)?.width as Int, findViewById<TextureView>(R.id.video_media)?.height as Int)
        val textureVideoSize = Size(width, height)
        val scaleManager = ScaleManager(vediosize, textureVideoSize)
        val scalableType = ScalableType.FIT_CENTER
        val scalableTypeMatrix = scaleManager.getScaleMatrix(scalableType)
        if (scalableTypeMatrix != null) {
            findViewById<TextureView>(R.id.video_media)?.setTransform(scalableTypeMatrix)
        }
    }

    @SuppressLint("Recycle")
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        mSurface = Surface(surfaceTexture)
        try {
            mMediaPlayer = MediaPlayer()
            mMediaPlayer?.setDataSource(proxyUrl)
            mMediaPlayer?.setSurface(mSurface)
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mMediaPlayer?.prepareAsync()
            mMediaPlayer?.setOnPreparedListener(mOnPrepareListener)
            mMediaPlayer?.setOnBufferingUpdateListener(mOnBufferringUpdate)
            // Size changes are handled by this activity's onVideoSizeChanged, not by the
            // mOnVideoSizeChanged field.
            mMediaPlayer?.setOnVideoSizeChangedListener(this)
            // Returning false marks the error unhandled, so MediaPlayer goes on to call its
            // completion listener, of which none is set here.
            mMediaPlayer?.setOnErrorListener(MediaPlayer.OnErrorListener { media, errorType, errorCode ->
                false
            })
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()

        } catch (e: IllegalStateException) {
            e.printStackTrace()

        } catch (e: IOException) {
            e.printStackTrace()
            // Only an IOException releases the player and tells the user; the other exceptions are
            // just logged.
            mMediaPlayer?.release()
            mMediaPlayer = null
            Toast.makeText(this, "No se pudo reproducir el video.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {

    }

    /**
     * stop() throws IllegalStateException if the player was never prepared, so it is caught and
     * release still runs; returning true lets the TextureView release the SurfaceTexture.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture?): Boolean {
        try {
            mMediaPlayer?.stop()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        mMediaPlayer?.release()
        mMediaPlayer = null
        mSurface?.release()
        mSurface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture?) {

    }
}
