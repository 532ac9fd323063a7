/*
 * Fetches places near the device's last known location from a remote service and shows them in a
 * list that can be refreshed by swiping. Tapping a row opens a message screen preset to that
 * place's coordinates. A swipe or a call to load shows the spinner, then loadInfo builds the form
 * fields and posts them with Ion, and the callback replaces the list and redraws it. Spinner
 * changes go through a Handler bound to the constructing thread. Row distances read the same
 * shared last location that loadInfo checks.
 */
package com.renriza.kotlin.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.customviews.OpenRegularTextView
import com.renriza.customviews.SoinRomanTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.fragment.chat.SendMessageWithMediaFragment
import com.renriza.kotlin.singletons.ChatDataInstance
import com.renriza.model.Place
import com.renriza.singletons.DataLocation
import com.renriza.singletons.DataUser
import java.util.Arrays
import java.util.Locale

/**
 * Acts as both the list adapter and the swipe listener, so the object that binds the rows also
 * answers refresh gestures.
 */
class ChatUbicationAdapter(private val act: Activity, private val user_id: String, private val position_message: Int, private val tock_id: String) : RecyclerView.Adapter<ChatUbicationAdapter.ViewHolder>(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned only inside loadInfo after a location is found, so it holds the fields of the
     * latest request.
     */
    private lateinit var parameters: HashMap<String, List<String>>
    /**
     * Assigned from outside; while it is null, every spinner update is skipped.
     */
    var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Starts empty, so the list shows zero rows until the first response. Each non-empty response
     * replaces it as a whole.
     */
    private var placeList: MutableList<Place>
    /**
     * Sent as place_page with every request; starts at 1.
     */
    private var page: Int = 1
    private val handler: Handler


    init {
        placeList = ArrayList()
        this.handler = Handler()
    }

    fun loadInfo() {
        // This requires a last known location; when mLastLocation is null no request is made and
        // the spinner is cleared.
        val location = DataLocation.getInstance().mLastLocation
        if (location == null) {
            // Posting keeps this spinner change in the same handler queue as the one posted by
            // load, so the show always runs before this hide.
            handler.post {
                if (swipeRefresh != null)
                    swipeRefresh!!.isRefreshing = false
            }
            return
        }
        // Coordinates are sent as decimal strings, e.g. 19.43 becomes "19.43".
        parameters = tockallClosePlaceParameters(location.latitude.toString(), location.longitude.toString())

        // The request body carries DataUser's service parameters together with the location fields
        // built above.
        Ion.with(MyApplication.appContext)
                .load("https://placesapp.example/ws/index.php/service/ws/ws_id/10")
                .setBodyParameters(DataUser.getInstance().paramsServices)
                .setBodyParameters(parameters)
                .asJsonObject()
                .setCallback(object : FutureCallback<JsonObject> {
                    override fun onCompleted(e: Exception?, result: JsonObject?) {
                        if (e == null) {
                            val list = JSONManager.places(result!!, "data_placetockall_close", "whisperlist")
                            // An empty response keeps the current rows on screen instead of
                            // clearing them.
                            if (list!!.size > 0) {
                                placeList = list
                                notifyDataSetChanged()
                            }
                            if (swipeRefresh != null)
                                swipeRefresh!!.isRefreshing = false
                        } else {
                            if (swipeRefresh != null)
                                // The spinner is cleared on failure; a new swipe sends the request
                                // again.
                                swipeRefresh!!.isRefreshing = false
                        }
                    }
                })
    }

    private fun tockallClosePlaceParameters(latitud: String, longitud: String): HashMap<String, List<String>> {
        val parameters = HashMap<String, List<String>>()
        // Each value is wrapped in a one-item list because the body map pairs every field name
        // with a list of values.
        parameters.put("vrs", Arrays.asList("2"))
        parameters.put("user_latitude", Arrays.asList(latitud))
        parameters.put("user_longitude", Arrays.asList(longitud))
        parameters.put("company_id", Arrays.asList("0"))
        parameters.put("data_placetockall_close", Arrays.asList("1"))
        parameters.put("place_page", Arrays.asList(page.toString()))
        parameters.put("type_pagination", Arrays.asList("2"))
        return parameters
    }

    fun sendMessage(model: Place) {
        val fragment = SendMessageWithMediaFragment()
        // The place's coordinates are stored as strings and parsed here; a value that is not a
        // number throws NumberFormatException.
        fragment.coordinatesPosition = LatLng(java.lang.Double.parseDouble(model.place_latitude), java.lang.Double.parseDouble(model.place_longitude))

        // If no chat activity is registered, the safe call skips this and no screen opens.
        ChatDataInstance.optionsChatActivity?.OpenView(fragment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_near_place, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = placeList[position]
        holder.bindFeedModel(item)
    }

    override fun getItemCount(): Int {
        return placeList.size
    }

    fun load() {
        // The spinner is shown before loadInfo runs. Because this change is posted, loadInfo may
        // start first, but its own posted hide still comes after this one.
        handler.post {
            if (swipeRefresh != null)
                swipeRefresh!!.isRefreshing = true
        }
        loadInfo()
    }

    override fun onRefresh() {
        load()
    }


    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        override fun onClick(view: View?) {
            // adapterPosition is read when the tap happens, so it points to the row's current
            // place rather than the place it was first bound to.
            sendMessage(placeList[adapterPosition])

        }

        /**
         * Returns metres from the last known location to the given point; that location must not
         * be null here.
         */
        fun distance(latitud: String, longitud: String): Float {
            val pointA = Location("punto A")
            pointA.latitude = (DataLocation.getInstance().mLastLocation!!.latitude)
            pointA.longitude = (DataLocation.getInstance().mLastLocation!!.longitude)

            val pointB = Location("punto B")
            pointB.latitude = (java.lang.Double.parseDouble(latitud))
            pointB.longitude = (java.lang.Double.parseDouble(longitud))

            return pointA.distanceTo(pointB)
        }

        @SuppressLint("SetTextI18n")
        fun bindFeedModel(model: Place) {
            view.setOnClickListener(this)

            // The plain image URL is used when place_companysubsidiary_id is null, otherwise the
            // cover image URL.
            val mImagen = if (model.place_companysubsidiary_id == null) model.companysubsidiary.companysubsidiary_image_url else model.companysubsidiary.companysubsidiary_image_cover_url

            // Images are loaded from the URL as provided by the server
            val mImagenFinal: String = mImagen
            Ion.with(MyApplication.appContext)
                    .load(mImagenFinal)
                    .intoImageView(view.findViewById<RoundedImageView>(R.id.image))
            view.findViewById<SoinRomanTextView>(R.id.name).text = model.companysubsidiary.companysubsidiary_name
            // The distance is cut at the decimal point, not rounded: 152.78 becomes "152.78", the
            // part before "." is "152", and the text shows "152m".
            view.findViewById<OpenRegularTextView>(R.id.nickname).text = distance(model.place_latitude, model.place_longitude).toString().subSequence(0, distance(model.place_latitude, model.place_longitude).toString().indexOf(".")).toString() + "m"

            try {
                // The first address line for the place is added after the distance, giving text
                // such as "152m - " followed by the address. Any failure is caught, which leaves
                // the distance text as it was.
                val geocoder = Geocoder(MyApplication.appContext, Locale.getDefault())
                val addresses = geocoder.getFromLocation(java.lang.Double.parseDouble(model.place_latitude), java.lang.Double.parseDouble(model.place_longitude), 1)
                val text = view.findViewById<OpenRegularTextView>(R.id.nickname).text as String + " - " + addresses[0].getAddressLine(0)
                view.findViewById<OpenRegularTextView>(R.id.nickname).text = text
            } catch (e: Throwable) {
                e.stackTrace
            }

        }
    }
}
