/*
 * A RecyclerView adapter that lists users from a paged search web service and lets the viewer
 * follow or unfollow each one. loadInfo fetches a page into data; binding the last row asks for
 * the next page, but only once the previous page has arrived, which the page and pageAux counters
 * track. Taps on a row's follow button change the relation state at once, post it to the server,
 * and undo it if the request fails. Taps anywhere else on the row open MainProfileActivity for
 * that user.
 */
package com.renriza.kotlin.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.customviews.SoinMediumTextView
import com.renriza.customviews.SoinRomanTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.extensions.actualTime
import com.renriza.model.User
import com.renriza.singletons.DataUser
import com.renriza.decoder.Base64ParseToUrl

class UserAdapter: RecyclerView.Adapter<UserAdapter.ViewHolder> {
    val data:MutableList<User> = ArrayList()
    /**
     * pageAux counts pages that came back with results, and page is the page to request. Example:
     * page 1 arrives and pageAux becomes 1, which equals page, so binding the last row raises page
     * to 2 and loads it. Until that reply arrives, page 2 differs from pageAux 1, so no duplicate
     * request is sent.
     */
    var pageAux = 0
    var page = 1
    /**
     * When this search text is not empty, loadInfo sends it Base64-encoded as the "like"
     * parameter.
     */
    var s = ""
    private val showAllTypesUser : Boolean
    val activity : Activity

    /**
     * When isLoad is true, the first page is requested at once; otherwise the caller must call
     * loadInfo or refreshInfo.
     */
    constructor(activity: Activity, showAllTypesUser :Boolean = false, isLoad : Boolean = false) : super() {
        this.activity = activity;
        this.showAllTypesUser = showAllTypesUser
        if (isLoad)
            loadInfo()
    }

    inner class ViewHolder : RecyclerView.ViewHolder,View.OnClickListener {


        @SuppressLint("SetTextI18n")
        override fun onClick(v: View?) {
            // The follow button and the whole row share this listener, so the view id decides the
            // action. adapterPosition is read at click time because the holder is reused for other
            // rows.
            if (v != null && v.getId() == R.id.follow) {
                // is_following is "0" when not following, "1" when following and "2" when a
                // request is pending. A tap while following unfollows.
                if (data[adapterPosition].relation_aux!!.is_following.equals("1")) {
                    data[adapterPosition].relation_aux!!.is_following = "0"
                    val follow = v as TextView
                    follow.setText(activity.getString(R.string.FOLLOW))
                    follow.setBackgroundResource(R.drawable.boton_rounded_solid_categorie)
                    val userId = data[adapterPosition].user_id
                    removeFollow(userId!!)
                } else {
                    // A user_privacity_profile of "1" makes the new state pending ("2") instead of
                    // following ("1").
                    if (data[adapterPosition].user_privacity_profile.equals("1")) {
                        data[adapterPosition].relation_aux!!.is_following = "2"
                        val follow = v as TextView
                        follow.setText("Pendiente")
                    } else {
                        data[adapterPosition].relation_aux!!.is_following = "1"
                        val follow = v as TextView
                        follow.setText(activity.getString(R.string.FOLLOWING))

                    }


                    // Here both pending and following get the blue background, while bindFeedModel
                    // gives the pending state the other background on its next redraw.
                    v.setBackgroundResource(R.drawable.boton_rounded_solid_blue)
                    val userId = data[adapterPosition].user_id
                    follow(userId!!)
                }
            } else {
                openProfile(data[adapterPosition])
            }
        }

        constructor(view: View) : super(view)

        @SuppressLint("SetTextI18n")
        fun bindFeedModel(model: User, position: Int) {
            // Listeners are set on every bind because recycled views keep the holder, and the
            // holder resolves its row through adapterPosition.
            itemView.setOnClickListener(this)
            itemView.findViewById<SoinRomanTextView>(R.id.follow).setOnClickListener(this)
            val name = itemView.findViewById<SoinMediumTextView>(R.id.name_user)
            name.text = model.user_name_privacity
            Ion.with(MyApplication.appContext).load(
                model.user_image_profile_url
            ).withBitmap().intoImageView(itemView.findViewById<RoundedImageView>(R.id.image_user))
            // The signed-in user's own row has no follow button.
            if (model.user_id.equals(DataUser.getInstance().userId))
                itemView.findViewById<SoinRomanTextView>(R.id.follow).visibility = View.GONE
            else
                itemView.findViewById<SoinRomanTextView>(R.id.follow).visibility = View.VISIBLE
            // relation_aux must be non-null for every user, or binding throws. Any value other
            // than "0" or "2" is shown as following.
            if (model.relation_aux!!.is_following.equals("0")) {
                itemView.findViewById<SoinRomanTextView>(R.id.follow).setText(activity.getString(R.string.FOLLOW))
                itemView.findViewById<SoinRomanTextView>(R.id.follow).setBackgroundResource(R.drawable.boton_rounded_solid_categorie)
            } else if (model.relation_aux!!.is_following.equals("2")) {
                itemView.findViewById<SoinRomanTextView>(R.id.follow).setText("Pendiente")
                itemView.findViewById<SoinRomanTextView>(R.id.follow).setBackgroundResource(R.drawable.boton_rounded_solid_categorie)
            } else {
                itemView.findViewById<SoinRomanTextView>(R.id.follow).setText(activity.getString(R.string.FOLLOWING))
                itemView.findViewById<SoinRomanTextView>(R.id.follow).setBackgroundResource(R.drawable.boton_rounded_solid_blue)

            }

            if (model.isOnline()) {
                itemView.findViewById<View>(R.id.is_online).visibility = View.VISIBLE
                itemView.findViewById<SoinMediumTextView>(R.id.info).text =
                    activity.getString(R.string.active_now)
            } else {
                itemView.findViewById<View>(R.id.is_online).visibility = View.INVISIBLE
                // lastConection() may return null, and then the info text is cleared so that a
                // recycled view does not keep an old value.
                val lastConection = model.lastConection()
                if (lastConection !=
                    null
                )
                    itemView.findViewById<SoinMediumTextView>(R.id.info).text =
                        String.format(
                            activity.getString(R.string.active_ago),
                            lastConection!!
                        ) else itemView.findViewById<SoinMediumTextView>(R.id.info).text =
                    ""
            }
            // Only the last row loads more, and only when the previous request has succeeded (page
            // == pageAux).
            if (position == itemCount - 1 && page == pageAux) {
                page++
                loadInfo()
            }
        }
    }

