/*
 * Feeds a RecyclerView with places fetched through Ion, in one of three query modes held in
 * placeType: ZONE and CLOSE page by page number, and GOOGLE pages by nextPageToken. fetchData
 * builds the request from the fake zone, the zone or the device location in DataLocation. It also
 * shows the fragment's loader and arms a retry watchdog. The response goes to the manage method
 * for the mode current on arrival, and that method hands rows to updateData. Binding the last row
 * requests the next page until isReachedData is set. A CLOSE search with no category that finds
 * nothing moves on to GOOGLE. The isLoading flag and the fragment's loader and error views are
 * shared by fetchData, the callbacks, binding and onRefresh.
 */
package com.renriza.kotlin.adapters

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.DetailSimpleMdActivity
import com.renriza.MainActivity
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.customviews.SoinMediumTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.enums.FetchType
import com.renriza.kotlin.enums.PlaceType
import com.renriza.kotlin.enums.RecyclerItemType
import com.renriza.kotlin.extensions.isDigit
import com.renriza.kotlin.extensions.toBase64
import com.renriza.kotlin.fragment.home.PlacesListFragment
import com.renriza.model.Place
import com.renriza.singletons.DataLocation
import com.renriza.singletons.DataUser

/**
 * Also acts as the swipe refresh listener, so onRefresh works out the mode again from DataLocation
 * before fetching.
 */
class PlacesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>,
    SwipeRefreshLayout.OnRefreshListener {
    private val parentFragment: PlacesListFragment
    /**
     * Rows shown. Each RELOAD clears it and updateData fills it, while every bind and click reads
     * it by adapter position.
     */
    private var placeList = mutableListOf<Place>()
    private var countError = 0
    /**
     * One-based page sent as place_page in ZONE and CLOSE. PAGINATE adds 1 before the request and
     * a failed response subtracts it again. The manage methods set 0 so that the next PAGINATE
     * asks for page 1.
     */
    private var page = 1
    /**
     * updateData sets this to true once rows are delivered, and fetchData and onRefresh set it to
     * false. A response that arrives while it is true is dropped in the Ion callback.
     */
    private var isLoading = false
    /**
     * When true, binding the last row requests nothing more. It is set by a batch under 10 items,
     * by a failed request, or when a mode runs out.
     */
    private var isReachedData = false
    /**
     * Selects the parameter builder in fetchData and the handler in the callback. The callback
     * reads it when the response arrives, not when the request was sent.
     */
    private var placeType: PlaceType = PlaceType.ZONE
    /**
     * Compared with "places_home" to allow the CLOSE and GOOGLE modes and to choose each row's
     * info text.
     */
    val userFrom: String?
    private lateinit var parameters: HashMap<String, List<String>>
    /**
     * "0" marks the first GOOGLE request. Together with page 1 it tells updateData to clear before
     * appending. manageGooglePlaces replaces it with the response's token, or with "" when there
     * is none.
     */
    private var nextPageToken = "0"
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Category filter of the last RELOAD. Empty means no filter, and only then can CLOSE fall over
     * to GOOGLE.
     */
    private var companyCategoryIdentifier: String = ""
    /**
     * Retry counter shared by every watchdog that fetchData arms. Outside setContError, it only
     * grows.
     */
    private var contError = 0
    /**
     * company_id sent by ZONE requests. It is overwritten by fetchData, updateData and onRefresh.
     */
    private var companyIdentifier: String = ""

    /**
     * Bound to the looper of the thread that builds the adapter. Used by onRefresh to turn the
     * spinner on later.
     */
    private val handler = Handler()

    /**
     * Fetches at once only when a device location exists. With neither zone nor fake zone it
     * forces CLOSE, whatever userFrom is. Otherwise company_id is taken from the given identifier
     * or, when that is blank, from the fake zone before the zone. Without a location nothing loads
     * until refresh or onRefresh.
     */
    constructor(
        parentFragment: PlacesListFragment,
        userFrom: String?,
        companyIdentifier: String
    ) {
        this.parentFragment = parentFragment
        this.userFrom = userFrom

        this.companyIdentifier = companyIdentifier

        if (DataLocation.instance.mLastLocation != null) {
            if (DataLocation.instance.zone == null
                && DataLocation.instance.fakezone == null
            ) {
                placeType = PlaceType.CLOSE
                fetchData(FetchType.RELOAD, companyCategoryIdentifier, companyIdentifier)
            } else {
                if (companyIdentifier.isBlank()) {
                    fetchData(
                        FetchType.RELOAD,
                        companyCategoryIdentifier,
                        if (DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_id else DataLocation.instance.zone!!.company_id
                    )
                } else {
                    fetchData(FetchType.RELOAD, companyCategoryIdentifier, companyIdentifier)
                }
            }
        }
        // Set after the first fetch, so its watchdog sees 1. Retries run at counts 1, 2 and 3, and
        // at 4 the error view is shown instead.
        contError = 1
    }

    fun getSwipeRefresh(): SwipeRefreshLayout? {
        return swipeRefresh
    }

    fun setSwipeRefresh(swipeRefresh: SwipeRefreshLayout?) {
        this.swipeRefresh = swipeRefresh
    }

    fun getPage(): Int {
        return page
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun isReachedData(): Boolean {
        return isReachedData
    }

    fun setReachedData(reachedData: Boolean) {
        isReachedData = reachedData
    }

    fun getPlaceType(): PlaceType {
        return placeType
    }

    fun setPlaceType(placeType: PlaceType) {
        this.placeType = placeType
    }

    fun getCompanyCategoryIdentifier(): String {
        return companyCategoryIdentifier
    }

    fun isLoading(): Boolean {
        return isLoading
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    /**
     * Same choice as the constructor, with two differences. CLOSE is forced only for
     * "places_home". A missing zone falls back to the current companyIdentifier instead of
     * dereferencing zone with !!.
     */
    fun refresh() {
        if (DataLocation.instance.mLastLocation != null) {
            if (DataLocation.instance.zone == null
                && DataLocation.instance.fakezone == null && userFrom == "places_home"
            ) {
                placeType = PlaceType.CLOSE
                fetchData(FetchType.RELOAD, companyCategoryIdentifier, companyIdentifier)
            } else {
                if (companyIdentifier.isBlank()) {
                    fetchData(
                        FetchType.RELOAD,
                        companyCategoryIdentifier,
                        if (DataLocation.instance.fakezone != null) DataLocation.instance.fakezone!!.company_id else DataLocation.instance.zone?.company_id ?: companyIdentifier
                    )
                } else {
                    fetchData(FetchType.RELOAD, companyCategoryIdentifier, companyIdentifier)
                }
            }
        }
    }

    /**
     * Handles a batch according to flag. "adapter" appends, clearing first only on the first page.
     * "company" adopts the passed list object itself, so later changes through either reference
     * are shared. Any other flag works out the mode again: it refetches when the list is empty and
     * otherwise replaces the rows as ZONE.
     */
    fun updateData(
        placeList: ArrayList<Place>,
        flag: String? = "adapter",
        companyIdentifier: String
    ) {
        Ion.getDefault(MyApplication.appContext).cancelAll(this)
        this.companyIdentifier = companyIdentifier

        // Marks the batch as delivered. Any response still in flight is then ignored at the
        // isLoading check until the next fetchData clears it.
        isLoading = true

        if (flag == "adapter") {
            // Example: the first ZONE page (page 1, token "0") replaces old rows and page 2
            // appends. A GOOGLE page that follows CLOSE rows has its token stored before this
            // call, so it appends.
            if (page == 1 && nextPageToken == "0") {
                this.placeList.clear()
            }

            // An empty batch keeps any existing rows and shows the error view.
            if (placeList.size <= 0) {
                parentFragment.loaderPage.visibility = View.GONE
                parentFragment.errorContainer.visibility = View.VISIBLE
            } else {
                this.placeList.addAll(placeList)
                notifyDataSetChanged()
            }
        } else if (flag == "company") {
            this.placeList = placeList
            if (this.placeList.size <= 0) {
                parentFragment.loaderPage.visibility = View.GONE
                parentFragment.errorContainer.visibility = View.VISIBLE
            } else {
                notifyDataSetChanged()
            }
        } else {
            // Any other flag: hide the error view and choose the mode from DataLocation.
            parentFragment.errorContainer.visibility = View.GONE

            if (DataLocation.instance.zone == null
                && DataLocation.instance.fakezone == null
            ) {
                placeType = PlaceType.CLOSE
                fetchData(FetchType.RELOAD, companyCategoryIdentifier, this.companyIdentifier)
            } else {
                // The passed list is empty, so refetch as ZONE. Otherwise replace the rows and
                // reopen paging.
                if (placeList.size <= 0) {
                    placeType = PlaceType.ZONE
                    fetchData(FetchType.RELOAD, companyCategoryIdentifier, this.companyIdentifier)
                } else {
                    placeType = PlaceType.ZONE
                    this.placeList.clear()
                    isReachedData = false
                    this.placeList.addAll(placeList)
                    notifyDataSetChanged()
                }
            }
        }
    }

    fun getContError(): Int {
        return contError
    }

    fun setContError(contError: Int) {
        this.contError = contError
    }

    /**
     * Runs only in the com.renriza package. RELOAD resets paging, chooses placeType again and
     * clears the rows, while PAGINATE only advances the page. It then builds the parameters for
     * placeType from the best location, arms a 3 second watchdog and sends the request. The
     * callback hands the result to manageZonePlaces, manageClosePlaces or manageGooglePlaces.
     */
    fun fetchData(
        fetchType: FetchType,
        companyCategoryIdentifier: String,
        companyIdentifier: String
    ) {
        Ion.getDefault(MyApplication.appContext).cancelAll(this)
        val appContext = MyApplication.appContext.applicationContext
        if (appContext.packageName == "com.renriza") {
            this.companyIdentifier = companyIdentifier
            parentFragment.errorContainer.visibility = View.GONE

            // Cleared so the response to this request passes the isLoading check in the callback.
            isLoading = false

            when (fetchType) {
                FetchType.RELOAD -> {
                    isReachedData = false

                    // && binds tighter than ||, so this reads: (no zone, no fake zone and
                    // companyIdentifier "0", or mode already CLOSE or GOOGLE) and userFrom
                    // "places_home". Every other case gets ZONE. isReachedData was just set false,
                    // so a category that is not isDigit gives CLOSE when blank and GOOGLE
                    // otherwise. An isDigit category gives CLOSE.
                    var placeTypeValue =
                        if ((DataLocation.instance.zone == null && DataLocation.instance.fakezone == null && companyIdentifier == "0" || this.placeType == PlaceType.CLOSE || this.placeType == PlaceType.GOOGLE) && userFrom == "places_home") {
                            if (!companyCategoryIdentifier.isDigit()) {
                                if (companyCategoryIdentifier.isBlank() && !isReachedData) {
                                    PlaceType.CLOSE
                                } else {
                                    PlaceType.GOOGLE
                                }
                            } else {
                                PlaceType.CLOSE
                            }
                        } else {
                            PlaceType.ZONE
                        }

                    placeType = placeTypeValue

                    // Paging restarts at page 1 with token "0", which is the state updateData
                    // treats as the first page.
                    placeList.clear()
                    page = 1
                    nextPageToken = "0"

                    // If the swipe spinner is already running, the fragment loader stays hidden.
                    // Otherwise the loader is shown and the now empty list is redrawn. With no
                    // swipeRefresh set, neither happens.
                    swipeRefresh?.let {
                        if (swipeRefresh?.isRefreshing!!) return@let
                        parentFragment.showLoaderView(View.VISIBLE, fetchType)
                        notifyDataSetChanged()
                    }

                    this.companyCategoryIdentifier = companyCategoryIdentifier

                    // A category filter with both a zone and a fake zone present overrides the
                    // choice above with ZONE.
                    if (companyCategoryIdentifier != "") {
                        if (DataLocation.instance.zone != null && DataLocation.instance.fakezone != null)
                            placeType = PlaceType.ZONE
                    }
                }
                FetchType.PAGINATE -> {
                    // Example: after page 2 this requests page 3, and a failed response sets it
                    // back to 2.
                    page += 1
                    parentFragment.showLoaderView(View.VISIBLE, fetchType)
                }
            }

            // The fake zone wins over the zone, and the zone wins over the device location. The
            // last case dereferences mLastLocation with !!.
            val latitude = if (DataLocation.instance.fakezone != null) {
                DataLocation.instance.fakezone!!.company_latitude
            } else if (DataLocation.instance.zone != null) {
                DataLocation.instance.zone!!.company_latitude
            } else {
                DataLocation.instance.mLastLocation!!.latitude.toString()
            }

            val longitude = if (DataLocation.instance.fakezone != null) {
                DataLocation.instance.fakezone!!.company_longitude
            } else if (DataLocation.instance.zone != null) {
                DataLocation.instance.zone!!.company_longitude
            } else {
                DataLocation.instance.mLastLocation!!.longitude.toString()
            }

            // Built after the RELOAD or PAGINATE step, so the page and token match this request.
            parameters = when (placeType) {
                PlaceType.ZONE -> {
                    tockallPlaceParameters(latitude, longitude, companyCategoryIdentifier)
                }
                PlaceType.CLOSE -> {
                    tockallClosePlaceParameters(latitude, longitude, companyCategoryIdentifier)
                }
                PlaceType.GOOGLE -> {
                    googlePlaceParameters(latitude, longitude)
                }
            }


            // While the loader is still shown after 3 s, retry up to three times, then show the error view
            val handler = Handler()
            // Each fetchData call posts its own check, retries included. The loader counts as
            // still shown only until a row is bound, because onBindViewHolder hides it.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    if (parentFragment.loaderPage.visibility == View.VISIBLE) {
                        if (getContError() <= 3) {
                            fetchData(fetchType, companyCategoryIdentifier, companyIdentifier)
                            setContError(getContError() + 1)
                        } else {
                            parentFragment.loaderPage.visibility = View.GONE
                            parentFragment.errorContainer.visibility = View.VISIBLE
                        }
                    }
                }
            }, 3000)


            // The body carries the service parameters from DataUser, followed by the mode
            // parameters built above.
            Ion.with(MyApplication.appContext).load("https://placehub.example/ws/index.php/service/ws/ws_id/10")
                .setBodyParameters(DataUser.instance.paramsServices)
                .setBodyParameters(parameters).asJsonObject()
                .setCallback(object : FutureCallback<JsonObject?> {
                    override fun onCompleted(e: Exception?, result: JsonObject?) {
                        // The loader and spinner are cleared on every outcome, before the stale
                        // check below.
                        parentFragment.showLoaderView(View.GONE, fetchType)

                        swipeRefresh?.let {
                            swipeRefresh?.isRefreshing = false
                        }
                        // True when updateData has run since this fetch began, so the response is
                        // ignored.
                        if (isLoading) return

                        if (e == null) {
                            // Check type
                            when (getPlaceType()) {
                                PlaceType.ZONE -> {
                                    // Dispatches on the mode current when the response arrives.
                                    manageZonePlaces(result!!)
                                }
                                PlaceType.CLOSE -> {
                                    manageClosePlaces(result!!)
                                }
                                PlaceType.GOOGLE -> {
                                    manageGooglePlaces(result!!)
                                }
                            }

                        } else {
                            // Undoes the page advance and stops pagination until a RELOAD or
                            // onRefresh clears isReachedData. A failed RELOAD therefore leaves
                            // page at 0.
                            countError = 0
                            page -= 1
                            setReachedData(true)
                            parentFragment.errorContainer.visibility = View.VISIBLE
                        }
                    }
                })
        }
    }

    /**
     * Handles a ZONE response from the data_placetockall list. A non-empty batch is appended
     * through updateData, and fewer than 10 items, say 7, marks the last page. An empty batch with
     * no zone shows the error view. With no category, an empty batch stops paging if rows already
     * exist and shows the error view if none do. An empty batch under a category while a zone
     * exists changes nothing.
     */
    private fun manageZonePlaces(result: JsonObject) {
        val places = JSONManager.places(result, "data_placetockall", "whisperlist")

        if (places!!.size > 0) {
            parentFragment.errorContainer.visibility = View.GONE

            if (places.size < 10) setReachedData(true)
            updateData(places, companyIdentifier = this.companyIdentifier)
        } else if (DataLocation.instance.zone == null && DataLocation.instance.fakezone == null) {
            setReachedData(true)
            // Page 0 means that any later PAGINATE asks for page 1.
            page = 0
            placeType = PlaceType.ZONE

            parentFragment.errorContainer.visibility = View.VISIBLE

        } else if (companyCategoryIdentifier == "" && placeList.size > 0) {
            page = 0
            setReachedData(true)
        } else if (companyCategoryIdentifier == "" && placeList.size <= 0 && places!!.size <= 0) {
            page = 0
            placeType = PlaceType.ZONE

            parentFragment.errorContainer.visibility = View.VISIBLE
        }
    }

    /**
     * A response without data_placetockall_close under ws_response.whisperlist triggers another
     * RELOAD. Results are appended as in ZONE. With no results and no category, it switches to
     * GOOGLE and paginates from page 0, so the request goes out as page 1 with the current token.
     * With no results under a category, it stops and shows the error view.
     */
    private fun manageClosePlaces(result: JsonObject) {
        if (result.getAsJsonObject("ws_response").getAsJsonObject("whisperlist")
                .has("data_placetockall_close")
        ) {
            val places = JSONManager.places(result, "data_placetockall_close", "whisperlist")

            if (places!!.size > 0) {
                parentFragment.errorContainer.visibility = View.GONE

                if (places.size < 10) setReachedData(true)
                updateData(places, companyIdentifier = this.companyIdentifier)

            } else if (companyCategoryIdentifier == "") {
                page = 0
                placeType = PlaceType.GOOGLE
                isReachedData = false

                fetchData(
                    FetchType.PAGINATE,
                    companyCategoryIdentifier,
                    this.companyIdentifier
                )
            } else {
                setReachedData(true)
                page = 0
                placeType = PlaceType.CLOSE

                parentFragment.errorContainer.visibility = View.VISIBLE
            }

        } else {
            this.fetchData(FetchType.RELOAD, companyCategoryIdentifier, this.companyIdentifier)
        }
    }

    /**
     * The token is stored before updateData. Once it differs from "0", updateData appends GOOGLE
     * rows after any CLOSE rows instead of clearing them. No token means the last page, stored as
     * "". A response without data_place_google triggers another RELOAD.
     */
    private fun manageGooglePlaces(result: JsonObject) {
        if (result.getAsJsonObject("ws_response").getAsJsonObject("whisperlist")
                .has("data_place_google")
        ) {
            val places = JSONManager.places(result, "data_place_google", "whisperlist")!!

            // Looks for the key text anywhere in the serialized response, not only in the
            // whisperlist object.
            if (result.toString().contains("next_page_token")) {
                nextPageToken = JSONManager.nextPageToken(result, "whisperlist")!!
            } else {
                setReachedData(true)
                nextPageToken = ""
            }
            if (places.size > 0) {
                parentFragment.errorContainer.visibility = View.GONE

                if (places.size < 10) setReachedData(true)
                updateData(places, companyIdentifier = this.companyIdentifier)
            } else if (places.size <= 0 && placeList.size <= 0) {
                page = 0
                placeType = PlaceType.GOOGLE

                parentFragment.errorContainer.visibility = View.VISIBLE
            } else {
                nextPageToken = "0"
                setReachedData(true)
            }
        } else {
            fetchData(FetchType.RELOAD, companyCategoryIdentifier, this.companyIdentifier)
        }
    }

    /**
     * ZONE parameters. company_id comes from the companyIdentifier field rather than a parameter.
     * place_category_id is sent, encoded with toBase64, only for a non-empty category.
     */
    private fun tockallPlaceParameters(
        latitude: String,
        longitude: String,
        categoryId: String
    ): HashMap<String, List<String>> {
        val parameters = HashMap<String, List<String>>()
        parameters["vrs"] = listOf("2")
        parameters["user_latitude"] = listOf(latitude)
        parameters["user_longitude"] = listOf(longitude)
        parameters["company_id"] = listOf(companyIdentifier)
        parameters["data_placetockall"] = listOf("1")
        parameters["place_page"] = listOf(page.toString())
        parameters["type_pagination"] = listOf("2")
        if (categoryId != "") {
            parameters["place_category_id"] = listOf(categoryId.toBase64)
        } else {
            parameters.remove("place_category_id")
        }

        return parameters
    }

    /**
     * Same as the ZONE set, except that company_id is fixed at "0" and the flag key is
     * data_placetockall_close. place_category_id ends up present only for a non-empty category,
     * because the blank case removes it again.
     */
    private fun tockallClosePlaceParameters(
        latitude: String,
        longitude: String,
        categoryId: String
    ): HashMap<String, List<String>> {
        val parameters = HashMap<String, List<String>>()
        parameters["vrs"] = listOf("2")
        parameters["user_latitude"] = listOf(latitude)
        parameters["user_longitude"] = listOf(longitude)
        parameters["company_id"] = listOf("0")
        parameters["data_placetockall_close"] = listOf("1")
        parameters["place_category_id"] = listOf(categoryId.toBase64)
        parameters["place_page"] = listOf(page.toString())
        parameters["type_pagination"] = listOf("2")
        if (categoryId != "") {
            parameters["place_category_id"] = listOf(categoryId.toBase64)
        } else {
            parameters.remove("place_category_id")
        }

        return parameters
    }

    /**
     * GOOGLE parameters carry no page number and no category. Paging follows nextPageToken alone,
     * which is "0" on the first request.
     */
    private fun googlePlaceParameters(
        latitude: String,
        longitude: String
    ): HashMap<String, List<String>> {
        val parameters = HashMap<String, List<String>>()
        parameters["vrs"] = listOf("2")
        parameters["user_latitude"] = listOf(latitude)
        parameters["user_longitude"] = listOf(longitude)
        parameters["data_place_google"] = listOf("1")
        parameters["next_page_token"] = listOf(nextPageToken)

        return parameters
    }

    /**
     * Acts only when place_type is null, and picks the target in this order. Subsidiary company id
     * "1" opens DetailSimpleMdActivity. Type id "3" opens MainProfileActivity as profileType 1.
     * Type id "4" opens place_chatbot with ACTION_VIEW. Anything else opens MainProfileActivity as
     * profileType 5 with subsidiary data.
     */
    private fun onPlaceClicked(place: Place) {
        if (place.place_type == null) {

            val intent: Intent
            if (place.companysubsidiary.companysubsidiary_company_id == "1") {
                intent =
                    Intent(parentFragment.activity, DetailSimpleMdActivity::class.java)

                intent.putExtra("Section", "2")
                intent.putExtra("place_image_360_url", place.place_image_360_url ?: "")

                intent.putExtra(
                    "companysubsidiary_id",
                    place.companysubsidiary.companysubsidiary_id
                )
                intent.putExtra(
                    "coid",
                    place.companysubsidiary.companysubsidiary_company_id
                )
                intent.putExtra("bid", place.companysubsidiary.companysubsidiary_id)
                intent.putExtra("lid", place.place_id)
                intent.putExtra("lname", place.place_name_id)
                intent.putExtra("Pname", place.place_area_name)
                intent.putExtra("place_category_name", place.place_category_name)
                intent.putExtra("fid_l", "-1")
                intent.putExtra("ltype", place.place_type_id)
                intent.putExtra(
                    "buid",
                    place.companysubsidiary.companysubsidiary_parent_id
                )
                intent.putExtra("isbrancheoffice", true)
                intent.putExtra(
                    "nameBranche",
                    place.companysubsidiary.companysubsidiary_name
                )
                intent.putExtra("typeBranche", "2")
                intent.putExtra(
                    "photoBranche",
                    place.companysubsidiary.companysubsidiary_image_url
                )

                intent.putExtra(
                    "coverBranche",
                    place.companysubsidiary.companysubsidiary_image_cover_url
                )
                // The address extra carries the big company's short name when one exists, and the
                // subsidiary address otherwise.
                if (place.bigcompany != null) {
                    intent.putExtra(
                        "addressBranche",
                        place.bigcompany.bigcompany_name_short
                    )
                } else {
                    intent.putExtra(
                        "addressBranche",
                        place.companysubsidiary.companysubsidiary_address
                    )
                }

                intent.putExtra("lat", place.companysubsidiary.companysubsidiary_latitude)
                intent.putExtra("lon", place.companysubsidiary.companysubsidiary_longitude)
            } else if (place.place_type_id == "3") {
                intent = Intent(parentFragment.activity, MainProfileActivity::class.java)
                intent.putExtra("profileType", 1)
                intent.putExtra("bigCompanyId", place.bigcompany.bigcompany_id)
                // idProfileUser is added only when the place's user differs from the company's
                // user.
                if (place.user.user_id != place.company.company_user_id) {
                    intent.putExtra("idProfileUser", place.user.user_id)
                }
                intent.putExtra("idProfileCompany", place.company.company_id)
                intent.putExtra("companyTabs", place.company.company_tabs)
                intent.putExtra("companyLevel", place.company.company_level)
                intent.putExtra("placeId", place.place_id)
                intent.putExtra("bigCompanyId", place.bigcompany.bigcompany_id)
            } else if(place.place_type_id=="4"){
                // The system picks the handling activity from the URI parsed out of place_chatbot.
                intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(place.place_chatbot)
                )

            }else {
                intent =
                    Intent(parentFragment.activity, MainProfileActivity::class.java)

                intent.putExtra("bigCompanyLevel", place.bigcompany.bigcompany_level)
                intent.putExtra("profileType", 5)
                intent.putExtra("idProfileCompany", place.companysubsidiary.companysubsidiary_id)
                intent.putExtra("companyId", place.company.company_id)
                intent.putExtra("bigCompanyId", place.bigcompany.bigcompany_id)
                intent.putExtra("idPlace", place.place_id)
                intent.putExtra("bigCompanyLevel", place.bigcompany.bigcompany_level)
                intent.putExtra(
                    "companySubsidiaryTabs",
                    place.companysubsidiary.companysubsidiary_tabs
                )
                intent.putExtra("placeImage360", place.place_image_360_url ?: "")
                intent.putExtra("isCompanySubsidiary", true)
                intent.putExtra(
                    "latitud",
                    place.companysubsidiary.companysubsidiary_latitude
                )
                intent.putExtra(
                    "longitud",
                    place.companysubsidiary.companysubsidiary_longitude
                )
            }

            // Added to every intent, including the ACTION_VIEW one.
            intent.putExtra("fromMainActivity", parentFragment.activity is MainActivity)

            parentFragment.activity?.startActivity(intent)
        }

    }

    // Adapter

    override fun getItemViewType(position: Int) = RecyclerItemType.ITEM.ordinal

    /**
     * Every row uses the same layout and the same holder type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView =
            LayoutInflater.from(parent.context).inflate(
                R.layout.stock_simple_place_layout,
                parent,
                false
            )

        return PlaceViewHolder(rootView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Nothing to bind while a RELOAD has left the list empty.
        if (placeList.isEmpty()) return

        if (holder is PlaceViewHolder) {
            // Hiding the loader here is what tells the fetchData watchdog that data arrived.
            parentFragment.loaderPage.visibility = View.GONE
            val place = placeList[position]
            holder.bindPlaceWith(place, position)
        }
    }

    override fun getItemCount(): Int {
        return placeList.size
    }

    // Implement SwipeRefreshLayout.OnRefreshListener
    override fun onRefresh() {
        // Shows the loader so the watchdog of the coming fetch can retry. Then it resets the mode
        // from DataLocation, with CLOSE restarting at page 1.
        parentFragment.loaderPage.visibility = View.VISIBLE
        if (DataLocation.instance.zone == null
            && DataLocation.instance.fakezone == null) {
            placeType = PlaceType.CLOSE
            page = 1
        } else {
            placeType = PlaceType.ZONE
        }
        isReachedData = false
        isLoading = false
        // Posted through the handler, so it runs on a later turn of its looper, after the fetch
        // below has started.
        handler.post {
            swipeRefresh?.isRefreshing = true
        }

        // Called with the companyIdentifier from before the reassignment below.
        parentFragment.fetchCategoryDataWith(companyIdentifier)
        if (userFrom == "places_home") {
            // For places_home, the company comes from the zone only, ignoring any fake zone, or is
            // "0" when there is none. "0" is the value the RELOAD mode choice tests for.
            companyIdentifier =
                if (DataLocation.instance.zone != null) DataLocation.instance.zone!!.company_id else "0"
            if (DataLocation.instance.mLastLocation != null || DataLocation.instance.zone != null
                || DataLocation.instance.fakezone != null)
                fetchData(FetchType.RELOAD, companyCategoryIdentifier, companyIdentifier)
        } else {
            // Other callers keep their companyIdentifier and go through refresh.
            this.refresh()
        }
    }

    // ViewHolder
    inner class PlaceViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        /**
         * Fills one row. If it is the last row and more data may exist, it also requests the next
         * page. Visibility and text are set on every bind because holders are reused for other
         * places.
         */
        fun bindPlaceWith(place: Place, position: Int) {
            this.itemView.setOnClickListener(this)
            // Type "4" rows hide both overlays. Every other row shows them again, since the holder
            // may last have shown a type "4" row.
            if(place.place_type_id=="4"){
                itemView.findViewById<View>(R.id.gradientView).visibility = View.GONE
                itemView.findViewById<View>(R.id.opaqueView).visibility = View.GONE
            }else{
                itemView.findViewById<View>(R.id.gradientView).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.opaqueView).visibility = View.VISIBLE
            }

            // Without place_companysubsidiary_id the profile image is the subsidiary image. With
            // it, the cover image is shown there too.
            val imageURL = if (place.place_companysubsidiary_id == null) {
                place.companysubsidiary?.companysubsidiary_image_url
            } else {
                place.companysubsidiary?.companysubsidiary_image_cover_url
            }

            val APIURL: String = imageURL!!.toString()
            Ion.with(MyApplication.appContext).load(APIURL)
                .intoImageView(itemView.findViewById(R.id.profileImageView))

            val cover = place.companysubsidiary!!.companysubsidiary_image_cover_url


            val APICover: String = cover!!.toString()
            Ion.with(MyApplication.appContext).load(APICover).withBitmap()
                .smartSize(false)
                .intoImageView(itemView.findViewById(R.id.coverBrandImageView))

            itemView.findViewById<SoinMediumTextView>(R.id.titleTextView).text =
                place.companysubsidiary!!.companysubsidiary_name

            itemView.findViewById<SoinMediumTextView>(R.id.subTitleTextView).text =
                place.place_category_name

            if (place.company != null) {
                // company_color gets a "#" prefix for Color.parseColor, so "1E88E5" becomes
                // "#1E88E5". The filter multiplies the profile image background.
                if (place.company!!.company_color != null && place.company!!.company_color != "") {
                    itemView.findViewById<RoundedImageView>(R.id.profileImageView).background.setColorFilter(
                        Color.parseColor(
                            "#" + place.company!!.company_color
                        ), PorterDuff.Mode.MULTIPLY
                    )
                }
            }


            if (place.bigcompany != null) {
                // On the places_home list, a place belonging to the current zone's big company
                // shows its place_name_id, and other places show their big company's short name.
                // Other lists always show place_name_id.
                if (userFrom == "places_home") {
                    if (DataLocation.instance.zone != null && DataLocation.instance.zone!!.company_id == place.bigcompany!!.bigcompany_id) {
                        itemView.findViewById<SoinMediumTextView>(R.id.infoTextView).text =
                            place.place_name_id
                    } else {
                        itemView.findViewById<SoinMediumTextView>(R.id.infoTextView).text =
                            place.bigcompany!!.bigcompany_name_short
                    }
                } else {
                    itemView.findViewById<SoinMediumTextView>(R.id.infoTextView).text =
                        place.place_name_id
                }
            } else {
                // Places without a big company show no info text unless their type id is "4".
                itemView.findViewById<SoinMediumTextView>(R.id.infoTextView).text = ""
                if(place.place_type_id=="4"){
                    itemView.findViewById<SoinMediumTextView>(R.id.infoTextView).text =
                        place.place_name_id
                }
            }

            // Example: with 10 rows, binding position 9 asks for more unless isReachedData is set.
            // Clearing isLoading lets the reply through. CLOSE with no category moves on to
            // GOOGLE. CLOSE with a category requests nothing here.
            if (position == itemCount - 1 && !isReachedData()) {
                setLoading(false)

                if (getPlaceType() == PlaceType.CLOSE && getCompanyCategoryIdentifier() == "") {
                    setPlaceType(PlaceType.GOOGLE)
                    fetchData(
                        FetchType.PAGINATE,
                        getCompanyCategoryIdentifier(),
                        companyIdentifier
                    )
                } else if (getPlaceType() == PlaceType.ZONE || getPlaceType() == PlaceType.GOOGLE) {
                    fetchData(
                        FetchType.PAGINATE,
                        getCompanyCategoryIdentifier(),
                        companyIdentifier
                    )
                }
            }
        }

        override fun onClick(v: View?) {
            if(placeList.isNotEmpty()){
                // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder has no current
                // position, so such clicks are ignored.
                if (adapterPosition >= 0) {
                    val place = placeList[adapterPosition]
                    onPlaceClicked(place)
                }
            }
        }
    }
}
