/*
 * Feeds a RecyclerView with people fetched page by page from a web service, mixed with business
 * accounts fetched from a second endpoint. loadInfoUser requests a user page and, while no
 * companies are buffered, chains into loadInfoUserCompany. Both end in chargeInfo, which turns the
 * buffered users and companies into rows of the shared data list and notifies the view. Rows
 * follow a five-position cycle that getItemViewType, onCreateViewHolder and bindFeedModel each
 * decode from the position alone. Binding the last row can request the next page, and taps open a
 * profile screen through openProfile.
 */
package com.renriza.kotlin.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.customviews.SoinMediumTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.fragment.discover.DiscoverFragment
import com.renriza.model.User
import com.renriza.singletons.DataLocation
import com.renriza.singletons.DataUser

/**
 * isNearUser picks the closer-person endpoints over the recommended ones. The first load starts in
 * init, so the location singleton must already hold a last location when the adapter is built.
 */
class RelevantUserAdapter constructor(private val activity: Activity, val isNearUser: Boolean, private val parentFragment: DiscoverFragment) : RecyclerView.Adapter<RelevantUserAdapter.ViewHolder>() {

    /**
     * Display rows. A row's meaning comes only from position % 5, so rows are added through
     * chargeInfo, which keeps the cycle aligned.
     */
    private val data = mutableListOf<Relevant>()
    /**
     * Users from the latest page that chargeInfo has not yet placed; it empties this list after
     * each placement.
     */
    private val dataUser = mutableListOf<User>()
    /**
     * Buffered companies, used one per block from the front; a new company page is requested only
     * once this runs dry.
     */
    private val dataCompany = mutableListOf<User>()
    /**
     * Next user page to request.
     */
    private var page = 1
    /**
     * Count of user pages that came back non-empty. When it equals page, the last request returned
     * users and another one may be sent (see bindFeedModel).
     */
    private var pageAux = 0
    private var pageCompany = 1
    /**
     * One third of the screen width in pixels: single rows are this tall, and pair and company
     * rows are twice it.
     */
    private var width = 0

    init {
        val size = Point()
        activity.windowManager.defaultDisplay.getSize(size)
        width = (size.x / 3).toInt()
        loadInfoUser()
    }

    /**
     * Restarts paging. data is replaced only once page 1 returns users, and buffered companies are
     * kept.
     */
    fun refresh() {
        page = 1
        pageAux = 0
        pageCompany = 1
        loadInfoUser()
    }

    fun loadInfoUser() {
        // Both loaders dereference mLastLocation with !!, so a missing location throws before any
        // request is made.
        val url = "https://service.example/ws/index.php/service/ws/ws_id/52/uid/${DataUser.getInstance().userId}" +
                "/token/${DataUser.getInstance().token}/vrs/2${if (isNearUser) "/data_search_closer_person/1" else "/data_search_recommend_person/1"}" +
                "/user_latitude/${DataLocation.getInstance().mLastLocation!!.latitude}" +
                "/user_longitude/${DataLocation.getInstance().mLastLocation!!.longitude}" +
                "/page/$page"
        // The callback acts only on success. On an error nothing changes and page stays one ahead
        // of pageAux, which stops further paging.
        Ion.with(MyApplication.appContext).load(url).asJsonObject().setCallback { e, result ->
            if (e == null) {
                val users = JSONManager.users(result, if (isNearUser) "data_search_closer_person" else "data_search_recommend_person", "udata")
                users!!.let { usersAux ->
                    if (users.size > 0) {
                        // This makes pageAux equal page again. For example, after page 2 returns
                        // users both are 2, so the next end-of-list bind may request page 3.
                        pageAux++
                        if (page == 1) {
                            // Page 1 replaces the whole list, as after refresh.
                            dataUser.clear()
                            data.clear()
                        } else {
                            // For later pages the fragment's spacer and pagination loader are
                            // shown; onBindViewHolder hides the loader again.
                            parentFragment.space.visibility = View.VISIBLE
                            parentFragment.paginationLoaderContainer.visibility = View.VISIBLE
                        }
                        // Lists compare by content, so a batch identical to users still waiting to
                        // be placed is not added twice.
                        if (dataUser != usersAux) dataUser.addAll(usersAux)
                    }
                    // Companies are fetched only when the buffer is empty. chargeInfo runs either
                    // way, so even an empty user page ends in notifyDataSetChanged.
                    if (dataCompany.size == 0) loadInfoUserCompany() else chargeInfo()
                }
            }
        }
    }

