/*
 * Fills a RecyclerView with place search results fetched by POST from one web service endpoint,
 * and opens a profile or detail screen when a row is tapped. Construction picks the first request:
 * a blank or "0" company identifier runs the nearby ("close") search, and any other identifier
 * runs a zone search for that company. Each fetch stores the query, builds a parameter map from
 * the current page and a fakezone or device location, and on success hands the JSON to a matching
 * manage method that replaces or extends placeList. An empty close result falls through to the
 * Google search, which appends pages driven by a next-page token and the isReachedData flag. When
 * no zone or fakezone is set, binding the last row can also request Google results, and failures
 * clear the list and show the activity's error container.
 */
package com.renriza.kotlin.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.support.v7.widget.RecyclerView
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.DetailSimpleMdActivity
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.customviews.SoinMediumTextView
import com.renriza.customviews.SoinRomanTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.activities.finder.SearchActivity
import com.renriza.kotlin.enums.FetchType
import com.renriza.kotlin.enums.RecyclerItemType
import com.renriza.kotlin.enums.SearchType
import com.renriza.kotlin.extensions.toBase64
import com.renriza.kotlin.extensions.toBase64URL
import com.renriza.model.Place
import com.renriza.singletons.DataLocation
import com.renriza.singletons.DataUser

/**
 * Adapter to show the results of a place search
 */
