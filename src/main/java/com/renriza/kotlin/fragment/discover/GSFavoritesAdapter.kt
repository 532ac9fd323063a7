/*
 * Shows a paged list of users fetched from a web service through Ion, one card per user with name,
 * profile image and cover image, and opens a profile screen when a card is tapped. Building the
 * adapter starts the first request. Binding the last row asks for the next page, and refresh
 * restarts from page one. The page and pageAux counters are shared between loadInfo's callback and
 * the binding code so that only one next-page request is made per loaded page.
 */
package com.renriza.kotlin.fragment.discover

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.customviews.SoinMediumTextView
import com.renriza.decoder.JSONManager
import com.renriza.model.User
import com.renriza.singletons.DataUser

/**
 * The activity is used only to start the profile screen in openProfile.
 */
class GSFavoritesAdapter (private val activity: Activity) : RecyclerView.Adapter<GSFavoritesAdapter.ViewHolder>() {

    var data: MutableList<User> = ArrayList()
        private set
    /**
     * page is the page number sent with the next request and starts at 1, while pageAux counts the
     * pages that came back with items.
     */
    var page = 1
    var pageAux = 0

    init {
        loadInfo()
    }

    /**
     * Old items stay visible until a non-empty page-1 response arrives, because the callback
     * clears the list only then.
     */
    fun refresh() {
        page = 1
        pageAux = 0
        loadInfo()
    }

    /**
     * Errors and empty arrays change nothing, so paging halts: after asking for page 2 with
     * pageAux at 1, an empty reply leaves 2 != 1 and no further request is made until refresh.
     */
    fun loadInfo() {
        // pageAux rises once for each non-empty response, so it equals page once that page came.
        Ion.with(MyApplication.appContext)
                .load("https://backend.example/ws/index.php/service/ws/ws_id/52")
                .setBodyParameters(DataUser.instance!!.paramsServices)
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_search_favorite_bigcompany", "1")
                .setBodyParameter("page", page.toString())
                .asJsonObject()
                .setCallback({ e, result ->
                    if (e == null) {
                        // The !! throws a NullPointerException inside the callback if the parser
                        // returns null.
                        val array: MutableList<User> = JSONManager.favoritesCompany(result)!!
                        if (array.count() > 0) {
                            pageAux += 1
                            // Page 1 replaces the list, which is what lets refresh discard the
                            // previous results.
                            if (page == 1)
                                data.clear()
                            if( data != array )
                                data.addAll(array)
                            notifyDataSetChanged();
                        }
                    }
                })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(2131493067, parent, false);
        return ViewHolder(view);
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is passed along so bindFeedModel can tell when the last row is being bound.
        holder.bindFeedModel(data[position] as User, position);
    }

    override fun getItemCount(): Int {
        return data.count();
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        override fun onClick(view: View) {
            // adapterPosition gives the row's current index at click time rather than the index it
            // had when it was bound.
            openProfile(data[adapterPosition])
        }

        /**
         * The images load asynchronously through Ion into the recycled views, and the click
         * listener is reattached on every bind.
         */
        fun bindFeedModel(model: User, i: Int) {
            this.itemView.setOnClickListener(this);

            val name_user = itemView.findViewById<SoinMediumTextView>(R.id.name_user);
            name_user.text = model.user_name_privacity;

            val image_user = itemView.findViewById<RoundedImageView>(R.id.image_user);
            Ion.with(MyApplication.appContext).load(model.user_image_profile_url).withBitmap().intoImageView(image_user);

            val image_cover = itemView.findViewById<AppCompatImageView>(R.id.image_cover);
            Ion.with(MyApplication.appContext)
                    .load(model.user_image_cover_url).withBitmap().smartSize(false).intoImageView(image_cover);

            // Reaching the last item while the current page is loaded requests the next page
            if (i == itemCount - 1 && page == pageAux) {
                // With 10 items from page 1, page and pageAux are both 1, so binding position 9
                // sets page to 2 and loads; rebinding before the reply arrives finds 2 != 1 and
                // sends nothing.
                page += 1
                loadInfo()
            }
        }
    }

    /**
     * A null user does nothing. A user without company_aux opens profileType 0 with its id as both
     * idProfileUser and idProfileAux, and a user with one opens profileType 1 with the company id
     * and tabs.
     */
    fun openProfile(user: User?) {
        if (user != null) {
            var intent = Intent(activity, MainProfileActivity::class.java);
            if (user.company_aux == null) {
                intent.putExtra("profileType", 0);
                intent.putExtra("idProfileUser", user!!.user_id);
                intent.putExtra("idProfileAux", user!!.user_id);
            } else {
                intent.putExtra("profileType", 1);
                // idProfileUser is added only when this user is not the company's own user id.
                if (user.user_id != user.company_aux!!.company_user_id)
                    intent.putExtra("idProfileUser", user!!.user_id);

                intent.putExtra("idProfileCompany", user.company_aux!!.company_id);
                intent.putExtra("companyTabs", user.company_aux!!.company_tabs);
            }
            activity.startActivity(intent);
        }
    }
}