    private fun loadInfoUserCompany() {
        val url = "https://service.example/ws/index.php/service/ws/ws_id/52/uid/${DataUser.getInstance().userId}" +
                "/token/${DataUser.getInstance().token}/vrs/2${if (isNearUser) "/data_search_closer_bigcompany/1" else "/data_search_recommend_bigcompany/1"}" +
                "/user_latitude/${DataLocation.getInstance().mLastLocation!!.latitude}" +
                "/user_longitude/${DataLocation.getInstance().mLastLocation!!.longitude}" +
                "/page/$pageCompany"
        Ion.with(MyApplication.appContext).load(url).asJsonObject().setCallback { e, result ->
            if (e == null) {
                val users = JSONManager.users(result, if (isNearUser) "data_search_closer_bigcompany" else "data_search_recommend_bigcompany", "udata")
                users!!.let { usersAux ->
                    if (users.size > 0) {
                        // As with users, the first company page replaces the buffer. pageCompany
                        // advances only on a non-empty page, so an empty page is requested again
                        // next time.
                        if (pageCompany == 1) dataCompany.clear()
                        pageCompany++
                        if (dataCompany != usersAux) dataCompany.addAll(usersAux)
                    }
                    chargeInfo()
                }
            }
        }
    }

    // Rows repeat in blocks of five: a pair of users, a company, then single users.
    // The company row takes the iteration of the user already shown as the pair's second.
    private fun chargeInfo() {
        if (dataUser.size > 0) {
            for (i in 0 until dataUser.size) {
                // Example with five users A to E on an empty list: i=0 adds (A,B), i=1 lands on
                // the company slot and adds the first buffered company, and i=2 to 4 add C, D and
                // E, giving five rows.
                if (data.size % 5 == 0) {
                    data.add(Relevant(dataUser[i], if (dataUser.size > i + 1) dataUser[i + 1] else null))
                } else if ((data.size - 1) % 5 == 0) {
                    // A batch that starts at a company slot means the previous batch ended with a
                    // pair whose second user was null, and its first user fills that gap. After
                    // six users row 5 is (F,null), and the next batch turns it into (F,G).
                    if (i == 0) data[data.size - 1] = data[data.size - 1].copy(userAux = dataUser[i])
                    // Without buffered companies an empty Relevant holds the slot so the cycle
                    // stays aligned, and bindFeedModel collapses it.
                    if (dataCompany.size > 0) {
                        data.add(Relevant(dataCompany[0]))
                        dataCompany.removeAt(0)
                    } else data.add(Relevant())
                } else data.add(Relevant(dataUser[i]))
            }
            // Clearing marks the batch as placed, so a later call cannot add it again.
            dataUser.clear()
        }
        notifyDataSetChanged()
    }

