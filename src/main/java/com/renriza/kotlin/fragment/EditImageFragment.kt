/*
 * Hosts an image editing screen: it shows an image from a Uri and lets the user draw with a brush,
 * add text through a popup, place emojis or stickers from a grid, and open a crop screen whose
 * result replaces the shown image. All taps go through onClick, which switches panels by changing
 * visibility and tells the parent through eventparent to hide its own controls; each mode ends by
 * showing options_to_edit_image again and calling parentVisibleElements. setUrlMedia has to be
 * called before onCreateView for the image to load there, and addParenListener registers the
 * parent. Reading uri saves the edited canvas through PhotoEditorSDK and returns the painted,
 * cropped or original Uri.
 */
package com.renriza.kotlin.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.EditPostImageActivity
import com.renriza.adapters.ColorPickerAdapter
import com.renriza.customviews.SoinMediumTextView
import com.renriza.kotlin.adapters.EmonjiAndStickerAdapter
import com.renriza.photoeditorsdk.BrushDrawingView
import com.renriza.photoeditorsdk.OnPhotoEditorSDKListener
import com.renriza.photoeditorsdk.PhotoEditorSDK
import com.renriza.photoeditorsdk.ViewType

/**
 * Fragment for editing an image: drawing, text, emojis, stickers and cropping.
 */