    /**
     * Posts a follow with type "1". On a network error the user's state goes back to "0", even
     * when it had been set to pending, and the whole list redraws.
     */
    private fun follow(userId: String) {
        Ion.with(activity)
            .load("https://backend.example/ws/index.php/service/ws/ws_id/15")
            .setBodyParameters(DataUser.getInstance().paramsServices)
            .setBodyParameter("vrs", "2")
            .setBodyParameter("user_id", userId)
            .setBodyParameter("type", "1")
            .setBodyParameter("tst", "".actualTime).asJsonObject()
            .setCallback(object : FutureCallback<JsonObject?> {
                override fun onCompleted(e: Exception?, result: JsonObject?) {
                    if (e == null) {
                        JSONManager.stateResult(result!!)
                    } else {
                        // The row is found by user_id, not by position, because the list may have
                        // been reloaded or shifted before the reply arrives.
                        data.firstOrNull { it.user_id == userId }?.relation_aux?.is_following = "0"
                        notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Same request as follow but with type "2"; on failure the state goes back to "1".
     */
    private fun removeFollow(userId: String) {
        Ion.with(activity)
            .load("https://backend.example/ws/index.php/service/ws/ws_id/15")
            .setBodyParameters(DataUser.getInstance().paramsServices)
            .setBodyParameter("vrs", "2")
            .setBodyParameter("user_id", userId)
            .setBodyParameter("type", "2")
            .setBodyParameter("tst", "".actualTime).asJsonObject()
            .setCallback(object : FutureCallback<JsonObject?> {
                override fun onCompleted(e: Exception?, result: JsonObject?) {
                    if (e == null) {
                        JSONManager.stateResult(result!!)
                    } else {
                        data.firstOrNull { it.user_id == userId }?.relation_aux?.is_following = "1"
                        notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Resetting both counters makes the next successful reply raise pageAux to 1, which clears the
     * old rows before adding the new ones, for example after s changes.
     */
    fun refreshInfo() {
        page = 1
        pageAux = 0
        loadInfo()
    }

    fun loadInfo() {

        val params = java.util.HashMap<String, List<String>?>()
        if (s.isNotEmpty()) {
            // Base64.DEFAULT breaks its output into lines, so the newlines are removed before
            // Base64ParseToUrl converts it.
            val stringToBase64 = Base64.encodeToString(s.toByteArray(), Base64.DEFAULT)
            params.put("like", listOf(Base64ParseToUrl.ParseBase64(stringToBase64!!.replace("\n", ""))))
        }
        if (!showAllTypesUser)
            // Without showAllTypesUser, the search is limited to one fixed user_profile_id value.
            params.put("user_profile_id", listOf("MQ=="))
        params.put("page", listOf(page.toString()))

        Ion.with(MyApplication.appContext)
            .load("https://backend.example/ws/index.php/service/ws/ws_id/52")
            .setBodyParameters(DataUser.getInstance().paramsServices)
            .setBodyParameter("vrs", "2")
            .setBodyParameter("data_search","1")
            .setBodyParameters(params)

            .asJsonObject()
            .setCallback(object : FutureCallback<JsonObject?> {
                override fun onCompleted(e: Exception?, result: JsonObject?) {
                    if (e == null) {
                        JSONManager.users(result!!, "data_search", "udata")!!.let {
                            if (it.size > 0) {
                                // The first page with results replaces the list, and later pages
                                // are appended.
                                pageAux++
                                if (pageAux == 1)
                                    data.clear()
                                data.addAll(it)
                                notifyDataSetChanged()

                            } else if (pageAux == 0) {
                                data.clear()
                                notifyDataSetChanged()
                            }
                        }
                    } else if (pageAux > 0) {
                        // On an error, page falls back to the last page that arrived, so the next
                        // bind of the last row asks for the same next page again.
                        page = pageAux
                    }
                }
            })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_user, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data.get(position),position)

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Users without company_aux open as profileType 0, with user_id as both ids. Company users
     * open as profileType 1 with the company id and tabs, and idProfileUser is only added when the
     * user is not the company's own user.
     */
    fun openProfile(user: User?) {
        if (user != null) {
            val intent = Intent(activity,MainProfileActivity::class.java)
            if (user.company_aux
                    == null
            ) {
                intent.putExtra("profileType", 0)
                intent.putExtra("idProfileUser", user.user_id)

                intent.putExtra("idProfileAux", user.user_id)

            } else {
                intent.putExtra("profileType", 1)
                if (!user.user_id
                        .equals(
                            user.company_aux!!.company_user_id
                        )
                ) intent.putExtra("idProfileUser", user.user_id)
                intent.putExtra(
                    "idProfileCompany", user
                        .company_aux!!.company_id
                )
                intent.putExtra("companyTabs", user.company_aux!!.company_tabs)
            }
            activity.startActivity(intent)

        }
    }
}
