/*
 * Shows a company's place categories and the places in them, and hands loading and display to a
 * CompanyCategoryAdapter and a PlacesAdapter. onCreateView inflates the layout, builds both
 * adapters with the current company identifier and links swipe-to-refresh to the places adapter.
 * The PlacesDataListener callbacks write the company identifier to both the shared companion field
 * and this instance's copy, then pass the request on to the matching adapter. The adapters show or
 * hide the loaders through showLoaderView, which needs onCreateView to have run first.
 */
package com.renriza.kotlin.fragment.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.renriza.MainActivity
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.kotlin.activities.finder.SearchActivity
import com.renriza.kotlin.adapters.CompanyCategoryAdapter
import com.renriza.kotlin.adapters.PlacesAdapter
import com.renriza.kotlin.enums.FetchType
import com.renriza.kotlin.interfaces.PlacesDataListener
import com.renriza.model.Place
import com.renriza.singletons.DataLocation

import java.util.ArrayList

class PlacesListFragment : Fragment(), View.OnClickListener, PlacesDataListener  {

    /**
     * Both adapters stay null until onCreateView, so any callback that arrives earlier does
     * nothing through the safe calls.
     */
    private var companyCategoryAdapter: CompanyCategoryAdapter? = null
    private var placeAdapter: PlacesAdapter? = null
    /**
     * These lateinit views are set only in onCreateView, and reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var errorContainer: LinearLayout
    lateinit var loaderContainer: LinearLayout
    lateinit var loaderPage: RelativeLayout
    private lateinit var paginationLoaderContainer: LinearLayout

    private var mainZoneIdentifier: String = ""
    /**
     * This is read from the companion when the fragment is built, so a new fragment starts with
     * the last identifier any instance wrote, unless newInstance replaces it.
     */
    private var currentCompanyIdentifier: String = companyIdentifier
    /**
     * Stays empty unless the arguments hold "flag". It is passed to PlacesAdapter when that
     * adapter is built.
     */
    private var flag: String = ""
    /**
     * The exact value "companyProfile" makes scrolling drive MainProfileActivity's bottom bar, and
     * any other value drives MainActivity's bar.
     */
    var isFrom: String = ""

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view: View? = inflater.inflate(R.layout.list_places_fragment, container, false)
        loaderContainer = view!!.findViewById<View>(R.id.loaderContainer) as LinearLayout
        loaderPage = view.findViewById<View>(R.id.loader_page) as RelativeLayout
        paginationLoaderContainer = view.findViewById(R.id.paginationLoaderContainer)
        errorContainer = view.findViewById<View>(R.id.errorContainer) as LinearLayout
        companyCategoryAdapter = CompanyCategoryAdapter(this, currentCompanyIdentifier)
        view.findViewById<RecyclerView>(R.id.placeCategoriesRecyclerView)?.run { this.adapter = companyCategoryAdapter }

        val arguments: Bundle? = arguments
        if (arguments != null) {
            // This is read before the places adapter is built, because the adapter takes flag in
            // its constructor.
            flag = arguments.getString("flag")
        }
        placeAdapter = PlacesAdapter(this, flag, currentCompanyIdentifier)
        val refreshPlaceControl = view.findViewById<SwipeRefreshLayout>(R.id.refreshPlaceControl)
        // The places adapter is handed the refresh layout and is also its refresh listener, so
        // pulling to refresh goes straight into the adapter.
        placeAdapter?.setSwipeRefresh(refreshPlaceControl)
        refreshPlaceControl?.setOnRefreshListener(placeAdapter)
        view.findViewById<RecyclerView>(R.id.placeRecyclerView)?.run {
            this.adapter = placeAdapter
        }