class EditImageFragment : Fragment(), View.OnClickListener,
    EditPostImageActivity.ListenerCorppedImage, EmonjiAndStickerAdapter.onEmonjiAndStickerAdapterClickListener,
    OnPhotoEditorSDKListener {
    /**
     * Parent callback set by addParenListener; while it is null every call made through it is
     * skipped.
     */
    var eventsParent: eventparent? = null
        private set
    /**
     * Assigned in onCreateView; every view lookup goes through it, so before that call each lookup
     * yields null and its step does nothing.
     */
    var rootView: View? = null
        private set
    /**
     * Built in onCreateView from the content, image, delete and drawing views of the inflated
     * layout.
     */
    var photoEditorSDK: PhotoEditorSDK? = null
        private set
    /**
     * Eight colors resolved once, when the fragment is constructed, through the application
     * context; index 0 is the default brush color and the default text color.
     */
    private val colorPickerColors: List<Int> = listOf(
        ContextCompat.getColor(MyApplication.appContext, 2131099718),
        ContextCompat.getColor(MyApplication.appContext, 2131099717),
        ContextCompat.getColor(MyApplication.appContext, 2131099716),
        ContextCompat.getColor(MyApplication.appContext, 2131099715),
        ContextCompat.getColor(MyApplication.appContext, 2131099714),
        ContextCompat.getColor(MyApplication.appContext, 2131099713),
        ContextCompat.getColor(MyApplication.appContext, 2131099712),
        ContextCompat.getColor(MyApplication.appContext, 2131099711)
    )
    /**
     * Set when the sticker panel opens and cleared by addEmoji, addSticker and hideStickers, so it
     * is true only while that panel is showing.
     */
    var isButtomSmileActive = false
        private set
    /**
     * Set by onCroppedImage; the uri getter returns it ahead of urlMedia when nothing has been
     * drawn or added.
     */
    private var urlMediaCropeed: Uri? = null
    private var urlMedia: Uri? = null
    /**
     * Rewritten by generatePaintedUri on every read of uri.
     */
    private var urlMediaPainted: Uri? = null

    /**
     * Read only in onCreateView and in the button_edit branch, so setting it after the view exists
     * does not reload the image.
     */
    fun setUrlMedia(urlMedia: Uri?) {
        this.urlMedia = urlMedia
    }

    /**
     * Dispatches on the id of the clicked view; the seven views are registered in onCreateView,
     * and a null view or any other id matches no branch and does nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.button_draw -> {
                // Each press of button_draw builds a new vertical color list and a new adapter for
                // it.
                val layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                rootView?.findViewById<RecyclerView>(R.id.drawing_view_color_picker_recycler_view)?.layoutManager = layoutManager
                rootView?.findViewById<RecyclerView>(R.id.drawing_view_color_picker_recycler_view)?.setHasFixedSize(true)
                val colorPickerAdapter = ColorPickerAdapter(activity!!, colorPickerColors)
                colorPickerAdapter.setOnColorPickerClickListener(object : ColorPickerAdapter.OnColorPickerClickListener {
                    override fun onColorPickerClickListener(colorCode: Int) {
                        // Picking a color changes both the brush and the actual_color swatch, so
                        // the swatch always shows the current brush color.
                        photoEditorSDK?.brushColor = colorCode
                        rootView?.findViewById<View>(R.id.actual_color)?.setBackgroundColor(colorCode)
                    }
                })
                rootView?.findViewById<RecyclerView>(R.id.drawing_view_color_picker_recycler_view)?.adapter = colorPickerAdapter
                rootView?.findViewById<RecyclerView>(R.id.drawing_view_color_picker_recycler_view)?.visibility = View.VISIBLE
                rootView?.findViewById<View>(R.id.actual_color)?.visibility = View.VISIBLE
                // Hiding block_drawing_view here and showing it again in done_draw brackets the
                // drawing session.
                rootView?.findViewById<View>(R.id.block_drawing_view)?.visibility = View.GONE
                rootView?.findViewById<BrushDrawingView>(R.id.drawing_view)?.visibility = View.VISIBLE
                rootView?.findViewById<RelativeLayout>(R.id.eraser_container)?.visibility = View.VISIBLE
                rootView?.findViewById<LinearLayout>(R.id.size_selector_container)?.visibility = View.VISIBLE
                rootView?.findViewById<SoinMediumTextView>(R.id.done_draw)?.visibility = View.VISIBLE
                rootView?.findViewById<LinearLayout>(R.id.options_to_edit_image)?.visibility = View.GONE
                // The parent hides its own controls while a mode is open; done_draw, addEmoji,
                // addSticker, hideStickers and the text popup's Done button make it show them
                // again.
                eventsParent?.parentGoneElements()
            }
            R.id.button_text -> {
                // Empty text with -1 opens the popup for new text: no text is filled in and the
                // color starts at colorPickerColors[0].
                openAddTextPopupWindow("", -1)
                rootView?.findViewById<LinearLayout>(R.id.options_to_edit_image)?.visibility = View.GONE
                eventsParent?.parentGoneElements()
            }
            R.id.button_smile -> {
                isButtomSmileActive = true
                // Stickers and emojis are laid out in a three column grid.
                rootView?.findViewById<RecyclerView>(R.id.stickers_list)?.layoutManager = GridLayoutManager(activity, 3)
                val emonjiAndStickerAdapter = EmonjiAndStickerAdapter(this.activity!!)
                // Registering the fragment sends picks back to onEmojiClickListener and
                // onStickerClickListener.
                emonjiAndStickerAdapter.EmonjiAndStickerClickListener = this
                rootView?.findViewById<RecyclerView>(R.id.stickers_list)?.adapter = emonjiAndStickerAdapter
                rootView?.findViewById<RelativeLayout>(R.id.stickers_container)?.visibility = View.VISIBLE
                rootView?.findViewById<LinearLayout>(R.id.options_to_edit_image)?.visibility = View.GONE
                eventsParent?.parentGoneElements()
            }
            // Toggles the pencil size panel: GONE becomes VISIBLE, and VISIBLE or INVISIBLE
            // becomes GONE.
            R.id.size_selector_container -> {
                val contaienr = rootView?.findViewById<RelativeLayout>(R.id.pencil_size_selector_container)
                contaienr?.visibility =
                    if (rootView?.findViewById<RelativeLayout>(R.id.pencil_size_selector_container)?.visibility == View.GONE) View.VISIBLE else View.GONE
            }
            R.id.button_edit -> {
                val intent = Intent(activity, EditPostImageActivity::class.java)
                intent.putExtra("urlImage", "file://" + urlMedia.toString().replace("file://", ""))
                // The static listener is set before the activity starts so that the crop result
                // reaches onCroppedImage on this fragment.
                EditPostImageActivity.listenerAfterCrop = this
                activity?.startActivity(intent)
            }
            R.id.eraser_container -> photoEditorSDK?.brushEraser()
            // Undoes the visibility changes of the button_draw branch and shows the edit options
            // again.
            R.id.done_draw -> {
                val block = rootView?.findViewById<View>(R.id.block_drawing_view)
                block?.visibility = View.VISIBLE

                val sizebrush = rootView?.findViewById<RelativeLayout>(R.id.eraser_container)
                sizebrush?.visibility = View.GONE


                val sizeboton = rootView?.findViewById<LinearLayout>(R.id.size_selector_container)
                sizeboton?.visibility = View.GONE

                val doneDraw = rootView?.findViewById<SoinMediumTextView>(R.id.done_draw)
                doneDraw?.visibility = View.GONE

                val colorrecycler = rootView?.findViewById<RecyclerView>(R.id.drawing_view_color_picker_recycler_view)
                colorrecycler?.visibility = View.GONE

                val colorpaint = rootView?.findViewById<View>(R.id.actual_color)
                colorpaint?.visibility = View.GONE


                val botones = rootView?.findViewById<LinearLayout>(R.id.options_to_edit_image)
                botones?.visibility = View.VISIBLE
                eventsParent?.parentVisibleElements()
            }
        }
    }

    /**
     * Inflates the layout, wires the click listeners, loads urlMedia if it is set, builds
     * PhotoEditorSDK on the inflated views and seeds the brush size and color.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_edit_image, container, false)
        rootView?.findViewById<View>(R.id.button_draw)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.eraser_container)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.done_draw)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.button_smile)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.button_text)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.button_edit)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.size_selector_container)?.setOnClickListener(this)

        // Only a preset urlMedia is loaded here, with the tile background behind it.
        if (urlMedia != null) {
            loadImage(urlMedia)
            rootView?.findViewById<RelativeLayout>(R.id.content)?.setBackgroundResource(R.drawable.tile)
        }

        // Must run after inflation, because every view handed to the builder comes from rootView.
        photoEditorSDK = PhotoEditorSDK.PhotoEditorSDKBuilder(activity)
            .parentView(rootView?.findViewById<RelativeLayout>(R.id.content)) // add parent image view
            .childView(rootView?.findViewById<ImageView>(R.id.image)) // add the desired image view
            .deleteView(rootView?.findViewById<RelativeLayout>(R.id.delete_container)) // add the deleted view that will appear during the movement of the views
            .brushDrawingView(rootView?.findViewById<BrushDrawingView>(R.id.drawing_view)) // add the brush drawing view
            .buildPhotoEditorSDK() // build photo editor sdk

        photoEditorSDK?.setOnPhotoEditorSDKListener(this)
        // The starting size is the seekbar's current progress as is, without the minimum of 10
        // that the listener applies; the layout must contain pencil_size_seekbar, since a null
        // progress fails the cast.
        photoEditorSDK?.brushSize = rootView?.findViewById<SeekBar>(R.id.pencil_size_seekbar)?.progress?.toFloat() as Float
        // Brush and swatch start on colorPickerColors[0], the same color the adapter offers first.
        photoEditorSDK?.brushColor = colorPickerColors[0]

        rootView?.findViewById<View>(R.id.actual_color)?.setBackgroundColor(colorPickerColors[0])


        // Clamps the brush size: progress 4 gives 10f and progress 25 gives 25f.
        rootView?.findViewById<SeekBar>(R.id.pencil_size_seekbar)?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, changed: Boolean) {
                Log.d("TAMAÑO", "" + progress)

                // brush size never goes below 10
                if (progress < 10) {
                    photoEditorSDK?.brushSize = 10f
                } else {
                    photoEditorSDK?.brushSize = progress.toFloat()

                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

        return rootView
    }

    /**
     * Shows the loader; the uri getter hides it again by setting it to INVISIBLE.
     */
    fun showProgress() {
        rootView?.findViewById<RelativeLayout>(R.id.loader_container)?.visibility = View.VISIBLE
    }

    /**
     * Every read saves the canvas first, even when the saved Uri is not the one returned. It
     * returns urlMediaPainted if the brush view was touched or the SDK holds any added views;
     * otherwise the cropped Uri if there is one, else urlMedia. For example, crop only with no
     * drawing returns urlMediaCropeed.
     */
    val uri: Uri?
        get() {
            generatePaintedUri()
            rootView?.findViewById<RelativeLayout>(R.id.loader_container)?.visibility = View.INVISIBLE
            if (photoEditorSDK?.brushDrawingView != null) {
                if (photoEditorSDK?.brushDrawingView?.isTouch as Boolean) {
                    return urlMediaPainted
                }
            }
            if (photoEditorSDK?.addedViews != null) {
                if ((photoEditorSDK?.addedViews?.size as Int) > 0) {
                    return urlMediaPainted
                }
            }
            return if (urlMediaCropeed!= null) urlMediaCropeed else urlMedia
        }

    /**
     * The SDK view callbacks do nothing; the uri getter reads the added views from the SDK
     * directly.
     */
    override fun onAddViewListener(viewType: ViewType?, numberOfAddedViews: Int) {}
    override fun onRemoveViewListener(numberOfAddedViews: Int) {}
    override fun onStartViewChangeListener(viewType: ViewType?) {}
    override fun onStopViewChangeListener(viewType: ViewType?) {}
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Parses the string that saveImage returns into urlMediaPainted.
     */
    fun generatePaintedUri() {
        urlMediaPainted = Uri.parse(photoEditorSDK?.saveImage())
    }

    fun loadImage(urlImage: Uri?) {
        val bf = Ion.with(this).load(urlImage.toString().replace("file://", ""))
            .noCache()
            .withBitmap()
            .smartSize(false)
        bf.intoImageView(rootView?.findViewById<ImageView>(R.id.image))
    }

    /**
     * Stores the crop result and shows it; later reads of uri prefer it unless something was
     * painted.
     */
    override fun onCroppedImage(urlImage: Uri?) {
        urlMediaCropeed = urlImage
        loadImage(urlMediaCropeed)
    }

    /**
     * Text edits reported by the SDK are ignored.
     */
    override fun onEditTextChangeListener(text: String?, colorCode: Int) {}
    /**
     * Replaces any listener set earlier; only one parent is notified.
     */
    fun addParenListener(listener: eventparent) {
        this.eventsParent = listener
    }

    /**
     * parentGoneElements is called when the draw, text or sticker mode opens, and
     * parentVisibleElements when it closes.
     */
    interface eventparent {
        fun parentGoneElements()
        fun parentVisibleElements()
    }

    override fun onEmojiClickListener(emojiName: String) {
        addEmoji(emojiName)
    }

    /**
     * Loads the emoji typeface from the assets on each call, adds the emoji, then closes the
     * sticker panel with the same steps as hideStickers.
     */
    fun addEmoji(emojiName: String) {
        val CupcakeEmojiTypeface = Typeface.createFromAsset(activity?.assets, "emojione.ttf")
        photoEditorSDK?.addEmoji(emojiName, CupcakeEmojiTypeface)
        rootView?.findViewById<RelativeLayout>(R.id.stickers_container)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.options_to_edit_image)?.visibility = View.VISIBLE
        eventsParent?.parentVisibleElements()
        isButtomSmileActive = false
    }

    /**
     * Closes the sticker panel without adding anything and restores the options bar and the
     * parent's controls.
     */
    fun hideStickers() {
        rootView?.findViewById<RelativeLayout>(R.id.stickers_container)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.options_to_edit_image)?.visibility = View.VISIBLE
        eventsParent?.parentVisibleElements()
        isButtomSmileActive = false
    }

    override fun onStickerClickListener(bitmapStickerIcon: Bitmap?) {
        addSticker(bitmapStickerIcon)
    }

    /**
     * The bitmap goes to the SDK as an added view, which makes later reads of uri return the
     * painted Uri.
     */
    fun addSticker(bitmapStickerIcon: Bitmap?) {
        photoEditorSDK?.addImage(bitmapStickerIcon)
        rootView?.findViewById<RelativeLayout>(R.id.stickers_container)?.visibility = View.GONE
        rootView?.findViewById<LinearLayout>(R.id.options_to_edit_image)?.visibility = View.VISIBLE
        eventsParent?.parentVisibleElements()
        isButtomSmileActive = false
    }

    /**
     * The color handed to addText when Done is pressed; it is reset to colorPickerColors[0] each
     * time the popup opens and changes only when a color is picked.
     */
    internal var colorCodeTextView = -1
    /**
     * Builds a full-screen popup with a text field and a horizontal color list, forces the
     * keyboard open, and on Done adds the text to the image in colorCodeTextView.
     */
    private fun openAddTextPopupWindow(text: String?, colorCode: Int) {
        colorCodeTextView = colorCode
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val addTextPopupWindowRootView = inflater!!.inflate(R.layout.add_text_popup_window, null)
        val addTextEditText = addTextPopupWindowRootView.findViewById<View>(R.id.add_text_edit_text) as EditText
        val addTextDoneTextView = addTextPopupWindowRootView.findViewById<View>(R.id.add_text_done_tv) as TextView
        val addTextColorPickerRecyclerView = addTextPopupWindowRootView.findViewById<View>(R.id.add_text_color_picker_recycler_view) as RecyclerView
        addTextColorPickerRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        addTextColorPickerRecyclerView.setHasFixedSize(true)
        val colorPickerAdapter = ColorPickerAdapter(activity!!, colorPickerColors)
        addTextEditText.setTextColor(colorPickerColors[0])
        colorCodeTextView = colorPickerColors[0]
        colorPickerAdapter.setOnColorPickerClickListener(object : ColorPickerAdapter.OnColorPickerClickListener {
            override fun onColorPickerClickListener(colorCode: Int) {
                addTextEditText.setTextColor(colorCode)
                colorCodeTextView = colorCode
            }
        })
        addTextColorPickerRecyclerView.adapter = colorPickerAdapter
        // Existing text is filled in only when it is non-empty; a colorCode of -1 means no color
        // was given.
        if (!text.isNullOrEmpty()) {
            addTextEditText.setText(text)
            addTextEditText.setTextColor(
                if (colorCode != -1) colorCode
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) resources.getColor(R.color.white_transparent, MyApplication.appContext.theme)
                else TODO("VERSION.SDK_INT < M")
            )
        }
        // MATCH_PARENT in both directions plus focus lets the popup cover the screen and take
        // keyboard input.
        val pop = PopupWindow(activity)
        pop.contentView = addTextPopupWindowRootView
        pop.width = ViewGroup.LayoutParams.MATCH_PARENT
        pop.height = ViewGroup.LayoutParams.MATCH_PARENT
        pop.isFocusable = true
        pop.setBackgroundDrawable(null)
        pop.showAtLocation(addTextPopupWindowRootView, Gravity.TOP, 0, 0)
        // Forces the soft keyboard up so typing can start right away.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        // Done adds the text, hides the keyboard using the clicked view's window token, dismisses
        // the popup and restores the options bar and the parent's controls.
        addTextDoneTextView.setOnClickListener {
            photoEditorSDK?.addText(addTextEditText.text.toString(), colorCodeTextView)
            val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            inputMethodManager!!.hideSoftInputFromWindow(it.windowToken, 0)
            pop.dismiss()
            rootView?.findViewById<LinearLayout>(R.id.options_to_edit_image)?.visibility = View.VISIBLE
            eventsParent?.parentVisibleElements()
        }
    }
}
