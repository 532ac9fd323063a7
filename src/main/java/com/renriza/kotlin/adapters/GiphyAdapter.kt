/*
 * Searches Giphy page by page, 10 GIFs at a time, and hands a tapped GIF to the chat screen. page
 * and page_aux track pages requested and pages received. Binding the last row fetches the next
 * page only when they match. loadnew cancels the adapter's Ion group and restarts at page 1. A tap
 * opens SendMessageWithMediaFragment only when the host is OptionsChatActivity.
 */
package com.renriza.kotlin.adapters

import android.app.Activity
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.chat.OptionsChatActivity
import com.renriza.kotlin.fragment.chat.SendMessageWithMediaFragment
import com.renriza.kotlin.model.Giphy
import java.net.URLEncoder
import java.util.concurrent.CancellationException

class GiphyAdapter(val activity: Activity) : RecyclerView.Adapter<GiphyAdapter.ViewHolder>() {

    val data = mutableListOf<Giphy>()

    var userSearch = ""

    var page = 1
    var page_aux = 0

    fun loadInfo() {

        // URL-encoding keeps spaces and symbols in the search from breaking the query string.
        val searchText = URLEncoder.encode(userSearch, "UTF-8")
        // Pages hold 10 GIFs each, so page 3 asks for offset 20.
        val offset = (page - 1) * 10

        // An empty search falls back to the query "city", so the grid is never requested without a
        // term.
        val search = if(searchText=="") "city" else searchText

        Ion.with(activity!!)
                .load("https://api.giphy.com/v1/gifs/search?q=$search&api_key=YOUR_GIPHY_API_KEY&limit=10&offset=$offset")
                .group(this)
                .asJsonObject()
                .setCallback { e, result ->
                    if (e == null) {

                        // The !! throws if the response cannot be parsed into a list.
                        val giphys = JSONManager.getGiphy(result)!!

                        if (giphys.size > 0) {
                            page_aux += 1

                            // The first page of a new search replaces the old results; later pages
                            // append to them.
                            if (page_aux == 1) {
                                data.clear()
                            }


                            data.addAll(giphys)

                            notifyDataSetChanged()

                        } else if (page_aux == 0) {
                            data.clear()
                            notifyDataSetChanged()
                        }

                    } else if (e !is CancellationException) {
                        // A request error steps page back so the next bind of the last row requests it again.
                        page = page_aux
                    }
                }

    }

    fun loadnew() {
        Ion.getDefault(MyApplication.appContext).cancelAll(this)
        page = 1
        page_aux = 0
        loadInfo()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_gif, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        override fun onClick(v: View?) {
            // In any other host the tap does nothing.
            if (activity is OptionsChatActivity) {
                val fragment = SendMessageWithMediaFragment()
                // The send screen gets the original GIF URL, while the grid shows only the
                // preview.
                fragment.urlGif = data[adapterPosition].images!!.original!!.url
                activity.OpenView(fragment)
            }
        }

        fun bindFeedModel(giphy: Giphy, position: Int) {

            itemView.setOnClickListener(this)

            val builder = Ion.with(MyApplication.appContext)
                    .load(giphy.images!!.preview_gif!!.url)
                    .noCache()
            builder.intoImageView(itemView.findViewById<AppCompatImageView>(R.id.image))

            // Last row shown and the current page has arrived: request the next one
            if (position == itemCount - 1) {

                // This fires only after the current page's response has raised page_aux to match
                // page, so scrolling to the end while a request is pending starts no second
                // request.
                if (page == page_aux) {
                    page += 1
                    loadInfo()
                }
            }
        }
    }
}