    /**
     * Null users are ignored. Plain users open type 0 with their id in both id extras. Company
     * accounts open type 1 with the company id and tabs, adding the user id only when it differs
     * from company_user_id.
     */
    fun openProfile(user: User?) {
        user?.let {
            val intent = Intent(activity, MainProfileActivity::class.java)
            if (user.company_aux == null) {
                intent.putExtra("profileType", 0)
                intent.putExtra("idProfileUser", user.user_id)
                intent.putExtra("idProfileAux", user.user_id)
            } else {
                intent.putExtra("profileType", 1)
                if (user.user_id != user.company_aux.company_user_id)
                    intent.putExtra("idProfileUser", user.user_id)
                intent.putExtra("idProfileCompany", user.company_aux.company_id)
                intent.putExtra("companyTabs", user.company_aux.company_tabs)
            }
            activity.startActivity(intent)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * layout_user and layout_company both open the row's main user. adapterPosition can be -1
         * while the layout changes, and any exception from the lookup is caught here.
         */
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.layout_user_aux -> {
                    try {
                        openProfile(data[adapterPosition].userAux)
                    } catch (e: Exception) { e.stackTrace }
                }
                R.id.layout_user -> {
                    try {
                        openProfile(data[adapterPosition].user)
                    } catch (e: Exception) { e.stackTrace }
                }
                R.id.layout_company -> {
                    try {
                        openProfile(data[adapterPosition].user)
                    } catch (e: Exception) { e.stackTrace }
                }
            }
        }

