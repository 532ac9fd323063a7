/*
 * Runs a camera preview whose shutter button takes a photo on a short tap and records video while
 * held, with buttons for camera facing and flash. A self-reposting 100 ms counter, started on
 * touch down, decides on release between a capture and a recording. Results reach cameraListener,
 * which hands the media as a Uri to a send fragment chosen by the host activity's type. The camera
 * starts 200 ms after onResume and stops in onPause.
 */
package com.renriza.kotlin.fragment.chat.options

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.flurgle.camerakit.CameraListener
import com.flurgle.camerakit.CameraView
import com.renriza.R
import com.renriza.kotlin.chat.OptionsChatActivity
import com.renriza.kotlin.fragment.chat.SendMessageWithMediaFragment
import com.renriza.kotlin.fragment.gallery.SendMediaFragment
import com.renriza.kotlin.gallery.SelectMediaActivity
import com.renriza.utils.FilterImage
import java.io.File
import java.io.FileOutputStream

class OptionCameraChatFragment : Fragment(),View.OnClickListener, View.OnTouchListener {
    var rootView:View? = null
        private set
    val handler = Handler()
    var runnable: Runnable? = null
        private set
    /**
     * Time the button has been held, in steps of 100 per tick; it is reset to 0 on release or
     * cancel.
     */
    var progress:Int = 0

    /**
     * Guards against starting a recording more than once per press; it is set back to true when
     * the press ends.
     */
    private var isInit:Boolean = true

    private var startHandler: Handler? = null

    // A short tap takes a picture; holding the button for 300 ms starts video recording
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // Actions 0, 1 and 3 are MotionEvent down, up and cancel; move events fall through and
        // change nothing.
        when(event?.action){
            0 -> {
                // A new runnable is stored on each press so that the up and cancel branches can
                // remove this exact one.
                runnable = object: Runnable{
                    override fun run() {
                        progress += 100
                        // Ticks add 100 starting from 0, so progress equals 300 on the third tick,
                        // about 300 ms after the press.
                        if (progress==300 && isInit) {
                            isInit = false
                            rootView?.findViewById<CameraView>(R.id.camera)?.startRecordingVideo()
                        }
                        handler.postDelayed(runnable,100)
                    }
                }
                handler.postDelayed(runnable,100)
            }

            1 -> {
                // A release at 300 or more means recording was started; a release after two ticks
                // leaves progress at 200 and takes a photo instead.
                if (progress>=300) {
                    rootView?.findViewById<CameraView>(R.id.camera)?.stopRecordingVideo()
                }else{
                    rootView?.findViewById<CameraView>(R.id.camera)?.captureImage()
                }

                // Stopping the loop and resetting both fields makes the next press start counting
                // from zero.
                handler.removeCallbacks(runnable)
                progress = 0
                isInit = true
            }

            // A cancelled gesture ends any recording but never takes a photo.
            3 -> {
                if (progress>=300) {
                    rootView?.findViewById<CameraView>(R.id.camera)?.stopRecordingVideo()
                }
                handler.removeCallbacks(runnable)
                progress = 0
                isInit = true
            }
        }

        // Consuming the down event is what lets this listener receive the up or cancel that
        // follows.
        return true
    }

    override fun onClick(v: View?) {
        var camera: CameraView? = null
        when(v?.id){
            R.id.post_controls_camera_rotation -> {
                camera = rootView?.findViewById(R.id.camera)
                camera?.toggleFacing()
            }

            R.id.post_controls_flash -> {
                camera = rootView?.findViewById(R.id.camera)
                // The flash icon shows on only when toggleFlash returns 1; any other result, or a
                // missing camera view, shows it off.
                if ( camera!=null && (camera.toggleFlash()==1)){
                    val flash = rootView?.findViewById<AppCompatImageView>(R.id.post_controls_flash)
                    flash?.setImageResource(R.drawable.flash_on)
                }else{
                    val flash = rootView?.findViewById<AppCompatImageView>(R.id.post_controls_flash)
                    flash?.setImageResource(R.drawable.flash_off)
                }
            }
        }
    }

    /**
     * Registered on the CameraView in onCreateView; results open a send fragment only when the
     * host is an OptionsChatActivity or a SelectMediaActivity.
     */
    private val cameraListener = object : CameraListener() {

        override fun onVideoTaken(file: File?) {
            super.onVideoTaken(file)
            val progress = rootView?.findViewById<ProgressBar>(R.id.post_controls_progress_bar)
            progress?.visibility = View.GONE
            val activity = activity
            if (activity is OptionsChatActivity){
                val fragment = SendMessageWithMediaFragment()
                fragment.urlMedia = Uri.parse(file?.path.toString())
                activity.OpenView(fragment)
            }else if (activity is SelectMediaActivity){
                val fragment = SendMediaFragment()
                fragment.setUrlMedia(Uri.parse(file?.path.toString()))
                activity.openView(fragment)
            }
        }

        override fun onPictureTaken(jpeg: ByteArray?) {
            super.onPictureTaken(jpeg)
            val photoFile = FilterImage.getOutputPictureFile()
            // The stream is flushed and closed before the Uri is built, so the file is fully
            // written when the send fragment opens.
            val  fos = FileOutputStream(photoFile)
            fos.write(jpeg)
            fos.flush()
            fos.close()
            val activity = activity
            if (activity is OptionsChatActivity) {
                val fragment = SendMessageWithMediaFragment()
                fragment.urlMedia = Uri.fromFile(photoFile)
                activity.OpenView(fragment)
            } else if (activity is SelectMediaActivity) {
                val fragment = SendMediaFragment()
                fragment.setUrlMedia(Uri.fromFile(photoFile))
                activity.openView(fragment)
            }
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_option_camera_chat, container, false)
        rootView?.apply {
            findViewById<CameraView>(R.id.camera)?.setMethod(1)
            findViewById<CameraView>(R.id.camera)?.setVideoQuality(0)
            findViewById<CameraView>(R.id.camera)?.setFocus(1)
            findViewById<CameraView>(R.id.camera)?.setZoom(1)
            findViewById<ImageView>(R.id.post_controls_camera_button)?.setOnTouchListener(this@OptionCameraChatFragment)
            findViewById<AppCompatImageView>(R.id.post_controls_flash)?.setOnClickListener(this@OptionCameraChatFragment)
            findViewById<AppCompatImageView>(R.id.post_controls_camera_rotation)?.setOnClickListener(this@OptionCameraChatFragment)
            findViewById<CameraView>(R.id.camera)?.setCameraListener(cameraListener)
        }
        return rootView
    }

    companion object {
        fun newInstance(sectionNumber: Int): OptionCameraChatFragment {
            val fragment = OptionCameraChatFragment()
            val args = Bundle()
            args.putInt("section_number", sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onResume() {
        super.onResume()
        // The camera start is delayed by 200 ms; the handler is saved so that onPause can drop the
        // start if the fragment pauses first.
        val handler = Handler()
        startHandler = handler
        handler.postDelayed(object : Runnable{
            override fun run() {
                rootView?.findViewById<CameraView>(R.id.camera)?.start()
            }
        },200)
    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every pending callback on startHandler before the camera is
        // stopped.
        startHandler?.removeCallbacksAndMessages(null)
        rootView?.findViewById<CameraView>(R.id.camera)?.stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
