/*
 * Runs a place search screen whose results come from SearchAdapter, with BigCompanyChildrenAdapter
 * listing company categories above them. The company id comes from the intent extra, else from
 * DataLocation's fakezone, then zone, else stays "0". Each edit cancels the pending timer and this
 * activity's Ion requests, shows the loader, and schedules a search 100 ms later on the UI thread.
 * A "0" or blank company searches nearby places, otherwise the search is limited to the company
 * and chosen category. fetchPlaceDataWith stores a new company and category and reloads results
 * with an empty query.
 */
package com.renriza.kotlin.activities.finder

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.koushikdutta.ion.Ion
import com.renriza.R
import com.renriza.kotlin.adapters.BigCompanyChildrenAdapter
import com.renriza.kotlin.adapters.SearchAdapter
import com.renriza.kotlin.enums.FetchType
import com.renriza.kotlin.enums.SearchType
import com.renriza.kotlin.interfaces.PlacesDataListener
import com.renriza.singletons.DataLocation

import kotlinx.android.synthetic.main.activity_search.*

import java.util.Timer
import java.util.TimerTask

class SearchActivity : AppCompatActivity(), View.OnClickListener, PlacesDataListener {
    /**
     * Kept because inside the TextWatcher object `this` is the watcher; also used as the Ion
     * cancel group.
     */
    private lateinit var activity: Activity

    var searchAdapter: SearchAdapter? = null
    lateinit private var searchChildreAdapter: BigCompanyChildrenAdapter
    /**
     * Replaced on every afterTextChanged; only the newest instance can still run its task.
     */
    var timer = Timer()

    /**
     * "0" means no company; the search branch treats a blank id the same way.
     */
    var companyIdentifier = "0"
    /**
     * Empty until fetchPlaceDataWith supplies a category id.
     */
    var companyChildrenId = ""



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)

        activity = this

        val bundle = intent.extras
        bundle?.let {
            companyIdentifier = it.getString("companyIdentifier")
        }

        // Fallback order: a fakezone wins over zone, e.g. fakezone set and zone set gives
        // fakezone's company_id; both null keeps "0".
        if (companyIdentifier == "0") {
            companyIdentifier =  if(DataLocation.instance.zone == null && DataLocation.instance.fakezone == null) "0"
            else if(DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_id
            else DataLocation.instance.zone!!.company_id
        }


        // Both adapters get the id at creation; later changes reach SearchAdapter only through the
        // fetch calls' arguments.
        searchChildreAdapter = BigCompanyChildrenAdapter(this, SearchType.PLACE, companyIdentifier)
        placeCategoriesRecyclerView?.adapter = searchChildreAdapter

        searchAdapter = SearchAdapter(this, SearchType.PLACE, companyIdentifier, "")
        searchRecyclerView?.adapter = searchAdapter

        backButton.setOnClickListener(this)
        clearButton.setOnClickListener(this)

        searchEditText.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)

        searchEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Drops Ion requests grouped under this activity, so responses for the previous
                // text are abandoned.
                Ion.getDefault(activity).cancelAll(activity)

                // The loader appears at once, before the delayed search starts.
                showLoaderView(View.VISIBLE, FetchType.RELOAD)
                // Debounce: the search only runs if no further typing happens within 100 ms
                timer = Timer()
                // TimerTask runs on the Timer's own thread, so adapter work is moved back with
                // runOnUiThread.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            // E.g. companyIdentifier "0" calls fetchClosePlaceSearch; any other
                            // non-blank id calls fetchZonePlaceSearch with companyChildrenId.
                            val isPlacesSearchResults = (companyIdentifier.isBlank() || companyIdentifier == "0")
                            if (isPlacesSearchResults) searchAdapter!!.fetchClosePlaceSearch(s.toString(), FetchType.RELOAD)
                            else if (!isPlacesSearchResults)
                                searchAdapter!!.fetchZonePlaceSearch(if (s.toString() == "") "" else s.toString(), FetchType.RELOAD, companyIdentifier, companyChildrenId)
                        }
                    }
                }, 100)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Fires before afterTextChanged for the same edit, so the old timer is cancelled
                // before a new one is made; typing within 100 ms restarts the wait.
                timer.cancel()
            }



        })



    }

    /**
     * The parameter shadows the property, hence `this.`; later typed queries reuse these stored
     * ids.
     */
    override fun fetchPlaceDataWith(companyCategoryIdentifier: String, companyIdentifier: String) {
        super.fetchPlaceDataWith(companyCategoryIdentifier, companyIdentifier)

        this.companyIdentifier = companyIdentifier
        this.companyChildrenId = companyCategoryIdentifier

        // Skips the reload when called before onCreate has created the adapter.
        if (this.searchAdapter != null) {
            searchAdapter?.fetchZonePlaceSearch("", FetchType.RELOAD, companyIdentifier, companyCategoryIdentifier)
        }

    }

    override fun onStop() {
        super.onStop()

        // Re-derives the company from the current location only when none is set, so ids from the
        // intent or a chosen category are kept. companyChildrenId is left as it is.
        if (companyIdentifier == "0") companyIdentifier =  if(DataLocation.instance.zone == null && DataLocation.instance.fakezone == null) "0"
        else if(DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_id
        else DataLocation.instance.zone!!.company_id

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            backButton.id -> activity.finish()
            clearButton.id-> clearSearchEditText()
        }
    }

    /**
     * Setting empty text triggers the TextWatcher, so an empty search runs after 100 ms.
     */
    private fun clearSearchEditText() {
        searchEditText.setText("")
        clearButton.visibility = View.GONE
    }

    /**
     * RELOAD applies the given visibility; PAGINATE hides the full-screen loader whatever
     * visibility is passed.
     */
    fun showLoaderView(visibility: Int, fetchType: FetchType) {
        when(fetchType) {
            FetchType.RELOAD ->  {
                loaderContainer.visibility = visibility
            }

            FetchType.PAGINATE -> {
                loaderContainer.visibility = View.GONE
            }
        }
    }
}
