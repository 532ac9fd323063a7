/*
 * Shows a list of interests fetched from a web service and lets the user open the interest picker
 * or flip an interest on or off. loadinfo posts a request with Ion and, on success, parses the
 * reply with JSONManager.interests. It then refills the shared data list, may put an "add" item at
 * the front, and notifies the adapter. The ViewHolder reads that same list to bind each row,
 * tinting its background with the interest's color. A click either opens InterestFragment in the
 * host activity or calls changeStateInterest, which flips one row's state locally and sends it to
 * the server.
 */
package com.renriza.kotlin.adapters

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.fragment.discover.InterestFragment
import com.renriza.kotlin.model.Interest
import com.renriza.singletons.DataUser

/**
 * data_interest_me picks the "my interests" mode, where rows are not toggled and row 0 can act as
 * an add button. autoload decides whether the constructor fetches at once. userId picks which
 * endpoint and which reply key are used.
 */
class InterestsAdapter(val activity: Activity, val data_interest_me: Boolean, private val autoload: Boolean, val userId: String) : RecyclerView.Adapter<InterestsAdapter.ViewHolder>() {

    /**
     * This list is refilled only inside the success callbacks of loadinfo. When the add item is
     * present, it sits at index 0 and every real interest is shifted down by one.
     */
    val data: MutableList<Interest> = arrayListOf()

    init {
        // With autoload false, the list stays empty until the caller runs loadinfo.
        if (autoload) {
            loadinfo()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_interest_post, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data[position])
    }

    fun changeStateInterest(position: Int) {
        // A null interest_me counts as "1", so null or "1" becomes "0" and "0" becomes "1"; for
        // example, a row holding "0" is sent and stored as "1".
        val state = if ((data[position].interest_me ?: "1") == "0") "1" else "0"
        Ion.with(MyApplication.appContext)
                .load("http://service.example/ws/index.php/service/ws/ws_id/199")
                .setBodyParameters(DataUser.getInstance().paramsServices)
                .setBodyParameter("vrs", "2")
                .setBodyParameter("userinterest_interest_id", data[position].interest_id)
                .setBodyParameter("type", state)
                .asJsonObject()
        // The new state is written to the model without reading the reply, and the full redraw
        // lets bindFeedModel pick the matching background.
        data[position].interest_me = state
        notifyDataSetChanged()
    }

    fun loadinfo() {

        // An empty userId selects the endpoint that takes a flag named after the mode; any other
        // value selects the endpoint that takes user_id.
        if (userId == "") {
            Ion.with(MyApplication.appContext)
                    .load("http://service.example/ws/index.php/service/ws/ws_id/52")
                    .setBodyParameters(DataUser.getInstance().paramsServices)
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter(if (data_interest_me) "data_interest_me" else "data_interest", "1")
                    .asJsonObject()
                    .setCallback(FutureCallback<JsonObject> { e, result ->
                        if (e == null) {
                            // Clearing happens only on success, so a failed request leaves the
                            // previous rows on screen.
                            data.clear()
                            // The !! turns a null parse result into a NullPointerException inside
                            // the callback.
                            val interests = JSONManager.interests(result, if (data_interest_me) "data_interest_me" else "data_interest", "udata")!!

                            if (interests.size > 0) {
                                data.addAll(interests)
                            }
                            // The owner's own list starts with an "add interest" item
                            if (data_interest_me && DataUser.getInstance().userId == userId) {
                                // With interests [A], the add item is a copy of A renamed " + ",
                                // so it keeps A's color, giving [" + ", A]. With no interests, it
                                // is a new Interest labelled from R.string.add_interest and
                                // colored 349AB6.
                                val plusInterest = if (interests.size > 0) interests[0].copy(interest_name = " + ") else Interest("", MyApplication.appContext.getString(R.string.add_interest), "349AB6", "", "", "1")
                                data.add(0, plusInterest)
                            }
                            notifyDataSetChanged()
                        }
                    })
        } else {
            Ion.with(MyApplication.appContext)
                    .load("http://service.example/ws/index.php/service/ws/ws_id/111")
                    .setBodyParameters(DataUser.getInstance().paramsServices)
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("user_id", userId)
                    .setBodyParameter("data_interest", "1")
                    .asJsonObject()
                    .setCallback(FutureCallback<JsonObject> { e, result ->
                        if (e == null) {
                            data.clear()
                            // This branch reads the same list key as the other, but under "user"
                            // instead of "udata".
                            val interests = JSONManager.interests(result, "data_interest", "user")!!

                            if (interests.size > 0) {
                                data.addAll(interests)
                            }
                            if (data_interest_me && DataUser.getInstance().userId == userId) {
                                val plusInterest = if (interests.size > 0) interests[0].copy(interest_name = " + ") else Interest("", MyApplication.appContext.getString(R.string.add_interest), "349AB6", "", "", "1")
                                data.add(0, plusInterest)
                            }
                            notifyDataSetChanged()
                        }
                    })
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        override fun onClick(view: View) {
            // In "my interests" mode only position 0 reacts, and only when hosted by
            // MainProfileActivity; other rows ignore taps. In the other mode, every row toggles
            // its state.
            if (data_interest_me && adapterPosition === 0) {
                if (activity is MainProfileActivity) {
                    (activity as MainProfileActivity).OpenView(InterestFragment())
                }
            } else if (!data_interest_me) {
                changeStateInterest(adapterPosition)
            }
        }

        fun bindFeedModel(model: Interest) {

            val isUser = DataUser.getInstance().userId == userId

            itemView.setOnClickListener(this)

            val interestText = itemView.findViewById<TextView>(R.id.interest_text)
            interestText.text = model.interest_name
            // Rows whose interest_me is anything but "1" or null, such as "0", get
            // interest_ecolipse; in "my interests" mode every row gets the standard background.
            val drawable = if (data_interest_me)
                R.drawable.background_interest_text
            else {
                if ((model.interest_me ?: "1") != "1") {
                    R.drawable.interest_ecolipse
                } else {
                    R.drawable.background_interest_text
                }
            }


            itemView.findViewById<TextView>(R.id.interest_text).setBackgroundResource(drawable)
            // The drawable is multiplied by "#" + interest_color; Color.parseColor throws
            // IllegalArgumentException when that string is not a valid color such as "#349AB6".
            itemView.findViewById<TextView>(R.id.interest_text).background.setColorFilter(Color.parseColor("#" + model.interest_color), PorterDuff.Mode.MULTIPLY)
        }
    }

}
