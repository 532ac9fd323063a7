/*
 * Lists the device's images or videos, chosen by isPhoto, as thumbnails ordered newest first, and
 * hands a tapped item to a fragment opened by the host activity. getAllMedia runs once from init
 * and queries MediaStore through CursorLoader.loadInBackground, called directly. Because of that
 * direct call, construction waits for the query on the calling thread. The resulting Uri list is
 * the only state, and it is read both by binding and by clicks.
 */
package com.renriza.kotlin.adapters

import android.app.Activity
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.content.CursorLoader
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.kotlin.chat.OptionsChatActivity
import com.renriza.kotlin.fragment.chat.SendMessageWithMediaFragment
import com.renriza.kotlin.fragment.gallery.SendMediaFragment
import com.renriza.kotlin.gallery.SelectMediaActivity

class PhotoAndVideoAdapter(val activity: Activity, val isPhoto: Boolean) : RecyclerView.Adapter<PhotoAndVideoAdapter.ViewHolder>() {

    val data: MutableList<Uri> = arrayListOf()

    init {
        getAllMedia()
    }

    private fun getAllMedia() {

        val PROJECTION = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE)

        // When isPhoto is true this yields the filter media_type=1 (MEDIA_TYPE_IMAGE); otherwise
        // it yields the video type.
        val SELECTION = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + if (isPhoto) MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE else MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO

        // The "external" volume covers media on shared storage.
        val fileUri = MediaStore.Files.getContentUri("external")

        val cursorLoader = CursorLoader(
                MyApplication.appContext,
                fileUri,
                PROJECTION,
                SELECTION,
                null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")

        val cursor = cursorLoader.loadInBackground()
        // The !! throws when the loader returns no cursor.
        while (cursor!!.moveToNext()) {

            val uriData = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)))
            data.add(uriData)
        }
        cursor.close()

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131493058, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data[position])
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        override fun onClick(view: View) {

            // Each host type gets its own fragment and its own open method; the return ends
            // handling once a match is found.
            if (activity is OptionsChatActivity) {

                val fragment = SendMessageWithMediaFragment()
                fragment.urlMedia = data[adapterPosition]

                activity.OpenView(fragment)
                return
            }

            if (activity is SelectMediaActivity) {

                val fragment = SendMediaFragment()
                fragment.setUrlMedia(data[adapterPosition])

                activity.openView(fragment)

            }

        }

        fun bindFeedModel(model: Uri) {
            itemView.setOnClickListener(this)
            // noCache makes Ion reload the file on every bind instead of reusing its cache.
            Ion.with(MyApplication.appContext).load(model.toString()).noCache().intoImageView(itemView.findViewById<AppCompatImageView>(R.id.image))

            // The video badge depends only on the adapter's mode, not on the individual item.
            itemView.findViewById<RelativeLayout>(R.id.isvideo).visibility = if (isPhoto) View.GONE else View.VISIBLE
        }

    }

}
