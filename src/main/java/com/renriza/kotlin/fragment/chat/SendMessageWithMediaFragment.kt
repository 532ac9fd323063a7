/*
 * Previews one pending chat attachment (a GIF url, a media uri or a map position) together with
 * typed text, and sends it on the send button. onCreateView picks the first non-null of urlGif,
 * urlMedia and coordinatesPosition, so these must be set before the view is created. Uris
 * containing ".mp4" play looped in a TextureView through a MediaPlayer, which is created when the
 * texture's surface appears and released when it goes away. Other uris are handed to a child
 * EditImageFragment, which hides or shows this screen's controls through the eventparent
 * callbacks. onClick repeats the same precedence to build the sendMessage arguments from the host
 * activity's intent extras, then finishes that activity.
 */
package com.renriza.kotlin.fragment.chat

import android.annotation.SuppressLint
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.ProgressCallback
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.customviews.OpenRegularEditText
import com.renriza.customviews.SoinRomanTextView
import com.renriza.kotlin.fragment.EditImageFragment
import com.renriza.kotlin.singletons.ChatDataInstance
import com.yqritc.scalablevideoview.ScalableType
import com.yqritc.scalablevideoview.ScaleManager
import com.yqritc.scalablevideoview.Size

import java.io.IOException

class SendMessageWithMediaFragment : Fragment(), MediaPlayer.OnVideoSizeChangedListener,
    TextureView.SurfaceTextureListener, View.OnClickListener, OnMapReadyCallback, EditImageFragment.eventparent {

    /**
     * Every view lookup goes through this with safe calls, so before onCreateView those lookups
     * yield null and do nothing.
     */
    var rootView: View? = null
        private set

    /**
     * Whichever of urlGif, urlMedia and coordinatesPosition is first non-null, in declaration
     * order, decides both the preview and which sendMessage slot gets filled.
     */
    var urlGif: String? = null
    var urlMedia : Uri? = null
    /**
     * Null until onSurfaceTextureAvailable, and null again after a setup failure or surface
     * destruction; the prepare and size callbacks overwrite it with the player they receive.
     */
    var mMediaPlayer: MediaPlayer? = null
    private var mSurface: Surface? = null
    var coordinatesPosition: LatLng? = null
    /**
     * Read only in the map branch, where it is drawn into the marker image.
     */
    var imageProfileMe : String? = null
    /**
     * Set only for non-mp4 media; onClick uses its presence to send the edited uri instead of the
     * original.
     */
    var fragmentEditImage : EditImageFragment? = null
        private set

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, state: Bundle?) : View? {
        rootView = inflater.inflate(R.layout.fragment_send_message_with_media, group, false)
        rootView?.findViewById<AppCompatImageView>(R.id.send_message)?.setOnClickListener(this)
        rootView?.findViewById<AppCompatImageView>(R.id.back)?.setOnClickListener(this)

        val activity = this.activity
        val bundle = activity?.intent?.extras

        // A missing "name" extra falls back to a single space after the prefix.
        rootView?.findViewById<SoinRomanTextView>(R.id.send_to)?.text = "Enviar a ${bundle?.getString("name", " ")}"

        if (urlGif != null) {
            Ion.with(activity)
                .load(urlGif)
                .noCache()
                .progress(object : ProgressCallback {
                    override fun onProgress(downloaded: Long, total: Long) {
                        // Whole-percent progress, for example 512 of 2048 bytes gives 512 * 100 /
                        // 2048 = 25.
                        val progress = downloaded * 100 / total
                        rootView?.findViewById<ProgressBar>(R.id.progress)?.progress = progress.toInt()
                    }
                })
                .intoImageView(rootView?.findViewById(R.id.image))
        } else if (urlMedia != null) {
            // The uri is loaded into the image view for videos and images alike.
            Ion.with(activity)
                .load("$urlMedia")
                .noCache()
                .intoImageView(rootView?.findViewById(R.id.image))
            // Video detection is a substring test on the whole uri string, so ".mp4" anywhere in
            // it selects playback.
            if ("$urlMedia".contains(".mp4")) {
                // Playback starts later, in onSurfaceTextureAvailable, once the view has a surface
                // to draw on.
                rootView?.findViewById<TextureView>(R.id.video_media)?.surfaceTextureListener = this
                rootView?.findViewById<TextureView>(R.id.video_media)?.visibility = View.VISIBLE
            }
            else {
                rootView?.findViewById<FrameLayout>(R.id.edit_fragment)?.visibility = View.VISIBLE
                // Registering this fragment as parent lets the editor call parentGoneElements and
                // parentVisibleElements.
                fragmentEditImage = EditImageFragment()
                fragmentEditImage?.addParenListener(this)
                fragmentEditImage?.setUrlMedia(urlMedia)

                val transaction = childFragmentManager.beginTransaction()
                transaction.add(R.id.edit_fragment, fragmentEditImage!!).commit()

            }
        } else if (coordinatesPosition != null) {
            rootView?.findViewById<RelativeLayout>(R.id.map_container)?.visibility = View.VISIBLE
            rootView?.findViewById<View>(R.id.view_map_off)?.visibility = View.VISIBLE
            // Nothing is downloaded in the map case, so the progress bar is removed from layout.
            rootView?.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE

            Ion.with(MyApplication.appContext)
                .load(imageProfileMe)
                .withBitmap()
                .smartSize(true)
                .intoImageView(rootView?.findViewById(R.id.image_marker))

            // A MapView hosted here must have its lifecycle forwarded by hand: onCreate and
            // onResume now, onPause and onDestroy in onDestroyView; getMapAsync later calls
            // onMapReady.
            rootView?.findViewById<MapView>(R.id.map)?.onCreate(null)
            rootView?.findViewById<MapView>(R.id.map)?.onResume()
            rootView?.findViewById<MapView>(R.id.map)?.getMapAsync(this)
        }

        return rootView

    }

    override fun parentGoneElements() {
        rootView?.findViewById<AppCompatImageView>(R.id.back)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.content_send_message)?.visibility = View.GONE
        rootView?.findViewById<SoinRomanTextView>(R.id.send_to)?.visibility = View.GONE
    }

    override fun parentVisibleElements() {
        rootView?.findViewById<AppCompatImageView>(R.id.back)?.visibility = View.VISIBLE
        rootView?.findViewById<LinearLayout>(R.id.content_send_message)?.visibility = View.VISIBLE
        rootView?.findViewById<SoinRomanTextView>(R.id.send_to)?.visibility = View.VISIBLE
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        // context!! throws if the fragment is no longer attached when the map becomes ready.
        val style = MapStyleOptions.loadRawResourceStyle(context!!, R.raw.maps_style)

        googleMap?.setMapStyle(style)
        // The non-null assertion holds because getMapAsync is only called from the coordinates
        // branch; the camera centres there at zoom 16.
        val location = LatLng(coordinatesPosition!!.latitude, coordinatesPosition!!.longitude)

        googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f))
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.back -> {
                activity?.onBackPressed()
            }
            R.id.send_message -> {
                val activity = activity
                val extras = activity?.intent?.extras
                // If the text view cannot be found this throws, so nothing is sent and the
                // activity stays open.
                val message = rootView?.findViewById<OpenRegularEditText>(R.id.text_message)?.text?.toString()
                    ?: throw TypeCastException("null cannot be cast to non-null type kotlin.String")

                if (urlGif != null) {
                    // Argument slots are recipient id, text, list position, GIF url, media uri,
                    // "tock_id" (default empty), latitude and longitude; each branch fills only
                    // its own slot and passes empty or null for the rest.
                    ChatDataInstance.chatConversationActivity?.sendMessage(
                        extras!!.getString("user_id"),
                        message,
                        extras.getInt("position"),
                        urlGif!!,
                        null,
                        extras.getString("tock_id", ""),
                        "",
                        ""
                    )
                }
                else if (urlMedia != null) {
                    // An edited image replaces the original media; videos keep their uri
                    if (fragmentEditImage != null) {
                        urlMedia = fragmentEditImage?.uri
                    }

                    ChatDataInstance.chatConversationActivity?.sendMessage(
                        extras!!.getString("user_id"),
                        message,
                        extras.getInt("position"),
                        "",
                        urlMedia,
                        extras.getString("tock_id", ""),
                        "",
                        ""
                    )
                }
                else if (coordinatesPosition != null) {
                    // Coordinates go as decimal strings from the template, for example 19.4326
                    // becomes "19.4326".
                    ChatDataInstance.chatConversationActivity?.sendMessage(
                        extras!!.getString("user_id"),
                        message,
                        extras.getInt("position"),
                        "",
                        null,
                        extras.getString("tock_id", ""),
                        "${coordinatesPosition!!.latitude}",
                        "${coordinatesPosition!!.longitude}")
                }

                // Runs after any branch, including when no attachment is set or
                // chatConversationActivity is null.
                activity?.finish()
            }
        }
    }

    /**
     * The TextureView's current size and the reported video size are passed to ScaleManager for a
     * FIT_CENTER matrix; a null matrix leaves the existing transform unchanged.
     */
    override fun onVideoSizeChanged(mediaPlayer: MediaPlayer?, width: Int, height: Int) {
        mMediaPlayer = mediaPlayer
        // The !! assertions throw if the TextureView is missing from the layout.
        val textureViewSize = Size(
            rootView?.findViewById<TextureView>(R.id.video_media)?.width!!,
            rootView?.findViewById<TextureView>(R.id.video_media)?.height!!
        )
        val videoSize = Size(width, height)
        val scaleManager = ScaleManager(textureViewSize, videoSize)
        val matrix = scaleManager.getScaleMatrix(ScalableType.FIT_CENTER)
        if (matrix != null) {
            rootView?.findViewById<TextureView>(R.id.video_media)?.setTransform(matrix)
        }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        // The Surface is kept in a field so onSurfaceTextureDestroyed can release it.
        mSurface = Surface(surfaceTexture!!)
        try {
            mMediaPlayer = MediaPlayer()
            mMediaPlayer?.setDataSource("$urlMedia".replace("file://", ""))
            mMediaPlayer?.setSurface(mSurface)
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mMediaPlayer?.prepareAsync()
            mMediaPlayer?.setOnPreparedListener(mOnPrepareListener)
            mMediaPlayer?.setOnBufferingUpdateListener(mOnBufferringUpdate)
            mMediaPlayer?.setOnVideoSizeChangedListener(this)
            mMediaPlayer?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                // Returning false reports the error as unhandled to MediaPlayer.
                override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean = false
            })
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
            releasePlayer()
        } catch (ex: SecurityException) {
            ex.printStackTrace()
            releasePlayer()
        } catch (ex: IllegalStateException) {
            ex.printStackTrace()
            releasePlayer()
        } catch (ex: IOException) {
            releasePlayer()
        }
    }

    /**
     * Leaves mSurface untouched; only onSurfaceTextureDestroyed releases it.
     */
    private fun releasePlayer() {
        mMediaPlayer?.release()
        mMediaPlayer = null
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {

    }
    /**
     * stop throws IllegalStateException when the player is in a state where stop is not allowed
     * (for example before preparing), so it is caught and release still runs.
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
        // True tells TextureView that this listener will render nothing more, so the
        // SurfaceTexture may be released.
        return true
    }
    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture?) = Unit
    private val mOnBufferringUpdate = object : MediaPlayer.OnBufferingUpdateListener {
        override fun onBufferingUpdate(player: MediaPlayer?, percent: Int) = Unit
    }
    private val mOnPrepareListener = object : MediaPlayer.OnPreparedListener {
        // Starts looping playback as soon as asynchronous preparation finishes.
        override fun onPrepared(player: MediaPlayer?) {
            mMediaPlayer = player
            mMediaPlayer?.isLooping = true
            mMediaPlayer?.start()
        }
    }

    override fun onDestroyView() {
        // Mirrors onCreateView's branch choice, so onPause and onDestroy reach the MapView only
        // when onCreate and onResume were forwarded to it.
        if (urlGif == null && urlMedia == null && coordinatesPosition != null) {
            rootView?.findViewById<MapView>(R.id.map)?.onPause()
            rootView?.findViewById<MapView>(R.id.map)?.onDestroy()
        }
        super.onDestroyView()
    }
}