class SearchAdapter(val activity: SearchActivity, val searchType: SearchType, private val companyIdentifier: String, private val companyChildrenIdentifier: String): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Handles binding and taps for one row. It is an inner class so it can read placeList,
     * searchType and the adapter's click handler.
     */
    inner class SearchViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Only PLACE searches react to a tap. adapterPosition indexes placeList directly because
         * every row, including the last, holds a place.
         */
        override fun onClick(view: View?) {
            when (searchType) {
                SearchType.PLACE -> onPlaceClicked(placeList[adapterPosition])
                else -> {}
            }
        }

        /**
         * The listener is set again on each bind so a recycled view resolves the tap against its
         * current adapter position.
         */
        fun bindPlaceWith(place: Place) {
            itemView.setOnClickListener(this)
            var coverImage = ""
             // A place with no place_companysubsidiary_id shows the subsidiary's image URL, and
             // any other place shows the subsidiary's cover URL.
             if(place.place_companysubsidiary_id == null){
                 coverImage =  place.companysubsidiary.companysubsidiary_image_url
            }else{

                 coverImage = place.companysubsidiary.companysubsidiary_image_cover_url}
            var imageToLoad = ""

            if(coverImage.contains("placefinder")){
                imageToLoad = coverImage.replace("https","http")
            }else{
                imageToLoad =  coverImage
            }
            // Ion loads the chosen image asynchronously into this row's rounded image view.
            Ion.with(MyApplication.appContext)
                    .load(imageToLoad)
                    .intoImageView(itemView.findViewById<RoundedImageView>(R.id.profileImageView))
            // The title is the subsidiary name and the subtitle is the place's category name.
            itemView.findViewById<SoinRomanTextView>(R.id.titleTextView).text = place.companysubsidiary.companysubsidiary_name
            itemView.findViewById<SoinMediumTextView>(R.id.subTitleTextView).text = place.place_category_name
        }
    }

    /**
     * This flag is false after a zone or close fetch starts or any fetch fails. It is true while
     * a Google fetch is in flight and after the last Google page. While false, binding the last
     * row can trigger a Google fetch.
     */
    private var isReachedData = false
    /**
     * Body parameters of the latest request. Each fetch overwrites the map before sending, so it
     * is only read after being rebuilt in that same fetch.
     */
    private lateinit var parameters: HashMap<String, List<String>>
    /**
     * Rows shown by the adapter. Zone and close results replace it, Google results append to it,
     * and failures or empty results swap in a new empty list.
     */
    var placeList: MutableList<Place> = ArrayList()
    /**
     * Page number sent as place_page. RELOAD resets it to 1, PAGINATE adds one, and a failed
     * request takes one back; for example, a PAGINATE from page 2 sends 3 and a failure returns it
     * to 2.
     */
    private var page = 1
    /**
     * Last query, kept so bind-triggered and fallback Google fetches repeat the same search.
     */
    private var searchParam = ""
    /**
     * Token from the last Google page; an empty value asks for the first page. Only a RELOAD of
     * the close search clears it.
     */
    private var googleNextPageToken = ""

    /**
     * Runs during construction, so the loader is shown and the first request is sent as soon as
     * the adapter exists.
     */
    init {
        /**
         * Fetch data to complete RecyclerView
         */
        activity.showLoaderView(View.VISIBLE, FetchType.RELOAD)
        // A blank identifier or the literal "0" means no company was given. `or` is Kotlin's
        // non-short-circuit Boolean or, so both sides are evaluated.
        val useLocalSearchByCompros = companyIdentifier.isBlank() or (companyIdentifier == "0")
        if (useLocalSearchByCompros){
            // searchParam is still empty here, so the first request sends an empty query.
            fetchClosePlaceSearch(searchParam, FetchType.RELOAD)
        }else if (!useLocalSearchByCompros){
            fetchZonePlaceSearch(searchParam, FetchType.RELOAD, companyIdentifier, companyChildrenIdentifier)
        }
    }

    /**
     * Implementation of fetch section.
     * @param searchParam String of query
     * @param fetchType State of view data
     */
    fun fetchZonePlaceSearch(searchParam: String, fetchType: FetchType, companyIdentifier: String, companyChildrenIdentifier: String) {
        // The query is stored before the parameters are built because getZonePlaceParameters reads
        // the field, not this argument.
        this.searchParam = searchParam
        isReachedData = false
        when (fetchType) {
            FetchType.RELOAD -> {
                // RELOAD notifies at once so the list redraws as the request starts; the rows
                // themselves are only replaced when the response arrives.
                notifyDataSetChanged()
                page = 1
            }
            // Fetch types other than RELOAD and PAGINATE keep the current page.
            FetchType.PAGINATE -> page++
            else -> {}
        }
        // A fakezone gives its company coordinates, which are already strings; only without one is
        // the device position read, and a null one throws here.
        val desiredLatitude = if (DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_latitude else DataLocation.instance.mLastLocation!!.latitude.toString()
        val desiredLongitude = if (DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_longitude else DataLocation.instance.mLastLocation!!.longitude.toString()
        // The children identifier is passed through as given, and an empty string stays empty.
        parameters = getZonePlaceParameters(desiredLatitude, desiredLongitude, companyIdentifier, if (companyChildrenIdentifier == "") "" else companyChildrenIdentifier)
        // Sends the shared user service parameters and this search's map as form body fields, then
        // parses the reply as a JSON object.
        Ion.with(MyApplication.appContext)
                .load("https://api.placefinder.example/ws/index.php/service/ws/ws_id/10")
                .setBodyParameters(DataUser.instance.paramsServices)
                .setBodyParameters(parameters)
                .asJsonObject()
                .setCallback(object : FutureCallback<JsonObject> {
                    override fun onCompleted(exception: Exception?, response: JsonObject?) {

                        // The loader is hidden on both success and failure, using the same fetch
                        // type it was shown with.
                        activity.showLoaderView(View.GONE, fetchType)
                        if (exception == null) {
                            activity.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.GONE
                            // A null exception is taken to mean a response is present; the manage
                            // method then decides between showing rows and the error container.
                            manageZonePlaceSearch(response!!)
                        }
                        else {
                            // On failure the page step is undone and an empty list replaces the
                            // rows, so no stale results sit beside the error container.
                            page--
                            placeList = ArrayList()
                            notifyDataSetChanged()
                            isReachedData = false
                            activity.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.VISIBLE
                        }
                    }
                })
    }

    /**
     * Implementation of fetch section.
     * @param searchParam String of query
     * @param fetchType State of view data
     */
    fun fetchClosePlaceSearch(searchParam: String, fetchType: FetchType) {
        // Stores the query first because getClosePlaceParameters reads the field.
        this.searchParam = searchParam
        isReachedData = false
        when (fetchType) {
            FetchType.RELOAD -> {
                // Only the close search resets the Google token, because an empty close result
                // continues into a Google search that must start from the first page.
                googleNextPageToken = ""
                notifyDataSetChanged()
                page = 1
            }
            FetchType.PAGINATE -> page++
            else -> {}
        }
        val desiredLatitude = if (DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_latitude else DataLocation.instance.mLastLocation!!.latitude.toString()
        val desiredLongitude = if (DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_longitude else DataLocation.instance.mLastLocation!!.longitude.toString()
        // Unlike the zone map, this one sends company_id "0", asks for data_placetockall_close and
        // has no children fields.
        parameters = getClosePlaceParameters(desiredLatitude, desiredLongitude)
        Ion.with(MyApplication.appContext)
                .load("https://api.placefinder.example/ws/index.php/service/ws/ws_id/10")
                .setBodyParameters(DataUser.instance.paramsServices)
                .setBodyParameters(parameters)
                .asJsonObject()
                .setCallback(object : FutureCallback<JsonObject> {
                    override fun onCompleted(exception: Exception?, response: JsonObject?) {

                        activity.showLoaderView(View.GONE, fetchType)
                        if (exception == null) {
                            activity.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.GONE
                            // Non-empty results replace the list; an empty result chains into
                            // fetchGooglePlaceSearch.
                            manageClosePlaceSearch(response!!)
                        }
                        else {
                            // Same failure handling as the zone search: page back by one, list
                            // emptied, error container shown.
                            page--
                            placeList = ArrayList()
                            notifyDataSetChanged()
                            isReachedData = false
                            activity.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.VISIBLE
                        }
                    }
                })
    }

    /**
     * Implementation of fetch section.
     * @param searchParam String of query
     * @param fetchType State of view data
     */
    private fun fetchGooglePlaceSearch(searchParam: String, fetchType: FetchType) {
        this.searchParam = searchParam
        // Setting the flag before the request keeps onBindViewHolder from starting another Google
        // fetch while this one is pending.
        isReachedData = true
        val desiredLatitude = if (DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_latitude else DataLocation.instance.mLastLocation!!.latitude.toString()
        val desiredLongitude = if (DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_longitude else DataLocation.instance.mLastLocation!!.longitude.toString()
        // No page number is sent here; the Google search moves between pages with next_page_token.
        parameters = getGooglePlaceParameters(desiredLatitude, desiredLongitude)
        Ion.with(MyApplication.appContext)
                .load("https://api.placefinder.example/ws/index.php/service/ws/ws_id/10")
                .setBodyParameters(DataUser.instance.paramsServices)
                .setBodyParameters(parameters)
                .asJsonObject()
                .setCallback(object : FutureCallback<JsonObject> {
                    override fun onCompleted(exception: Exception?, response: JsonObject?) {

                        // fetchType only controls the loader here, because this method neither
                        // resets nor increments page.
                        activity.showLoaderView(View.GONE, fetchType)
                        if (exception == null) {
                            activity.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.GONE
                            // The manage method appends results and sets isReachedData from the
                            // page size and token.
                            manageGooglePlaceSearch(response!!)
                        }
                        else {
                            page--
                            placeList = ArrayList()
                            notifyDataSetChanged()
                            isReachedData = false
                            activity.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.VISIBLE
                        }
                    }
                })
    }

    /**
     * Recycler view necessary method to support adapter place data
     */
    override fun getItemCount(): Int {
        // Other search types report zero rows, so nothing is bound for them.
        return when (searchType) {
            SearchType.PLACE -> placeList.size
            else -> 0
        }
    }

    /**
     * Recycler view necessary method to support adapter holder
     */
    override fun getItemViewType(position: Int): Int {
        // The last row counts as a footer only when there are at least two rows. For example, with
        // 5 places position 4 is FOOTER and 0 to 3 are ITEM, while a single row at position 0
        // stays ITEM.
        val isFooter = (position != 0) and (position == itemCount - 1)
        return if (isFooter) RecyclerItemType.FOOTER.ordinal else RecyclerItemType.ITEM.ordinal
    }

    /**
     * Recycler view necessary method to support adapter create view holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is not consulted, so footer rows get the same item_search layout and
        // SearchViewHolder and still show a place.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false)
        return SearchViewHolder(view)
    }

    /**
     * Recycler view necessary method to support adapter bind view holder
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is SearchViewHolder) {
            when (searchType) {
                // Both branches bind a place, so every row index must exist in placeList.
                SearchType.PLACE -> viewHolder.bindPlaceWith(placeList[position])
                else -> viewHolder.bindPlaceWith(placeList[position])
            }
            // The last-row Google fetch applies only when neither a real zone nor a fakezone is
            // set. For example, with 10 places and the flag false, binding position 9 starts a
            // RELOAD Google request that sends the stored token and appends its results.
            if ((DataLocation.instance.zone == null) && (DataLocation.instance.fakezone == null)) {
                if ((position == itemCount - 1) && !isReachedData) fetchGooglePlaceSearch(searchParam, FetchType.RELOAD)
            }
            else if ((position == itemCount - 1) && !isReachedData) {
            }
        }
    }

    /**
     * Get map of parameters to run zone place search
     * @param desiredLatitude String of latitude value
     * @param desiredLongitude String of longitude value
     */
    private fun getZonePlaceParameters(desiredLatitude: String, desiredLongitude: String, companyIdentifier: String, companyChildrenIdentifier: String): HashMap<String, List<String>> {
        // Builds a fresh map on each call, with place_page taken from the current page field.
        var parameters = hashMapOf<String, List<String>>()
        parameters["vrs"] = listOf("2")
        parameters["user_latitude"] = listOf(desiredLatitude)
        parameters["user_longitude"] = listOf(desiredLongitude)
        parameters["company_id"] = listOf(companyIdentifier)
        parameters["data_placetockall"] = listOf("1")
        parameters["place_company_id"] = listOf(companyChildrenIdentifier)
        parameters["place_children"] = listOf("1")
        // Reads the searchParam field, which the fetch methods set before calling this, and
        // encodes it with toBase64.
        parameters["place_like"] = listOf(searchParam.toBase64)
        parameters["place_page"] = listOf(page.toString())
        parameters["type_pagination"] = listOf("2")
        return parameters
    }

    /**
     * Get map of parameters to run Close place search
     * @param desiredLatitude String of latitude value
     * @param desiredLongitude String of longitude value
     */
    private fun getClosePlaceParameters(desiredLatitude: String, desiredLongitude: String): HashMap<String, List<String>> {
        // Builds a fresh map on each call with the same location, query and paging fields as the
        // zone map.
        var parameters = hashMapOf<String, List<String>>()
        parameters["vrs"] = listOf("2")
        parameters["user_latitude"] = listOf(desiredLatitude)
        parameters["user_longitude"] = listOf(desiredLongitude)
        parameters["data_placetockall_close"] = listOf("1")
        parameters["place_like"] = listOf(searchParam.toBase64)
        parameters["company_id"] = listOf("0")
        parameters["place_page"] = listOf(page.toString())
        parameters["type_pagination"] = listOf("2")
        return parameters
    }

    /**
     * Get map of parameters to run Google place search
     * @param desiredLatitude String of latitude value
     * @param desiredLongitude String of longitude value
     */
    private fun getGooglePlaceParameters(desiredLatitude: String, desiredLongitude: String): HashMap<String, List<String>> {
        // Builds a fresh map on each call; it carries no page number.
        var parameters = hashMapOf<String, List<String>>()
        parameters["vrs"] = listOf("2")
        parameters["user_latitude"] = listOf(desiredLatitude)
        parameters["user_longitude"] = listOf(desiredLongitude)
        parameters["data_place_google"] = listOf("1")
        // The Google search encodes the query with toBase64URL instead of toBase64.
        parameters["place_like"] = listOf(searchParam.toBase64URL)
        parameters["company_id"] = listOf("0")
        // An empty token requests the first page, and a stored one requests the page after it.
        parameters["next_page_token"] = listOf(googleNextPageToken)
        return parameters
    }

    /**
     * Implementation of place fetch data section.
     * @param jsonObject JsonObject data to inflate adapter
     */
    private fun manageZonePlaceSearch(jsonObject: JsonObject) {
        
        // JSONManager.places reads the whisperlist entries of the data_placetockall section; a
        // null return throws at the non-null assertion.
        val whisperResponse: ArrayList<Place> = JSONManager.places(jsonObject, "data_placetockall", "whisperlist")!!
       
        // Any result replaces the whole list. An empty one clears it and shows the error
        // container, with no Google fallback.
        if (whisperResponse.count() > 0) updatePlaceData(whisperResponse)
        else {
            placeList = ArrayList()
            notifyDataSetChanged()
            activity.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.VISIBLE
        }
    }

    /**
     * Implementation of place fetch data section.
     * @param jsonObject JsonObject data to inflate adapter
     */
    private fun manageClosePlaceSearch(jsonObject: JsonObject) {
        // Same parsing as the zone search but from the data_placetockall_close section.
        val whisperResponse: ArrayList<Place> = JSONManager.places(jsonObject, "data_placetockall_close", "whisperlist")!!
        if (whisperResponse.count() > 0) updatePlaceData(whisperResponse)
        else {
            placeList = ArrayList()
            notifyDataSetChanged()
            // An empty close search falls back to Google with the same query, and the close RELOAD
            // has already cleared the token.
            fetchGooglePlaceSearch(searchParam, FetchType.RELOAD)
        }
    }

    /**
     * Implementation of place fetch data section.
     * @param jsonObject JsonObject data to inflate adapter
     */
    private fun manageGooglePlaceSearch(jsonObject: JsonObject) {
        val whisperResponse: ArrayList<Place> = JSONManager.places(jsonObject, "data_place_google", "whisperlist")!!
        // The old token is kept to tell whether this response moved the pagination forward.
        val previousToken = googleNextPageToken
        // The token is only updated when the raw JSON text mentions next_page_token; otherwise it
        // keeps its old value, which the end test below treats as no further page.
        if (jsonObject.toString().contains("next_page_token")) googleNextPageToken = JSONManager.nextPageToken(jsonObject, "whisperlist")!!
        if (whisperResponse.count() > 0) {
            // Google pages are appended rather than replacing the list, so each bind-triggered
            // request extends the results.
            placeList.addAll(whisperResponse)
            notifyDataSetChanged()
        }
        else if (placeList.isEmpty()) {
            placeList = ArrayList()
            notifyDataSetChanged()
            activity.findViewById<LinearLayout>(R.id.errorContainer).visibility = View.VISIBLE
        }
        // A page with fewer than 10 results marks the end. For example, 7 results sets
        // isReachedData to true and stops bind-triggered requests, while exactly 10 with a new token
        // keeps it false so the next bind fetches again. A page without a new token also marks the end.
        isReachedData = whisperResponse.size < 10 || googleNextPageToken == previousToken
    }

    /**
     * Update place data according to fetch results
     * @param response ArrayList<Place> data to update
     */
    private fun updatePlaceData(response: ArrayList<Place>) {
        // The response list becomes placeList itself, so later Google appends add to this same
        // list.
        placeList = response
        notifyDataSetChanged()
    }

    /**
     * Control click event on place cell
     * @param place Place data to complete click control
     */
    private fun onPlaceClicked(place: Place) {
            // Only places with a null place_type open a screen; for any other value the tap does
            // nothing.
            var intent: Intent
            when{
                place.place_type == null ->{
                    when {
                        // Subsidiary company id "1" goes to the simple detail screen and gets its
                        // extras in the block below; place type "3" opens the profile as a
                        // company; anything else opens it as a place.
                        place.companysubsidiary.companysubsidiary_company_id == "1" -> intent = Intent(activity,DetailSimpleMdActivity::class.java)
                        place.place_type_id == "3" -> {
                            intent = Intent(activity, MainProfileActivity::class.java)
                            intent.putExtra("profileType", 1)//Company
                            intent.putExtra("bigCompanyId",place.bigcompany.bigcompany_id)
                            // The user id is only sent when the place's user differs from the
                            // company's owner.
                            if (place.user.user_id != place.company.company_user_id) {
                                intent.putExtra("idProfileUser",place.user.user_id)
                            }
                            intent.putExtra("idProfileCompany",place.company.company_id)
                            intent.putExtra("companyTabs",place.company.company_tabs)
                            intent.putExtra("companyLevel",place.company.company_level)
                            intent.putExtra("placeId", place.place_id)
                            intent.putExtra("bigCompanyId",place.bigcompany.bigcompany_id)
                        }
                        else -> {
                            intent = Intent(activity, MainProfileActivity::class.java)
                            intent.putExtra("bigCompanyLevel",place.bigcompany.bigcompany_level)
                            intent.putExtra("profileType", 5)//Place
                            intent.putExtra("idProfileCompany", place.companysubsidiary.companysubsidiary_id)
                            intent.putExtra("companyId",place.company.company_id)
                            intent.putExtra("bigCompanyId",place.bigcompany.bigcompany_id)
                            intent.putExtra("idPlace",place.place_id)
                            intent.putExtra("bigCompanyLevel",place.bigcompany.bigcompany_level)
                            intent.putExtra("companySubsidiaryTabs",place.companysubsidiary.companysubsidiary_tabs)
                            // A missing 360 image is sent as an empty string.
                            intent.putExtra("placeImage360",place.place_image_360_url?:"")
                            intent.putExtra("isCompanySubsidiary", true)
                            intent.putExtra("latitud",place.companysubsidiary.companysubsidiary_latitude)
                            intent.putExtra("longitud",place.companysubsidiary.companysubsidiary_longitude)
                        }
                    }

                    // Added in all three branches, before the detail-only extras.
                    intent.putExtra("fromMainActivity",false)

             // The same company id test picked DetailSimpleMdActivity above, so these extras go
             // only to that screen.
             if (place.companysubsidiary.companysubsidiary_company_id == "1") {
                     intent.putExtra("Section", "2")
                     intent.putExtra("place_image_360_url", place.place_image_360_url?:"")
                 intent.putExtra("companysubsidiary_id", place.companysubsidiary.companysubsidiary_id)
                 intent.putExtra("coid", place.companysubsidiary.companysubsidiary_company_id)
                 intent.putExtra("bid", place.companysubsidiary.companysubsidiary_id)
                 intent.putExtra("lid", place.place_id)
                 intent.putExtra("lname", place.place_name_id)
                 intent.putExtra("place_category_name", place.place_category_name)
                 intent.putExtra("fid_l","-1")
                 intent.putExtra("ltype", place.place_type_id)
                 intent.putExtra("buid",place.companysubsidiary.companysubsidiary_parent_id)
                 intent.putExtra("isbrancheoffice",true)
                 intent.putExtra("nameBranche",place.companysubsidiary.companysubsidiary_name)
                 intent.putExtra("typeBranche","2")
                 intent.putExtra("photoBranche",place.companysubsidiary.companysubsidiary_image_url)
                 intent.putExtra("coverBranche",place.companysubsidiary.companysubsidiary_image_cover_url)

             // The address extra uses the big company's short name when one is attached, and
             // otherwise the subsidiary's address.
             if(place.bigcompany != null){
                 intent.putExtra("addressBranche",place.bigcompany.bigcompany_name_short)
             }else{
                 intent.putExtra("addressBranche",place.companysubsidiary.companysubsidiary_address)
             }
                 intent.putExtra("lat", place.companysubsidiary.companysubsidiary_latitude)
                 intent.putExtra("lon", place.companysubsidiary.companysubsidiary_longitude)

             }

                    // Starts the chosen screen from the search activity.
                    activity.startActivity(intent)
            }
        }
    }
}
