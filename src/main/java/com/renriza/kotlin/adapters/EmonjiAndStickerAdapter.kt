/*
 * Shows one RecyclerView list of stickers followed by emojis, all loaded once during construction.
 * Stickers are bitmaps decoded from a typed resource array and shrunk toward 120x120. Emojis are
 * strings from a string array, turned into characters by convertEmoji and drawn with a typeface
 * from the app assets. The same test, whether an item's emonji is non-null, picks the view type,
 * the layout, the bind overload and the listener callback.
 */
package com.renriza.kotlin.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.kotlin.model.EmonjiAndSticker

class EmonjiAndStickerAdapter(private val activity: Activity) : RecyclerView.Adapter<EmonjiAndStickerAdapter.ViewHolder>() {

    /**
     * Listener that receives taps; while it is null, taps are ignored.
     */
    var EmonjiAndStickerClickListener: onEmonjiAndStickerAdapterClickListener? = null

    /**
     * Stickers come first and emojis after them, and adapter positions index straight into this
     * list.
     */
    val data = mutableListOf<EmonjiAndSticker>()

    /**
     * Built when the adapter is constructed; the !! throws if MyApplication.appContext is still
     * null at that point.
     */
    val emojiFont: Typeface = Typeface.createFromAsset(MyApplication.appContext!!.assets, "emojione.ttf")

    init {
        // Kotlin runs initializers in declaration order, so data and emojiFont already exist here;
        // moving this block above them would use them uninitialized.
        getAllEmonjisAndStickers()
    }

    @SuppressLint("Recycle")
    fun getAllEmonjisAndStickers(){

        // getResourceId(i, -1) returns -1 for an entry that is not a resource reference.
        val imgs = activity.resources.obtainTypedArray(R.array.mFoldersList)

        imgs.length()

        for (i in 0 until imgs.length()) {
            data.add(EmonjiAndSticker(decodeSampledBitmapFromResource(activity.resources, imgs.getResourceId(i, -1), 120, 120)))
        }

        val mEmojiArray = activity.resources.getStringArray(R.array.mInitEmonjis)

        val listEmonjis = ArrayList<String>()
        listEmonjis.addAll(mEmojiArray)

        for(emonji in listEmonjis){
            // Emoji items carry a null image, which is what makes getItemViewType report them as
            // stickers or emojis.
            data.add(EmonjiAndSticker(null,emonji))
        }

        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 is an emoji and type 2 a sticker; onCreateViewHolder relies on exactly 1 meaning
        // the emoji layout.
        return if (data[position].emonji != null) 1 else 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view: View

        view = if(viewType == 1)
            LayoutInflater.from(parent.context).inflate(R.layout.cell_emonji_item, parent, false)
        else
            LayoutInflater.from(parent.context).inflate(R.layout.cell_sticker, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if(data[position].emonji != null)
            holder.bindFeedModel(data[position].emonji)
        else
            holder.bindFeedModel(data[position].image)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        override fun onClick(v: View?) {
            val position = adapterPosition
            val emonjiSticker = data[position]
            if (EmonjiAndStickerClickListener != null) {
                if(emonjiSticker.emonji != null)
                    EmonjiAndStickerClickListener?.onEmojiClickListener(emonjiSticker.emonji!!)
                else
                    EmonjiAndStickerClickListener?.onStickerClickListener(emonjiSticker.image)
            }
        }

        fun bindFeedModel(image: Bitmap?) {

            itemView.setOnClickListener(this)

            itemView.findViewById<ImageView>(R.id.sticker_image).setImageBitmap(image)

        }

        fun bindFeedModel(emoji: String?) {

            itemView.setOnClickListener(this)

            itemView.findViewById<TextView>(R.id.emoji_image).typeface = emojiFont
            // A null emoji becomes the text "null", which fails hex parsing in convertEmoji and so
            // shows as an empty string.
            itemView.findViewById<TextView>(R.id.emoji_image).text = convertEmoji(emoji.toString())

        }

    }

    // Drops the two-character prefix and reads the rest as a hex code point; "" if that fails
    private fun convertEmoji(emoji: String?): String {
        var returnedEmoji: String
        val convertEmojiToInt: String
        try {
            convertEmojiToInt = emoji!!.substring(2)
            // Example: "U+263A" gives "263A", which is 9786 and one char; code points above 0xFFFF
            // become a surrogate pair. Invalid code points make toChars throw, which the catch
            // turns into "".
            returnedEmoji = getEmojiByUnicode(Integer.parseInt(convertEmojiToInt, 16))
        } catch (e: Exception) {
            returnedEmoji = ""
        }

        return returnedEmoji
    }

    private fun getEmojiByUnicode(unicode: Int): String {
        return String(Character.toChars(unicode))
    }

    fun decodeSampledBitmapFromResource(res: Resources, resId: Int, reqWidth: Int, reqHeight: Int): Bitmap {

        val options = BitmapFactory.Options()
        // The first pass only fills outWidth and outHeight and returns no bitmap, so the full
        // image is not loaded just to measure it.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(res, resId, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeResource(res, resId, options)
    }

    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Example: a 1000x800 image with 120x120 requested has halves of 500x400. Sample size 2
        // gives 250x200, which passes, and becomes 4. Then 400/4 = 100 < 120 stops the loop, so 4
        // decodes at 250x200, never below the requested size.
        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }


    /**
     * Exactly one method is called per tap: the emoji string for emoji items, or the bitmap for
     * sticker items.
     */
    interface onEmonjiAndStickerAdapterClickListener {
        fun onEmojiClickListener(emoji: String)

        fun onStickerClickListener(sticker: Bitmap?)
    }
}