        // Hide the bottom bar while scrolling down and show it again when scrolling up
        view.findViewById<RecyclerView>(R.id.placeRecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy is the vertical scroll delta: below zero the list moved up, above zero it
                // moved down, and zero changes nothing.
                if (isFrom == "companyProfile") {
                    // The isVisible check lets each direction start one animation, not one per
                    // scroll event. For example, dy = 15 while the bar shows moves it down by its
                    // own height, fades it to 0 over 500 ms and records that it is hidden.
                    if (dy < 0 && !MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(0f).alpha(1.0f).setDuration(500)
                        MainProfileActivity.isVisible = true
                    } else if (dy > 0 && MainProfileActivity.isVisible) {
                        MainProfileActivity.homeBottomBar.animate().translationY(MainProfileActivity.homeBottomBar.height.toFloat()).alpha(0.0f).setDuration(500)
                        MainProfileActivity.isVisible = false
                    }
                } else {
                    if (dy < 0 && !MainActivity.isVisible) {
                        MainActivity.homeBottomBar.animate().translationY(0f).alpha(1.0f).setDuration(500)
                        MainActivity.isVisible = true
                    } else if (dy > 0 && MainActivity.isVisible) {
                        MainActivity.homeBottomBar.animate().translationY(MainActivity.homeBottomBar.height.toFloat()).alpha(0.0f).setDuration(500)
                        MainActivity.isVisible = false
                    }
                }
            }
        })

        view.findViewById<Button>(R.id.searchButton)!!.setOnClickListener(this)
        return view
    }

    /**
     * The identifier is stored before the adapter is asked, so later place fetches and searches
     * use the new company.
     */
    override fun fetchCategoryDataWith(companyIdentifier: String) {
        super.fetchCategoryDataWith(companyIdentifier)
        Companion.companyIdentifier = companyIdentifier
        currentCompanyIdentifier = companyIdentifier
        companyCategoryAdapter?.fetchDataWith(companyIdentifier)
    }

    override fun fetchPlaceDataWith(companyCategoryIdentifier: String, companyIdentifier: String) {
        super.fetchPlaceDataWith(companyCategoryIdentifier, companyIdentifier)
        Companion.companyIdentifier = companyIdentifier
        currentCompanyIdentifier = companyIdentifier
        // RELOAD tells the adapter to load from the start, not append a page. Through
        // showLoaderView this also selects the full-screen loader.
        placeAdapter?.fetchData(FetchType.RELOAD, companyCategoryIdentifier, companyIdentifier)
    }

    override fun updateCompanyIdentifier(companyIdentifier: String) {
        super.updateCompanyIdentifier(companyIdentifier)
        Companion.companyIdentifier = companyIdentifier
        currentCompanyIdentifier = companyIdentifier
    }

    override fun updatePlacesData(placeList: ArrayList<Place>, updateFrom: String) {
        super.updatePlacesData(placeList, updateFrom)
        // The page is set back to 1 before the new list goes in, so later pagination continues
        // from this fresh list.
        placeAdapter?.setPage(1)
        placeAdapter?.updateData(placeList, updateFrom, currentCompanyIdentifier)
    }

    override fun onClick(view: View?) {
        val id = view?.id
        // findViewById searches the clicked view and its children. The search intent starts only
        // when the id found there equals the clicked view's id, for example when the search button
        // itself was tapped.
        view!!.findViewById<Button>(R.id.searchButton).id.takeIf { it == id }?.run {
            val intent = Intent(activity, SearchActivity::class.java)
            // The search screen gets this instance's identifier, not the shared companion value.
            intent.putExtra("companyIdentifier", currentCompanyIdentifier)
            activity?.startActivity(intent)
        }
    }

    /**
     * visibility is a View visibility value. RELOAD uses the full loader and PAGINATE the bottom
     * one, and the other one is hidden. Any other FetchType leaves both as they are.
     */
    fun showLoaderView(visibility: Int, fetchType: FetchType) {
        when (fetchType) {
            FetchType.RELOAD -> {
                this.loaderContainer.visibility = visibility
                this.paginationLoaderContainer.visibility = View.GONE
            }
            FetchType.PAGINATE -> {
                this.loaderContainer.visibility = View.GONE
                this.paginationLoaderContainer.visibility = visibility
            }
            else -> {}
        }
    }

    /**
     * companyIdentifier lives in the companion and holds the last value written by any instance,
     * while each instance reads its own copy. It starts as "0" when DataLocation has no zone.
     */
    companion object {
        /**
         * This runs once, when the companion is first used. Later changes to DataLocation's zone
         * do not update it, and only the assignments in this class do.
         */
        var companyIdentifier: String = if (DataLocation.instance.zone == null) "0" else DataLocation.instance.zone!!.company_id

        fun newInstance(companyIdentifier: String): PlacesListFragment {
            val placesListFragment = PlacesListFragment()
            // The identifier goes into the shared companion field and into this instance's own
            // copy, which other live instances do not read.
            Companion.companyIdentifier = companyIdentifier
            placesListFragment.currentCompanyIdentifier = companyIdentifier
            return placesListFragment
        }
    }
}
