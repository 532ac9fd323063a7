/*
 * Builds the discover screen: a search row, horizontal lists of interests and favorites, and two
 * three-column grids of users, all under an app bar and a swipe-to-refresh container. onCreateView
 * assigns the lateinit adapters, so refresh and onResume must not run before it. A pull reloads
 * both user adapters and the favorites adapter, and it is possible only while the app bar is fully
 * expanded. Scrolling either grid shows or hides the activity's bottom bar through static state on
 * DiscoverActivity.
 */
package com.renriza.kotlin.fragment.discover

import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.widget.Space
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.renriza.R
import com.renriza.kotlin.adapters.InterestsAdapter
import com.renriza.kotlin.adapters.MySpanSizeLookup
import com.renriza.kotlin.adapters.RelevantUserAdapter
import com.renriza.kotlin.discover.DiscoverActivity

/**
 * The fragment is its own listener for app bar offsets, refresh gestures and clicks, so each of
 * those callbacks is wired with this.
 */
class DiscoverFragment : Fragment(), AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * The swipe gesture and outside callers of refresh share one path.
     */
    override fun onRefresh() {
        refresh()
    }

    /**
     * Stays null until onCreateView runs, and every view lookup goes through it.
     */
    private var rootView: View? = null
    lateinit var space: View
    private lateinit var favoritesCompanies: GSFavoritesAdapter
    lateinit var paginationLoaderContainer: LinearLayout
    private lateinit var relevantUserAdapter: RelevantUserAdapter
    private lateinit var closeRelevantUserAdapter: RelevantUserAdapter
    private lateinit var interestsAdapter: InterestsAdapter

    /**
     * Reloads the close-users, relevant-users and favorites adapters, then stops the spinner.
     * Called before onCreateView, it throws UninitializedPropertyAccessException because the
     * adapters are lateinit.
     */
    fun refresh() {
        relevantUserAdapter.refresh()
        closeRelevantUserAdapter.refresh()
        favoritesCompanies.refresh()
        // This check guards the !! on the next line. If no refresh view is found, the spinner
        // state is left as it is.
        if (rootView?.findViewById<SwipeRefreshLayout>(R.id.refresh) != null) {
            rootView!!.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = false
        }
    }

    /**
     * Only offset 0, meaning a fully expanded app bar, enables swipe. An offset such as -40 after
     * a partial collapse disables it, so a pull can start a refresh only from the top.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        rootView?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isEnabled = verticalOffset == 0
    }

    /**
     * Only the search row is registered with this listener. Outside DiscoverActivity the click
     * does nothing.
     */
    override fun onClick(v: View?) {
        if (activity is DiscoverActivity) {
            (activity as DiscoverActivity).openView(SearchingFragment())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_discover, container, false)
        rootView?.findViewById<LinearLayout>(R.id.search)?.setOnClickListener(this)

        // Icons are glyphs of the bundled icon font
        val icomoonFont = Typeface.createFromAsset(context?.assets, "icomoon.ttf")
        // The safe calls skip any icon view missing from the layout.
        rootView?.findViewById<TextView>(R.id.marker_icon)?.let { it.apply {
            typeface = icomoonFont; text = "\uea28"
        }}

        rootView?.findViewById<TextView>(R.id.marker_icon_first)?.let { it.apply {
            typeface = icomoonFont; text = "\uea28"
        }}

        rootView?.findViewById<TextView>(R.id.favorite_icon)?.let { it.apply {
            typeface = icomoonFont; text = "\uea1f"
        }}

        rootView?.findViewById<TextView>(R.id.search_icon)?.let { it.apply {
            typeface = icomoonFont; text = "\ue906"
        }}

        // The !! throws if the layout has no loader container.
        paginationLoaderContainer = rootView!!.findViewById(R.id.paginationLoaderDiscover)

        space = rootView!!.findViewById<Space>(R.id.space)

        rootView?.findViewById<RecyclerView>(R.id.list_interests)?.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // activity!! requires the fragment to be attached when the view is created.
        interestsAdapter = InterestsAdapter(activity!!, true, false, "")
        rootView?.findViewById<RecyclerView>(R.id.list_interests)?.adapter = interestsAdapter

        rootView?.findViewById<RecyclerView>(R.id.list_favorites)?.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        favoritesCompanies = GSFavoritesAdapter(activity!!)
        rootView?.findViewById<RecyclerView>(R.id.list_favorites)?.adapter = favoritesCompanies

        // Three columns, with span sizes taken from MySpanSizeLookup(5,1,2).
        rootView?.findViewById<RecyclerView>(R.id.list_revelant_to_me)?.layoutManager =
                GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        (rootView?.findViewById<RecyclerView>(R.id.list_revelant_to_me)?.layoutManager as GridLayoutManager).spanSizeLookup = MySpanSizeLookup(5,1,2)
        // The false flag is the only argument that separates this adapter from the close-users
        // adapter, which is built with true.
        relevantUserAdapter = RelevantUserAdapter(activity!!, false, this)
        rootView?.findViewById<RecyclerView>(R.id.list_revelant_to_me)?.adapter = relevantUserAdapter
        rootView?.findViewById<RecyclerView>(R.id.list_revelant_to_me)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A negative dy shows the bar: it slides back to translation 0 and fades to full
                // alpha over 500 ms. The flag stops each later scroll event from restarting the
                // animation.
                if (dy < 0 && !DiscoverActivity.isVisibleHomeBar) {
                    DiscoverActivity.homeBottomBar!!
                        .animate()
                        .translationY(0f)
                        .alpha(1f)
                        .setDuration(500)

                        DiscoverActivity.isVisibleHomeBar = true

                } else if (dy > 0 && DiscoverActivity.isVisibleHomeBar) {
                    // A positive dy hides the bar by moving it down by its own height. For
                    // example, a 56 px bar moves 56 px down while fading to 0.
                    DiscoverActivity.homeBottomBar!!
                        .animate()
                        .translationY(DiscoverActivity.homeBottomBar!!.height.toFloat())
                        .alpha(0f)
                        .setDuration(500)
                    DiscoverActivity.isVisibleHomeBar = false
                }
            }
        })


        rootView?.findViewById<RecyclerView>(R.id.list_close_users)?.layoutManager =
                GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        (rootView?.findViewById<RecyclerView>(R.id.list_close_users)?.layoutManager as GridLayoutManager).spanSizeLookup = MySpanSizeLookup(5,1,2)
        closeRelevantUserAdapter = RelevantUserAdapter(activity!!, true, this)
        rootView?.findViewById<RecyclerView>(R.id.list_close_users)?.adapter = closeRelevantUserAdapter
        // This uses the same logic and the same static flag as the relevant-users grid, so a bar
        // hidden while scrolling one grid reappears when scrolling up in the other.
        rootView?.findViewById<RecyclerView>(R.id.list_close_users)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy < 0 && !DiscoverActivity.isVisibleHomeBar) {
                    DiscoverActivity.homeBottomBar!!
                            .animate()
                            .translationY(0f)
                            .alpha(1f)
                            .setDuration(500)

                    DiscoverActivity.isVisibleHomeBar = true

                } else if (dy > 0 && DiscoverActivity.isVisibleHomeBar) {
                    DiscoverActivity.homeBottomBar!!
                            .animate()
                            .translationY(DiscoverActivity.homeBottomBar!!.height.toFloat())
                            .alpha(0f)
                            .setDuration(500)
                    DiscoverActivity.isVisibleHomeBar = false
                }
            }
        })

        // Offset callbacks drive onOffsetChanged, which alone re-enables swipe-to-refresh.
        rootView?.findViewById<AppBarLayout>(R.id.appbar)?.addOnOffsetChangedListener(this)

        // Refresh starts disabled until an offset callback reports 0.
        rootView?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isEnabled = false
        rootView?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.setOnRefreshListener(this)


        return rootView
    }

    /**
     * Interests reload on every resume. The other lists reload only through refresh.
     */
    override fun onResume() {
        super.onResume()
        interestsAdapter.loadinfo()
    }

    companion object;

    /**
     * Adds nothing beyond the superclass. rootView keeps its reference until the next onCreateView
     * replaces it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
