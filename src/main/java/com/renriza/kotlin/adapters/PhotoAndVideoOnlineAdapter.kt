/*
 * Shows a user's online gallery, loaded page by page from a web service, with videos shown by
 * thumbnail and a badge. loadInfo posts the current page number, appends the parsed items, hands
 * the list to MainProfileActivity.userGallery and notifies. bindFeedModel starts the next request
 * when the last row is bound. page and pageAux together keep requests from overlapping. A tap
 * stores the position in the activity and opens its slideshow.
 */
package com.renriza.kotlin.adapters

import android.app.Activity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.decoder.JSONManager
import com.renriza.model.Gallery
import com.renriza.singletons.DataUser

class PhotoAndVideoOnlineAdapter(val activity: Activity, private val user_id: String, private val galleryFrom: String) : RecyclerView.Adapter<PhotoAndVideoOnlineAdapter.ViewHolder>() {

    val data: MutableList<Gallery> = arrayListOf()


    /**
     * page is the number of the page requested most recently. pageAux counts the replies that were
     * applied, so the two are equal only when no request is outstanding.
     */
    var page = 1
    var pageAux = 0

    init {
        loadInfo()
    }

    fun loadInfo() {

        val paramsString = "http://service.example/ws/index.php/service/ws/ws_id/111"


        Ion.with(activity)
                .load(paramsString)
                .setBodyParameters(DataUser.getInstance().paramsServices)
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", user_id)
                .setBodyParameter("data_gallery", "1")
                .setBodyParameter("type_pagination", "1")
                .setBodyParameter("page", page.toString())
                .asJsonObject()
                .setCallback(FutureCallback<JsonObject> { e, result ->
                    if (e == null) {

                        val dataGallery = JSONManager.getGallery(result)!!

                        // Trace: page 1 returns 10 items, so pageAux becomes 1 and the rows are
                        // replaced. If page 2 is empty, the pageAux == 1 test still passes, so
                        // pageAux becomes 2 and page 3 gets requested. If page 3 is also empty,
                        // pageAux stays 2 and paging stops. An empty page 1 leaves the list empty.
                        if (dataGallery.size > 0 || pageAux == 1) {

                            pageAux++

                            if (pageAux === 1) {
                                // Only the first applied page replaces existing rows; later pages
                                // append.
                                data.clear()
                            }

                            data.addAll(dataGallery)

                            (activity as MainProfileActivity).userGallery = data

                            notifyDataSetChanged()
                        }
                    }
                })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View

        // The layout depends on galleryFrom being exactly "galleryFragment".
        if (galleryFrom == "galleryFragment") {
            view = LayoutInflater.from(parent.context).inflate(2131493058, parent, false)
        } else {
            view = LayoutInflater.from(parent.context).inflate(2131493054, parent, false)
        }


        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data[position], position)
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        override fun onClick(view: View) {

            // The stored position indexes the same list that was handed over as userGallery.
            if (activity is MainProfileActivity) {
                (activity as? MainProfileActivity)?.currentItem = adapterPosition
                (activity as? MainProfileActivity)?.goToSlideShow()
            }

        }

        fun bindFeedModel(model: Gallery, position: Int) {
            itemView.setOnClickListener(this)

            // Media whose URL contains ".mp4" is treated as video: its thumbnail is loaded instead
            // of the file, and the badge is shown.
            val url = if (model.gallery_media_url.contains(".mp4"))
                model.gallery_media_thumbnail
            else
                model.gallery_media_url

            Ion.with(MyApplication.appContext).load(url).intoImageView(itemView.findViewById<AppCompatImageView>(R.id.image))

            itemView.findViewById<RelativeLayout>(R.id.isvideo).visibility = if (model.gallery_media_url.contains(".mp4")) View.VISIBLE else View.GONE

            // Binding the last item requests the next page
            if (position == itemCount - 1 && page == pageAux) {
                // page is bumped before the reply arrives, so page then runs ahead of pageAux.
                // That blocks further requests until the reply is applied.
                page++
                loadInfo()
            }
        }

    }

}
