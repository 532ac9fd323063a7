/*
 * Shows a fixed list of four title and description cards built from string resources. The
 * constructor fills data once through loadinfo, and each row binds one Info pair to its title and
 * text views. Rows take clicks but do nothing with them.
 */
package com.renriza.kotlin.adapters

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renriza.R
import com.renriza.customviews.SoinMediumTextView
import com.renriza.customviews.SoinRomanTextView

class SimpleTextAdapter(private val activity: Activity) : RecyclerView.Adapter<SimpleTextAdapter.ViewHolder>() {

    /**
     * Filled only by loadinfo; nothing removes entries.
     */
    private val data = ArrayList<Info>()


    init {

        loadinfo()

    }

    /**
     * Each call appends the same four entries in a fixed order without clearing, so a second call
     * would show each card twice.
     */
    fun loadinfo(){

        data.add(Info(activity.getString(R.string.welcome),activity.getString(R.string.welcome_description)))
        data.add(Info(activity.getString(R.string.discover_them),activity.getString(R.string.discover_description)))
        data.add(Info(activity.getString(R.string.connect_places_for_you),activity.getString(R.string.connect_places_description)))
        data.add(Info(activity.getString(R.string.discover_new_people),activity.getString(R.string.discover_new_people_description)))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.simple_info_module, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        override fun onClick(v: View) {
            // Info items have no click action
        }




        fun bindFeedModel(model: Info) {
            // The listener is attached but onClick is empty, so taps have no effect.
            itemView.setOnClickListener(this)
            itemView.findViewById<SoinMediumTextView>(R.id.tittle).text=model.title
            itemView.findViewById<SoinRomanTextView>(R.id.info).text=model.info
        }
    }

    /**
     * One card's pair of texts: title goes to the tittle view and info to the info view.
     */
    data class Info(val title: String, val info: String)
}