        /**
         * The position, not the model, picks the branch, matching getItemViewType.
         */
        fun bindFeedModel(model: Relevant, position: Int) {
            if (position % 5 == 0) {
                // Pair rows show both cards at double height. A missing second user collapses its
                // card with GONE, while a missing first user only turns INVISIBLE and keeps its
                // space.
                itemView.findViewById<LinearLayout>(R.id.root).layoutParams.height = width * 2
                itemView.findViewById<CardView>(R.id.user_aux).visibility = View.VISIBLE
                if (model.user != null) {
                    itemView.findViewById<RelativeLayout>(R.id.layout_user).visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.layout_user).setOnClickListener(this)
                    Ion.with(MyApplication.appContext).load(model.user.user_image_profile_url).withBitmap().smartSize(false).intoImageView(itemView.findViewById(R.id.image_user))
                    itemView.findViewById<SoinMediumTextView>(R.id.name_user).text = model.user.user_name_privacity
                    if (model.user.relation_aux.distance != null) itemView.findViewById<SoinMediumTextView>(R.id.distance_user).text = parseDistance(model.user.relation_aux.distance)
                    itemView.findViewById<View>(R.id.is_online).visibility = if (model.user.isOnline()) View.VISIBLE else View.INVISIBLE
                } else itemView.findViewById<RelativeLayout>(R.id.layout_user).visibility = View.INVISIBLE
                if (model.userAux != null) {
                    itemView.findViewById<RelativeLayout>(R.id.layout_user_aux).setOnClickListener(this)
                    itemView.findViewById<RelativeLayout>(R.id.layout_user_aux).visibility = View.VISIBLE
                    Ion.with(MyApplication.appContext).load(model.userAux.user_image_profile_url).withBitmap().smartSize(false).intoImageView(itemView.findViewById(R.id.image_user_aux))
                    itemView.findViewById<SoinMediumTextView>(R.id.name_user_aux).text = model.userAux.user_name_privacity
                    if (model.userAux.relation_aux.distance != null) itemView.findViewById<SoinMediumTextView>(R.id.distance_user_aux).text = parseDistance(model.userAux.relation_aux.distance)
                    itemView.findViewById<View>(R.id.is_online_aux).visibility = if (model.userAux.isOnline()) View.VISIBLE else View.INVISIBLE
                } else itemView.findViewById<RelativeLayout>(R.id.layout_user_aux).visibility = View.GONE
            } else if ((position - 1) % 5 == 0) {
                // Company slot: an empty Relevant collapses the card, while a user without
                // company_aux gets a visible, clickable card with no company details filled in.
                itemView.findViewById<LinearLayout>(R.id.root_company).layoutParams.height = width * 2
                if (model.user != null) {
                    itemView.findViewById<RelativeLayout>(R.id.layout_company).visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.layout_company).setOnClickListener(this)
                    if (model.user.company_aux != null) {
                        Ion.with(MyApplication.appContext).load(model.user.company_aux.company_cover_url).withBitmap().smartSize(false).intoImageView(itemView.findViewById(R.id.image_cover_company))
                        Ion.with(MyApplication.appContext).load(model.user.company_aux.company_picture_url).withBitmap().intoImageView(itemView.findViewById(R.id.image_company))
                        // company_type_id 3 picks the two-ticker description, and any other type
                        // gets the one-ticker text.
                        itemView.findViewById<SoinMediumTextView>(R.id.description_company).text = if (model.user.company_aux.company_type_id.toInt() == 3) MyApplication.appContext.getString(R.string.description_company_2_tickers) else MyApplication.appContext.getString(R.string.description_company_1_ticker)
                        itemView.findViewById<SoinMediumTextView>(R.id.name_company).text = model.user.company_aux.company_name
                    }
                } else itemView.findViewById<RelativeLayout>(R.id.layout_company).visibility = View.GONE
            } else {
                // Single rows are one width tall and hide the second card, which pair rows in the
                // same layout show.
                itemView.findViewById<LinearLayout>(R.id.root).layoutParams.height = width
                itemView.findViewById<CardView>(R.id.user_aux).visibility = View.GONE
                if (model.user != null) {
                    itemView.findViewById<RelativeLayout>(R.id.layout_user).visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.layout_user).setOnClickListener(this)
                    Ion.with(MyApplication.appContext).load(model.user.user_image_profile_url).withBitmap().smartSize(false).intoImageView(itemView.findViewById(R.id.image_user))
                    itemView.findViewById<SoinMediumTextView>(R.id.name_user).text = model.user.user_name_privacity
                    if (model.user.relation_aux.distance != null) itemView.findViewById<SoinMediumTextView>(R.id.distance_user).text = parseDistance(model.user.relation_aux.distance)
                    itemView.findViewById<View>(R.id.is_online).visibility = if (model.user.isOnline()) View.VISIBLE else View.INVISIBLE
                } else itemView.findViewById<RelativeLayout>(R.id.layout_user).visibility = View.INVISIBLE
            }
            itemView.setOnClickListener(this)
            // Reaching the last row asks for more only if the previous request returned users
            // (page == pageAux). page advances in both modes, but only near-user mode sends the
            // request.
            if (position == itemCount - 1 && page == pageAux) {
                page++
                if (isNearUser) loadInfoUser()
            }
        }
    }

    /**
     * An empty Relevant fills a company slot when no company is buffered. In company rows, user
     * holds the company account.
     */
    data class Relevant(val user: User? = null, val userAux: User? = null)

    /**
     * Input is in kilometres. Values above 1 print with two decimals in the default locale, so
     * "2.5" gives "2.50 km"; smaller values become truncated metres, so "0.3456" gives "345 m" and
     * "1" gives "1000 m". Non-numeric text throws NumberFormatException.
     */
    fun parseDistance(dis: String): String {
        val distance = dis.toDouble()
        return if (distance > 1) String.format("%.2f km", distance) else "${(distance * 1000).toInt()} m"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // View type 2 is the company slot and gets element_relevant_two_users. Pair and single
        // rows share element_relevant_three and differ only in bindFeedModel.
        return if (viewType == 2)
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.element_relevant_two_users, parent, false))
        else
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.element_relevant_three, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            // Every bind hides the pagination loader shown by loadInfoUser, and any exception
            // thrown while binding is caught here.
            parentFragment.space.visibility = View.VISIBLE
            parentFragment.paginationLoaderContainer.visibility = View.GONE
            holder.bindFeedModel(data[position], position)
        } catch (e: Exception) { e.stackTrace }
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int): Int {
        // Positions 0, 5, 10 and so on are pairs (3), positions 1, 6, 11 and so on are companies
        // (2), and the rest are singles (1).
        return if (position % 5 == 0)
            3
        else if ((position - 1) % 5 == 0)
            2
        else
            1
    }

}
