/*
 * Shows a preview of one chosen media item and uploads it with an optional caption. onCreateView
 * picks the path: a non-null urlGif is loaded into the image view with a progress bar, a urlMedia
 * containing ".mp4" plays on a looping TextureView once its surface exists, and any other urlMedia
 * is handed to a child EditImageFragment. That child hides and restores this fragment's controls
 * through parentGoneElements and parentVisibleElements. On send, onClick takes the editor's uri
 * when an editor exists, and uploadImage posts it as multipart and finishes the activity on
 * success. setUrlMedia must be called before the view is created, because onCreateView reads
 * urlMedia only once.
 */
package com.renriza.kotlin.fragment.gallery

import android.annotation.SuppressLint
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.customviews.SoinRomanEditText
import com.renriza.kotlin.fragment.EditImageFragment
import com.renriza.singletons.DataLocation
import com.renriza.singletons.DataUser
import com.renriza.utils.FilterImage
import com.yqritc.scalablevideoview.ScalableType
import com.yqritc.scalablevideoview.ScaleManager
import com.yqritc.scalablevideoview.Size

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException

/**
 * Acts as its own click handler, video size listener and TextureView surface listener, and as the
 * callback target of its image editor.
 */
class SendMediaFragment : Fragment(), MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener,
        View.OnClickListener, EditImageFragment.eventparent {
    /**
     * Outside code can read the inflated view, but only onCreateView assigns it.
     */
    var rootView : View? = null
        private set
    private var urlGif: String? = null
    private var urlMedia: Uri?= null
    var mMediaPlayer: MediaPlayer? = null
    private var mSurface: Surface?= null
    private var fragmentEditImage:EditImageFragment? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_send_media, container, false)
        rootView?.findViewById<AppCompatImageView>(R.id.send_message)?.setOnClickListener(this)
        rootView?.findViewById<AppCompatImageView>(R.id.back)?.setOnClickListener(this)
        if(urlGif != null){
            // Progress is computed as downloaded * 100 / total, so 512 of 2048 bytes gives 25.
            Ion.with(activity).load(urlGif).noCache().progress { downloaded, total ->
                rootView?.findViewById<ProgressBar>(R.id.progress)?.progress = (downloaded * 100 / total).toInt()
            }.intoImageView(rootView?.findViewById<AppCompatImageView>(R.id.image))
        }else if(urlMedia != null){
            Ion.with(activity).load(urlMedia.toString()).noCache().intoImageView(rootView?.findViewById<AppCompatImageView>(R.id.image))
            // This is a plain substring test on the whole Uri string, so a name ending in ".MP4"
            // goes to the editor branch instead.
            if (urlMedia.toString().contains(".mp4")) {
                // Playback does not start here; it begins in onSurfaceTextureAvailable once the
                // TextureView has a surface.
                rootView?.findViewById<TextureView>(R.id.video_media)?.surfaceTextureListener = this
                rootView?.findViewById<TextureView>(R.id.video_media)?.visibility = View.VISIBLE
            } else {
                rootView?.findViewById<FrameLayout>(R.id.edit_fragment)?.visibility  = View.VISIBLE
                fragmentEditImage = EditImageFragment()
                fragmentEditImage?.addParenListener(this)
                fragmentEditImage?.setUrlMedia(urlMedia)
                // The !! holds because the editor was assigned two lines above.
                childFragmentManager.beginTransaction().add(R.id.edit_fragment, fragmentEditImage!!).commit()
            }
        }
        return rootView
    }

    /**
     * Called by the editor to hide the back button and caption bar while it needs the screen.
     */
    override fun parentGoneElements() {
        rootView?.findViewById<AppCompatImageView>(R.id.back)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.content_send_message)?.visibility = View.GONE
    }

    override fun parentVisibleElements() {
        rootView?.findViewById<AppCompatImageView>(R.id.back)?.visibility = View.VISIBLE
        rootView?.findViewById<LinearLayout>(R.id.content_send_message)?.visibility = View.VISIBLE
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.back -> {
                activity?.onBackPressed()
            }

            R.id.send_message ->{
                // The caption is read at click time, so an empty field yields "" and no
                // description is sent.
                val text_message = rootView?.findViewById<SoinRomanEditText>(R.id.text_message)?.text?.toString() as String
                // A tap only uploads when urlMedia is set and urlGif is null; in every other case
                // it does nothing.
                if (urlGif == null && urlMedia != null) {
                    // Send the edited image when the editor is in use
                    if (fragmentEditImage != null)
                        // The editor's uri replaces urlMedia, so a later tap uploads the edited
                        // file again rather than the original.
                        urlMedia = fragmentEditImage?.uri
                    uploadImage(text_message, urlMedia)
                }
            }
        }
    }

    /**
     * The second parameter is the media Uri to upload, despite its name.
     */
    private fun uploadImage(text: String, AssetFileDescriptor: Uri?) {
        rootView?.findViewById<RelativeLayout>(R.id.loader_profile_container)?.visibility = View.VISIBLE
        // The URL carries the user id, token and last location; the !! on mLastLocation throws if
        // no location has been recorded yet.
        var web_service = "https://app.example/ws/index.php/service/ws/ws_id/148/" +
                "uid/"+DataUser.instance.userId+"/" +
                "token/"+DataUser.instance.token+"/" +
                "vrs/2" +
                "/gallery_latitude/"+DataLocation.instance.mLastLocation!!.latitude +
                "/gallery_longitude/"+DataLocation.instance.mLastLocation!!.longitude
        // The description segment is appended only for a non-empty caption.
        if (text != "") {
            var encoded_string = ""
            try {
                val bytes = text.toByteArray(charset("UTF-8"))
                // NO_WRAP keeps the result on one line, for example "Hi" encodes to "SGk=".
                encoded_string = Base64.encodeToString(bytes, Base64.NO_WRAP)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            // '/' and '+' are swapped so the value fits in a URL path segment
            var encoded_string_variable = encoded_string
            // For example "~~~" encodes to "fn5+", which is sent as "fn5.".
            encoded_string_variable = encoded_string_variable.replace("/", ",")
            encoded_string_variable = encoded_string_variable.replace("+", ".")

            web_service += "/gallery_description/" + encoded_string_variable
        }
        // The scheme prefix is stripped so the Uri string can be used as a file path.
        val file = File(AssetFileDescriptor.toString().replace("file://", ""))

        // This uses the same ".mp4" substring test as onCreateView, so the player and the upload
        // agree on what counts as video.
        if(AssetFileDescriptor.toString().contains(".mp4")){
            // The video file is decoded to a bitmap to serve as a thumbnail; if that fails, the
            // loader is hidden and nothing is uploaded.
            Ion.with(activity).load(file).noCache().asBitmap().setCallback{ e, result ->
                if (e == null) {
                    val filesThumbnail = FilterImage.bitmapToFile(result)
                    // The request uses the application context with a 15000 ms timeout and sends
                    // the video and its thumbnail as two multipart parts.
                    Ion.with(MyApplication.appContext)
                            .load(web_service)
                            .setTimeout(15000)
                            .uploadProgressHandler { uploaded, total -> Log.d("TOCKT: UPLOAD", total.toString() + " - " + uploaded + " = " + 100 * uploaded / total)  }
                            .setMultipartFile("file_profile", file)
                            .setMultipartFile("file_profile_thumbnail", filesThumbnail)
                            .asJsonObject()
                            .setCallback({ e, result ->
                                if (e == null) {
                                    // Any response without a transport error finishes the hosting
                                    // activity; the JSON body is not inspected.
                                    activity?.finish()
                                } else {
                                    rootView?.findViewById<RelativeLayout>(R.id.loader_profile_container)?.visibility = View.GONE
                                    e.printStackTrace()
                                }
                            })
                } else {
                    rootView?.findViewById<RelativeLayout>(R.id.loader_profile_container)?.visibility = View.GONE
                    e.printStackTrace()
                }
            }
        }else{
            // Non-video media is sent as a single multipart part with no thumbnail.
            Ion.with(MyApplication.appContext)
                    .load(web_service)
                    .setTimeout(15000)
                    .uploadProgressHandler { uploaded, total -> Log.d("TOCKT: UPLOAD", total.toString() + " - " + uploaded + " = " + 100 * uploaded / total)  }
                    .setMultipartFile("file_profile", file)
                    .asJsonObject()
                    .setCallback({ e, result ->
                        if (e == null) {
                            activity?.finish()
                        } else {
                            rootView?.findViewById<RelativeLayout>(R.id.loader_profile_container)?.visibility = View.GONE
                            e.printStackTrace()
                        }
                    })
        }

    }

    override fun onVideoSizeChanged(mp: MediaPlayer?, width: Int, height: Int) {
        mMediaPlayer = mp
        // The view's current size and the video's size feed ScaleManager, which builds the
        // transform.
        val viewRect = Size(rootView?.findViewById<TextureView>(R.id.video_media)?.width as Int, rootView?.findViewById<TextureView>(R.id.video_media)?.height as Int)
        val videoRect = Size(width, height)
        val scaleManager = ScaleManager(viewRect, videoRect)
        // FIT_CENTER letterboxes the video inside the view; a null matrix leaves the current
        // transform unchanged.
        val matrix = scaleManager.getScaleMatrix(ScalableType.FIT_CENTER) ?: return
        rootView?.findViewById<TextureView>(R.id.video_media)?.setTransform(matrix)
    }

    @SuppressLint("Recycle")
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
        // The Surface wraps the texture and is released in onSurfaceTextureDestroyed.
        mSurface = Surface(surfaceTexture)

        try {
            mMediaPlayer = MediaPlayer()
            mMediaPlayer?.setDataSource(urlMedia.toString().replace("file://", ""))

            mMediaPlayer?.setSurface(mSurface)
            mMediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            // Preparation runs asynchronously, and mOnPrepareListener starts playback when it
            // finishes.
            mMediaPlayer?.prepareAsync()

            mMediaPlayer?.setOnPreparedListener(mOnPrepareListener);
            mMediaPlayer?.setOnBufferingUpdateListener(mOnBufferringUpdate)

            mMediaPlayer?.setOnVideoSizeChangedListener(this)
            // Returning false reports the error as unhandled, so MediaPlayer then goes on to its
            // completion handling.
            mMediaPlayer?.setOnErrorListener(MediaPlayer.OnErrorListener { mediaPlayer, what, extra ->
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
            // Only an IOException releases and clears the player in this block.
            mMediaPlayer?.release()
            mMediaPlayer = null
        }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {

    }

    /**
     * stop throws IllegalStateException if the player was never prepared; catching it lets release
     * still run, and returning true lets the TextureView free its SurfaceTexture.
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
    private val mOnBufferringUpdate = MediaPlayer.OnBufferingUpdateListener { mp, percent -> }

    /**
     * The prepared player is kept, set to loop, and started.
     */
    private val mOnPrepareListener = MediaPlayer.OnPreparedListener { mediaPlayer ->
        mMediaPlayer = mediaPlayer
        mMediaPlayer?.isLooping = true
        mMediaPlayer?.start()
    }

    /**
     * Must be called before onCreateView, which reads urlMedia once to choose between the video
     * and editor paths.
     */
    fun setUrlMedia(uri: Uri?) {
        this.urlMedia = uri
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
