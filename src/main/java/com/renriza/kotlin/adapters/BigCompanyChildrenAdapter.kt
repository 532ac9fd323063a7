/*
 * Fetches the child companies of one company from a web service and shows them as a selectable
 * list inside SearchActivity. The constructor starts a reload request when the given identifier is
 * neither blank nor "0", and the Ion callback hands the JSON to manageZonePlaceSearch, which
 * prepends an extra entry and stores the list through updatePlaceData. Binding marks the row at
 * selectedPosition, and clicking a different row asks the activity to load place data for that
 * child together with the parent identifier. The activity's loader and error container are shown
 * or hidden around each request.
 */
package com.renriza.kotlin.adapters

import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.gson.JsonObject
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.customviews.OpenSemiboldTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.enums.FetchType
import com.renriza.kotlin.enums.SearchType
import com.renriza.kotlin.activities.finder.SearchActivity
import com.renriza.kotlin.extensions.toBase64
import com.renriza.model.Company
import com.renriza.singletons.DataLocation
import com.renriza.singletons.DataUser
import java.util.Arrays

/**
 * Rows get data only when searchType is PLACE; for any other type the inflated cells are left
 * unbound and clicks do nothing.
 */
class BigCompanyChildrenAdapter(val activity: SearchActivity, val searchType: SearchType, companyIdentifier: String): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var parameters: HashMap<String, List<String>>
    private var selectedPosition = 0
    var childrenList: List<Company> = ArrayList()
    private var page = 1
    private var searchParam = ""
    /**
     * Keeps its empty default when the constructor argument is blank or "0", and in that case no
     * request is sent.
     */
    private var companyIdentifier = ""
    private var isReachedData = false
    init {
        activity.showLoaderView(View.VISIBLE, FetchType.RELOAD)
        if (!companyIdentifier.isBlank() && companyIdentifier != "0") {
            this.companyIdentifier = companyIdentifier
            fetchZonePlaceSearch(searchParam, FetchType.RELOAD, companyIdentifier)
        }
    }

    //ZONE SEARCH
    private fun fetchZonePlaceSearch(searchParam: String, fetchType: FetchType, companyId: String) {
        this.searchParam = searchParam
        this.isReachedData = false
        // RELOAD restarts at page 1 and PAGINATE moves on by one, for example from 1 to 2; any
        // other fetch type keeps the current page.
        when (fetchType) {
            FetchType.RELOAD -> page = 1
            FetchType.PAGINATE -> page++
            else -> Unit
        }
        var latitude = DataLocation.instance.mLastLocation?.latitude?.toString()
        var longitude = DataLocation.instance.mLastLocation?.longitude?.toString()

        // A fakezone set on DataLocation takes precedence over the device location, using that
        // zone's company coordinates.
        if (DataLocation.instance.fakezone != null) {
            latitude = DataLocation.instance.fakezone!!.company_latitude
            longitude = DataLocation.instance.fakezone!!.company_longitude
        }

        // A coordinate must come from one of the two sources, since the !! throws when both are
        // null. The map is built after page was updated, so place_page carries the new value.
        this.parameters = getZonePlaceParameters(latitude!!, longitude!!, companyId)
        // Each path segment takes the first element of its parameter list, so the URL mirrors the
        // map built by getZonePlaceParameters.
        var URL = "https://backend.example/ws/index.php/service/ws/ws_id/10/uid/"+
                DataUser.instance.userId+"/token/"+
                DataUser.instance.token+"/vrs/"+
                parameters.getValue("vrs")[0]+
                "/user_latitude/"+
                parameters.getValue("user_latitude")[0]+
                "/user_longitude/"+
                parameters.getValue("user_longitude")[0]+
                "/place_like/"+
                parameters.getValue("place_like")[0]+
                "/company_id/"+
                parameters.getValue("company_id")[0]+
                "/data_bigcompany_children/"+
                parameters.getValue("data_bigcompany_children")[0]+
                "/place_page/"+
                parameters.getValue("place_page")[0]+
                "/type_pagination/"+
                parameters.getValue("type_pagination")[0]
        // the token must not end up in the log
        Log.e("URLchildren", URL.substringBefore("/token/"))
        Ion.with(MyApplication.appContext)
            .load(URL)
            .asJsonObject().setCallback({ e, result ->
                activity.showLoaderView(View.GONE, fetchType)
                // When e is null the result is taken as non-null, and the error container is
                // hidden before the result is parsed.
                if (e == null) {
                    val errorView = activity.findViewById<LinearLayout>(R.id.errorContainer)
                    errorView.visibility = View.GONE
                    manageZonePlaceSearch(result!!)
                } else {
                    // Undoes the page step, so a failed PAGINATE from page 1 to 2 leaves page at 1
                    // for the next attempt.
                    --this.page
                    // On failure the rows are cleared and the error container is shown instead.
                    this.childrenList = ArrayList()
                    notifyDataSetChanged()
                    this.isReachedData = false
                    val errorView = activity.findViewById<LinearLayout>(R.id.errorContainer)
                    errorView.visibility = View.VISIBLE
                }
            })
    }

    override fun getItemCount(): Int {
        return this.childrenList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_search, parent, false)
        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        if (viewHolder is SearchViewHolder) {
            when (this.searchType) {
                SearchType.PLACE -> {
                    val zonePlaceSearch = this.childrenList.get(i)
                    viewHolder.bindPlaceWith(zonePlaceSearch, i)
                }
                else -> {}
            }
        }
    }

    inner class SearchViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener{
        override fun onClick(v: View?) {
            when (this@BigCompanyChildrenAdapter.searchType) {
                SearchType.PLACE -> {
                    // Clicking the row that is already selected skips the fetch but still
                    // refreshes the list.
                    if (this@BigCompanyChildrenAdapter.selectedPosition != adapterPosition) {
                        this@BigCompanyChildrenAdapter.selectedPosition = adapterPosition
                        this@BigCompanyChildrenAdapter.activity.fetchPlaceDataWith(this@BigCompanyChildrenAdapter.childrenList[adapterPosition].company_id, this@BigCompanyChildrenAdapter.companyIdentifier)
                    }
                    // A full refresh rebinds both the previously selected row and the newly
                    // selected one, so each updates its filterText visibility.
                    this@BigCompanyChildrenAdapter.notifyDataSetChanged()
                }
                else -> {}
            }
        }

        fun bindPlaceWith(children: Company, position: Int) {
            this.itemView.setOnClickListener(this)
            // filterText is hidden on the selected row and shown on every other row.
            if (this@BigCompanyChildrenAdapter.selectedPosition == position) {
                this.itemView.findViewById<View>(R.id.filterText).visibility = View.GONE
            } else {
                this.itemView.findViewById<View>(R.id.filterText).visibility = View.VISIBLE
            }
            val nameTextView = this.itemView.findViewById<OpenSemiboldTextView>(R.id.title_text)
            nameTextView.text = children.company_name
        }
    }

    /**
     * Wraps each value in a one-element list. place_like carries searchParam encoded with the
     * toBase64 extension, and vrs, data_bigcompany_children and type_pagination are fixed values.
     */
    private fun getZonePlaceParameters(latitude: String, longitude: String, companyId: String): HashMap<String, List<String>> {
        val params = HashMap<String, List<String>>()
        params["vrs"] = Arrays.asList("2")
        params["user_latitude"] = Arrays.asList(latitude)
        params["user_longitude"] = Arrays.asList(longitude)
        params["place_like"] = Arrays.asList(searchParam.toBase64)
        params["company_id"] = Arrays.asList(companyId)

        params["data_bigcompany_children"] = Arrays.asList("1")

        params["place_page"] = Arrays.asList(page.toString())
        params["type_pagination"] = Arrays.asList("2")
        return params
    }

    private fun manageZonePlaceSearch(result: JsonObject) {
        // The parsed list must be non-null, since the !! below throws otherwise.
        val bigCompanyChildrenList = JSONManager.bigCompanyCildren(result)
        if (bigCompanyChildrenList!!.size > 0) {
            val childrenAll = Company()
            childrenAll.company_id = ""
            childrenAll.company_name = "Todos"
            bigCompanyChildrenList.add(0, childrenAll)
            updatePlaceData(bigCompanyChildrenList)
        } else {
            this.childrenList = ArrayList()
            notifyDataSetChanged()
            val errorView = activity.findViewById<LinearLayout>(R.id.errorContainer)
            errorView.visibility = View.VISIBLE
        }
    }


    /**
     * The list is replaced rather than appended, so each page's results stand alone, and the
     * selection is reset before the refresh.
     */
    private fun updatePlaceData(list: ArrayList<Company>) {
        this.selectedPosition = 0
        this.childrenList = list
        notifyDataSetChanged()
    }

}
