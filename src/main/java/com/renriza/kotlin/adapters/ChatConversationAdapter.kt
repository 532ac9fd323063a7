/*
 * Shows a paged one-to-one chat in a RecyclerView, backed by the mutable list data. loadInfo
 * fetches a page from the web service, using message_id as the cursor. A cursor of "0" replaces
 * the list and any other value appends to it. bindFeedModel draws each row by content type (text,
 * image, video, location) and aligns it by sender. When the last row binds, it stores that row's
 * message_id and requests the next page, with the wait flag keeping only one request in flight.
 * addMessage builds a service-shaped JSON for a just-sent message, parses it with JSONManager and
 * inserts the result at index 0. The send flag tells the next media bind to treat its message as
 * that local one.
 */
package com.renriza.kotlin.adapters

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.support.v4.widget.Space
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.gson.JsonParser
import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.TockActivity
import com.renriza.customviews.OpenRegularTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.chat.ChatViewMediaActivity
import com.renriza.kotlin.model.Message
import com.renriza.singletons.DataUser

import java.io.BufferedInputStream
import java.io.File
import java.net.URL

// Adaptador de la conversación del chat
class ChatConversationAdapter(val User_id: String, val Picture_url: String) : RecyclerView.Adapter<ChatConversationAdapter.ViewHolder>(), SwipeRefreshLayout.OnRefreshListener {

    // set by the first page of messages; a message sent before it comes is shown without the picture
    var imageProfileMe : String = ""
    /**
     * Attached from outside; every use is a null-safe call, so the adapter also works with no
     * refresh view attached. loadInfo and addMessage stop its spinner and newMessages starts it.
     */
    var swipeRefresh : SwipeRefreshLayout? = null
    /**
     * True while a page request is in flight; bindFeedModel checks it before asking for the next
     * page, so rebinding the last row does not start duplicate requests. Both the error and
     * success branches of the loadInfo callback clear it.
     */
    var wait = false
    /**
     * Pagination cursor sent to the service; "0" asks for the first page and makes the callback
     * clear data before adding. It is also compared against each response's snapshot to drop stale
     * pages.
     */
    var message_id = "0"
    /**
     * Read by the image, video and location branches of bindFeedModel and reset to false by each
     * of them, so it affects only one media bind; text rows leave it untouched.
     */
    var send = false
    /**
     * Backing list for getItemCount and onBindViewHolder; every change here is followed by
     * notifyDataSetChanged.
     */
    val data : MutableList<Message> = ArrayList()
    /**
     * Bound to the Looper of the thread that builds the adapter; addMessage and newMessages post
     * their list and spinner work through it.
     */
    private val handler: Handler = Handler()

    /**
     * One recycled message row: binds its views, handles its clicks and acts as the map callback
     * for location rows, keeping the map state per holder.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, OnMapReadyCallback {

        // Nullable because findViewById returns null when the layout has no such view;
        // initializeMapView checks it before touching the map.
        private var mapView: MapView? = itemView.findViewById(R.id.map_view)
        private var gMap: GoogleMap? = null
        // Coordinates read by onMapReady; bindFeedModel writes them for location rows before
        // calling initializeMapView, and they keep their last values (0.0 at first) for other
        // rows.
        private var lat: Double = 0.0
        private var lon: Double = 0.0
        // Keeps the MapView's onCreate/onResume to the first location bind of this holder; later
        // binds of a recycled holder only request the map again.
        private var mapCreated = false

        // Every call ends in getMapAsync, so onMapReady runs again and recenters on the lat/lon
        // just set, even when the map was created earlier.
        private fun initializeMapView() {
            if (mapView != null) {
                if (!mapCreated) {
                    mapView?.onCreate(null)
                    mapView?.onResume()
                    mapCreated = true
                }
                mapView?.getMapAsync(this)
            }
        }

        // Styles the map from a raw resource and turns off all gestures so it acts as a still
        // preview. It then centers the camera on the holder's current lat/lon at zoom 16.
        override fun onMapReady(googleMap: GoogleMap) {
            MapsInitializer.initialize(MyApplication.appContext)
            gMap = googleMap
            gMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(MyApplication.appContext, 2131689472))
            gMap?.uiSettings?.isAllGesturesEnabled = false
            GoogleMapOptions().liteMode(true)
            val location = LatLng(lat, lon)
            gMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f))
        }

        // Repaints a recycled row for one message: it resets listeners and images, picks the tock
        // block and media views, styles by sender, decides the date header and may trigger the
        // next page. position must be the message's index in data, because the code reads
        // data[position - 1], data[position + 1] and data[0].
        @SuppressLint("RtlHardcoded")
        fun bindFeedModel(feed: Message, position : Int) {

            // Registrar los listeners y restablecer las imágenes del elemento
            itemView.setOnClickListener(this)
            itemView.findViewById<RelativeLayout>(R.id.content_media).setOnClickListener(this)
            itemView.findViewById<View>(R.id.view).setOnClickListener(this)
            // Both images get the same placeholder first, so a recycled row does not show the
            // previous message's picture or badge while the new one loads.
            itemView.findViewById<AppCompatImageView>(R.id.image_content).setImageResource(2131231627)
            itemView.findViewById<AppCompatImageView>(R.id.image_type).setImageResource(2131231627)
            // Only a content of exactly one space hides the text; an empty string still leaves the
            // text view visible.
            itemView.findViewById<OpenRegularTextView>(R.id.message).visibility = if(feed.messageContent == " ") View.GONE else View.VISIBLE
            itemView.findViewById<OpenRegularTextView>(R.id.message).text = feed.messageContent
            // Requests the map for every row, not only location rows, so onMapReady can also fire
            // for other rows using this holder's last coordinates.
            itemView.findViewById<MapView>(R.id.map_view).getMapAsync(this)
            itemView.findViewById<OpenRegularTextView>(R.id.tock).setOnClickListener(this)

            // Mostrar el bloque del tock solo cuando cambia respecto al mensaje anterior
            if(feed.message_tock_id != "0") {
                // Example with tock ids "5", "5", "7" at positions 0 to 2: position 0 shows the
                // block, position 1 hides it (same as the previous row), and position 2 shows it
                // again.
                if (position > 0) {
                    if (feed.message_tock_id != data[position - 1].message_tock_id) {
                        itemView.findViewById<LinearLayout>(R.id.content_tock).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.content_tock).visibility = View.GONE
                    }
                } else {
                    itemView.findViewById<LinearLayout>(R.id.content_tock).visibility = View.VISIBLE
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.content_tock).visibility = View.GONE
            }

            // Any type id other than "1" to "4" falls through, leaving the media views as the
            // previous bind of this holder left them.
            when (feed.message_content_type_id) {
                // Texto
                "1" -> {
                    itemView.findViewById<RelativeLayout>(R.id.content_media).visibility = View.GONE
                }
                // Imagen
                "2" -> {
                    itemView.findViewById<RelativeLayout>(R.id.content_media).visibility = View.VISIBLE
                    itemView.findViewById<MapView>(R.id.map_view).visibility = View.GONE
                    itemView.findViewById<View>(R.id.view).visibility = View.GONE
                    itemView.findViewById<AppCompatImageView>(R.id.marker_zone).visibility = View.GONE
                    itemView.findViewById<View>(R.id.image_background).visibility = View.GONE
                    itemView.findViewById<RoundedImageView>(R.id.image_marker).visibility = View.GONE
                    // Received images load asynchronously through Ion with a progress bar. A
                    // just-sent image is opened with a plain URL connection and decoded inside
                    // this bind call before it returns.
                    if (!send) {
                        Ion.with(MyApplication.appContext)
                                .load(feed.messageUrlContent)
                                .progress{ downloaded, total ->
                                    val percent = ((downloaded * 100) / total).toInt()
                                    itemView.findViewById<ProgressBar>(R.id.progress).progress = percent
                                }
                                .asBitmap()
                                .setCallback { e, result ->
                                    if(e == null) {
                                        itemView.findViewById<AppCompatImageView>(R.id.image_content).setImageBitmap(result)
                                        // ".gif" anywhere in the URL, not just at the end,
                                        // switches the type badge to the animated-image icon.
                                        if (feed.messageUrlContent.contains(".gif"))
                                            itemView.findViewById<AppCompatImageView>(R.id.image_type).setImageResource(2131231165)
                                    }
                                }
                    } else {
                        // Any failure while connecting or decoding is printed and the placeholder
                        // stays in place.
                        try {
                            val conn = URL(feed.messageUrlContent).openConnection()
                            conn.connect()
                            val input = conn.getInputStream()
                            val bitmap = BitmapFactory.decodeStream(BufferedInputStream(input, 8192))
                            itemView.findViewById<AppCompatImageView>(R.id.image_content).setImageBitmap(bitmap)
                            if (feed.messageUrlContent.contains(".gif"))
                                itemView.findViewById<AppCompatImageView>(R.id.image_type).setImageResource(2131231165)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Consumes the flag so only this one image bind takes the direct-connection
                    // path.
                    send = false
                }
                // Video
                "3" -> {
                    itemView.findViewById<RelativeLayout>(R.id.content_media).visibility = View.VISIBLE
                    itemView.findViewById<MapView>(R.id.map_view).visibility = View.GONE
                    itemView.findViewById<View>(R.id.view).visibility = View.GONE
                    itemView.findViewById<AppCompatImageView>(R.id.marker_zone).visibility = View.GONE
                    itemView.findViewById<View>(R.id.image_background).visibility = View.GONE
                    itemView.findViewById<RoundedImageView>(R.id.image_marker).visibility = View.GONE
                    var type: String
                    var pathTmp: String
                    // Received videos are cached under the external cache dir by file name. For a
                    // URL ending in "v/clip.mp4", lastIndexOf("/") keeps "/clip.mp4", and File
                    // joins it under the cache dir.
                    if (!send) {
                        type = feed.messageUrlContent
                        val lastSlashIndex = type.lastIndexOf("/")
                        val finString = type.length
                        type = type.substring(lastSlashIndex, finString)
                        pathTmp = File(MyApplication.appContext.externalCacheDir, type).path
                    } else {
                        // A just-sent video's messageUrlContent is taken as a local path, used
                        // both as the file to read and as the string tested for ".mp4".
                        pathTmp = feed.messageUrlContent
                        type = pathTmp
                    }

                    // Only names containing ".mp4" get a thumbnail; any other video keeps the
                    // placeholder image.
                    if(type.contains(".mp4")) {
                        val f = File(pathTmp)
                        // A cached file skips the download. Otherwise Ion writes the body to
                        // pathTmp and the thumbnail is built from that file once the write
                        // succeeds.
                        if(!f.exists()) {
                            Ion.with(MyApplication.appContext)
                                    .load(feed.messageUrlContent)
                                    .progress{ downloaded, total ->
                                            val percent = ((downloaded * 100) / total).toInt()
                                            itemView.findViewById<ProgressBar>(R.id.progress).progress = percent
                                    }
                                    .write(File(pathTmp))
                                    .setCallback { e, _ ->
                                        if(e == null) {
                                            // Builds a MINI_KIND thumbnail from the local file,
                                            // hides the progress bar and sets the video badge.
                                            val bitmapThumbnail = ThumbnailUtils.createVideoThumbnail(pathTmp, MediaStore.Video.Thumbnails.MINI_KIND)
                                            itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                                            itemView.findViewById<AppCompatImageView>(R.id.image_content).setImageBitmap(bitmapThumbnail)
                                            itemView.findViewById<AppCompatImageView>(R.id.image_type).setImageResource(2131231239)
                                        }
                                    }
                        } else {
                            val bitmapThumbnail = ThumbnailUtils.createVideoThumbnail(pathTmp, MediaStore.Video.Thumbnails.MINI_KIND)
                            itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                            itemView.findViewById<AppCompatImageView>(R.id.image_content).setImageBitmap(bitmapThumbnail)
                            itemView.findViewById<AppCompatImageView>(R.id.image_type).setImageResource(2131231239)
                        }
                    }
                    send = false
                }
                // Geolocalización
                "4" -> {
                    itemView.findViewById<RelativeLayout>(R.id.content_media).visibility = View.VISIBLE
                    itemView.findViewById<MapView>(R.id.map_view).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.view).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    itemView.findViewById<AppCompatImageView>(R.id.marker_zone).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.image_background).visibility = View.VISIBLE
                    itemView.findViewById<RoundedImageView>(R.id.image_marker).visibility = View.VISIBLE
                    if(!send) {
                        lat = data[position].message_latitude.toDouble()
                        lon = data[position].message_longitude.toDouble()
                    } else {
                        lat = data[0].message_latitude.toDouble()
                        lon = data[0].message_longitude.toDouble()
                    }
                    // Must follow the lat/lon assignment, since the map callback it triggers reads
                    // those fields.
                    initializeMapView()
                    send = false
                }
            }

            // The current user's messages go right with their own bubble background, no avatar,
            // and their own picture (imageProfileMe) as the map marker. The other user's messages
            // go left, with Picture_url used for both the avatar and the marker.
            if (feed.message_creator_id.equals(DataUser.getInstance().userId)){
                itemView.findViewById<LinearLayout>(R.id.content_message).setBackgroundResource(2131231476)
                itemView.findViewById<RoundedImageView>(R.id.image).visibility = View.GONE
                itemView.findViewById<Space>(R.id.my_space).visibility = View.VISIBLE
                itemView.findViewById<Space>(R.id.other_space).visibility = View.GONE
                Ion.with(MyApplication.appContext)
                        .load(imageProfileMe)
                        .withBitmap()
                        .smartSize(true)
                        .intoImageView(itemView.findViewById<RoundedImageView>(R.id.image_marker))
                itemView.findViewById<LinearLayout>(R.id.content).gravity = Gravity.RIGHT
                itemView.findViewById<LinearLayout>(R.id.content_message).gravity = Gravity.RIGHT
                itemView.findViewById<OpenRegularTextView>(R.id.message).gravity = Gravity.RIGHT
                // The tock label text differs by side; the other side sets its own string.
                itemView.findViewById<OpenRegularTextView>(R.id.tock).text = MyApplication.appContext.getString(2131755513)
            } else {
                itemView.findViewById<LinearLayout>(R.id.content_message).setBackgroundResource(2131231479)
                itemView.findViewById<RoundedImageView>(R.id.image).visibility = View.VISIBLE
                itemView.findViewById<Space>(R.id.my_space).visibility = View.GONE
                itemView.findViewById<Space>(R.id.other_space).visibility = View.VISIBLE
                Ion.with(MyApplication.appContext)
                        .load(Picture_url)
                        .withBitmap()
                        .smartSize(true)
                        .intoImageView(itemView.findViewById<RoundedImageView>(R.id.image_marker))
                Ion.with(MyApplication.appContext)
                        .load(Picture_url)
                        .withBitmap()
                        .intoImageView(itemView.findViewById<RoundedImageView>(R.id.image))
                itemView.findViewById<LinearLayout>(R.id.content).gravity = Gravity.LEFT
                itemView.findViewById<LinearLayout>(R.id.content_message).gravity = Gravity.LEFT
                itemView.findViewById<OpenRegularTextView>(R.id.message).gravity = Gravity.LEFT
                itemView.findViewById<OpenRegularTextView>(R.id.tock).text = MyApplication.appContext.getString(2131755514)
            }
            // Shows the date view and writes the text into the view it is given, which every call
            // here passes as that same date view.
            val showDate : (String, TextView) -> Unit = { text: String, textView: TextView ->
                itemView.findViewById<TextView>(R.id.date).visibility = View.VISIBLE
                textView.text = text
            }
            // The date is hidden first and then shown only when the next row's date differs, or on
            // the last row. For dates A, A, B at positions 0 to 2, position 0 stays hidden while
            // positions 1 and 2 show their date, so each run of equal dates is labelled once at
            // its last row.
            itemView.findViewById<TextView>(R.id.date).visibility = View.GONE
            if (position < data.size - 1) {
                if (data[position + 1].date != feed.date) {
                    showDate(feed.date, itemView.findViewById(R.id.date))
                }
            } else {
                showDate(feed.date, itemView.findViewById(R.id.date))
            }
            // Binding the last row stores its message_id as the cursor and fetches the next page,
            // which loadInfo appends after the current rows. wait stops a rebind from starting a
            // second request.
            if (position == itemCount - 1) {
                if (!wait) {
                    message_id = feed.message_id
                    loadInfo()
                }
            }
        }

        // Dispatches by clicked view id and reads the row's message through adapterPosition.
        // Clicks on the row itself match no branch and do nothing here.
        override fun onClick(v: View?) {
            when (v?.id){
                // Enviar datos de un mensaje Tock
                R.id.tock -> {
                    // Passes only the tock id; TockActivity loads the rest.
                    val intent = Intent(v!!.context, TockActivity::class.java)
                    intent.putExtra("tock_id", data[adapterPosition].message_tock_id)
                    v.context?.startActivity(intent)
                }
                // Abrir la ubicación en Google Maps
                R.id.view -> {
                    // The map overlay opens the maps app only for location messages; for other
                    // types the click is ignored.
                    if(data[adapterPosition].message_content_type_id == "4") {
                        // For latitude 40.4 and longitude -3.7 this gives
                        // "geo:40.4,-3.7?q=40.4,-3.7"; the q query asks the maps app to mark the
                        // point as well as center on it.
                        val uri = "geo:" + data[adapterPosition].message_latitude + "," + data[adapterPosition].message_longitude + "?q=" + data[adapterPosition].message_latitude + "," + data[adapterPosition].message_longitude
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        // Limits the intent to the Google Maps app instead of letting the system
                        // offer a chooser.
                        intent.setPackage("com.google.android.apps.maps")
                        v!!.context?.startActivity(intent)
                    }
                }
                // Enviar datos a la visualización de imagen / video
                R.id.content_media -> {
                    // Location rows are excluded, so only image, video and text rows open the
                    // media viewer with the message's URL.
                    if(data[adapterPosition].message_content_type_id != "4") {
                        val intent = Intent(v!!.context, ChatViewMediaActivity::class.java)
                        intent.putExtra("url", data[adapterPosition].messageUrlContent)
                        v.context?.startActivity(intent)
                    }
                }
            }
            adapterPosition
        }
    }

    // Rellenar el listado de mensajes
    fun loadInfo() {
        // Clears this conversation's notification, whose id is "30" followed by User_id; User_id
        // "42" gives 3042. User_id must be digits that still fit in an Int after the prefix, or
        // toInt throws.
        val nm: NotificationManager = MyApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel("30$User_id".toInt())
        // Set before the request, so bindFeedModel stops asking for pages until the callback
        // clears it.
        wait = true
        // Snapshot of the cursor. If message_id changes before the response arrives, for example
        // when a refresh resets it to "0", the callback drops this response so an old page is not
        // added to the new list.
        val requestId = message_id
        // The request carries the user id, session token, cursor and the other user's id. The
        // response is read for both the message page and data_profile_me.
        val _url = "https://chat-service.example/ws/index.php/service/ws/ws_id/98/uid/" + DataUser.getInstance().userId + "/token/" + DataUser.getInstance().token + "/vrs/2/message_id/" + message_id + "/data_message/1/data_profile_me/1/user_id/" + User_id + "/type_pagination/4"
        Ion.with(MyApplication.appContext)
                .load(_url)
                .asJsonObject()
                .setCallback { e, result ->
                    if (requestId != message_id) return@setCallback
                    // On error only the flag and spinner reset; data keeps its current rows.
                    if (e != null){
                        wait = false
                        swipeRefresh?.isRefreshing = false
                    } else {
                        wait = false
                        // JSONManager turns the ws_response payload into Message objects; a null
                        // result throws here.
                        val newData = JSONManager.getConversationMessages(result)!!
                        // A later page with no messages changes nothing. The first page is applied
                        // even when empty, so a refresh of an empty conversation clears the list.
                        if (newData.size > 0 || message_id.equals("0")) {
                            if (message_id.equals("0")){
                                data.clear()
                            }
                            // Updated on every applied page and read by bindFeedModel for the
                            // current user's marker picture.
                            imageProfileMe = result.getAsJsonObject("ws_response").getAsJsonObject("data").getAsJsonObject("data_profile_me").get("user_image_profile_url").asString
                            data.addAll(newData)
                            // Rebinds every row, which also lets the new last row trigger the
                            // following page.
                            notifyDataSetChanged()
                        }
                        swipeRefresh?.isRefreshing = false
                    }
                }
    }

    /**
     * Adds a just-sent message without waiting for the server. It writes JSON in the same shape as
     * the service response and parses it with the same JSONManager, so the new Message matches
     * fetched ones. Work runs on the handler's thread. Every params key read with !! must be
     * present, and data_message selects type 1 to 4.
     */
    fun addMessage(params: HashMap<String, List<String>>, listMessage : List<Message>) {
        handler.post {
            swipeRefresh?.isRefreshing = false
            // Creation time in whole seconds, matching the message_created field.
            val currentTimestamp = System.currentTimeMillis() / 1000
            var json = ""

            var newId = 0

            val userIdLeft: String
            var userIdRight: String

            if (listMessage.isNotEmpty()) {
                // The local id is one more than the first listed message's id; "120" gives 121,
                // and an empty list leaves 0. A non-numeric id makes toInt throw.
                newId = listMessage[0].message_id.toInt() + 1
            }

            // Puts whoever created the message into message_creator_id, so bindFeedModel later
            // styles it on the right side when that is the current user.
            if(params["message_creator_id"]!![0] == DataUser.getInstance().userId) {
                userIdLeft = DataUser.getInstance().userId!!
                userIdRight = User_id
            } else {
                userIdLeft = User_id
                userIdRight = DataUser.getInstance().userId!!
            }

            // Construir localmente la respuesta del servicio con el mensaje enviado
            if(params["data_message"]!![0] == "1") {
                // Keys are unquoted, which Gson's lenient parsing accepts. The content has
                // newlines removed, then backslashes doubled, then quotes escaped, so it stays one
                // valid JSON string. Doubling backslashes first keeps the added ones from being
                // doubled again: He said "hi" becomes He said \"hi\".
                json = "{\n" +
                        "ws_response: {\n" +
                        "data: {\n" +
                        "data_message: [\n" +
                        "{\n" +
                        "message_id: \"" + newId + "\",\n" +
                        "message_creator_id: \"" + userIdLeft + "\",\n" +
                        "message_user_id: \"" + userIdRight + "\",\n" +
                        "message_concat_id: \"" + DataUser.getInstance().userId + "." + User_id + "\",\n" +
                        "message_content: " + "\"" + params["message_content"]!![0].replace("\n".toRegex(), "").replace("\\", "\\\\").replace("\"", "\\\"") + "\",\n" +
                        "message_content_url: null,\n" +
                        "message_content_type_id: \"1\",\n" +
                        "message_unread: \"1\",\n" +
                        "message_created: \"" + currentTimestamp + "\",\n" +
                        "message_state: \"0\",\n" +
                        "message_tock_id: \"0\",\n" +
                        "message_type_id: \"1\",\n" +
                        "message_latitude: null,\n" +
                        "message_longitude: null\n" +
                        "}\n" +
                        "]\n" +
                        "}\n" +
                        "}\n" +
                        "}"
            } else if (params["data_message"]!![0] == "2"){
                // Image variant: same fields as text, plus message_content_url with only its
                // newlines removed, and type id "2".
                json =  "{\n" +
                        "ws_response: {\n" +
                        "data: {\n" +
                        "data_message: [\n" +
                        "{\n" +
                        "message_id: \"" + newId + "\",\n" +
                        "message_creator_id: \"" + userIdLeft + "\",\n" +
                        "message_user_id: \"" + userIdRight + "\",\n" +
                        "message_concat_id: \"" + DataUser.getInstance().userId + "." + User_id + "\",\n" +
                        "message_content: " + "\"" + params["message_content"]!![0].replace("\n".toRegex(), "").replace("\\", "\\\\").replace("\"", "\\\"") + "\",\n" +
                        "message_content_url: " + "\"" + params["message_content_url"]!![0].replace("\n".toRegex(), "") + "\",\n" +
                        "message_content_type_id: \"2\",\n" +
                        "message_unread: \"1\",\n" +
                        "message_created: \"" + currentTimestamp + "\",\n" +
                        "message_state: \"0\",\n" +
                        "message_tock_id: \"0\",\n" +
                        "message_type_id: \"1\",\n" +
                        "message_latitude: null,\n" +
                        "message_longitude: null\n" +
                        "}\n" +
                        "]\n" +
                        "}\n" +
                        "}\n" +
                        "}\n"
            } else if(params["data_message"]!![0] == "3") {
                // Video variant: same shape as the image one with type id "3". For this case
                // message_content_url ends up as the local path that bindFeedModel reads when send
                // is set.
                json = "{\n" +
                        "ws_response: {\n" +
                        "data: {\n" +
                        "data_message: [\n" +
                        "{\n" +
                        "message_id: \"" + newId + "\",\n" +
                        "message_creator_id: \"" + userIdLeft + "\",\n" +
                        "message_user_id: \"" + userIdRight + "\",\n" +
                        "message_concat_id: \"" + DataUser.getInstance().userId + "." + User_id + "\",\n" +
                        "message_content: " + "\"" + params["message_content"]!![0].replace("\n".toRegex(), "").replace("\\", "\\\\").replace("\"", "\\\"") + "\",\n" +
                        "message_content_url: " + "\"" + params["message_content_url"]!![0].replace("\n".toRegex(), "") + "\",\n" +
                        "message_content_type_id: \"3\",\n" +
                        "message_unread: \"1\",\n" +
                        "message_created: \"" + currentTimestamp + "\",\n" +
                        "message_state: \"0\",\n" +
                        "message_tock_id: \"0\",\n" +
                        "message_type_id: \"1\",\n" +
                        "message_latitude: null,\n" +
                        "message_longitude: null\n" +
                        "}\n" +
                        "]\n" +
                        "}\n" +
                        "}\n" +
                        "}\n"
            } else if(params["data_message"]!![0] == "4") {
                json = "{\n" +
                        "ws_response: {\n" +
                        "data: {\n" +
                        "data_message: [\n" +
                        "{\n" +
                        "message_id: \"" + newId + "\",\n" +
                        "message_creator_id: \"" + userIdLeft + "\",\n" +
                        "message_user_id: \"" + userIdRight + "\",\n" +
                        "message_concat_id: \"" + DataUser.getInstance().userId + "." + User_id + "\",\n" +
                        "message_content: " + "\"" + params["message_content"]!![0].replace("\n".toRegex(), "").replace("\\", "\\\\").replace("\"", "\\\"") + "\",\n" +
                        "message_content_url: null,\n" +
                        "message_content_type_id: \"4\",\n" +
                        "message_unread: \"1\",\n" +
                        "message_created: \"" + currentTimestamp + "\",\n" +
                        "message_state: \"0\",\n" +
                        "message_tock_id: \"0\",\n" +
                        "message_type_id: \"1\",\n" +
                        "message_latitude: " + "\"" + params["message_latitude"]!![0] + "\",\n" +
                        "message_longitude: " + "\"" + params["message_longitude"]!![0] + "\"\n" +
                        "}\n" +
                        "]\n" +
                        "}\n" +
                        "}\n" +
                        "}"
            }

            // json stays empty when data_message is not "1" to "4", and then nothing is added.
            if (json != "") {
                Log.e("Mensaje Enviado", "$json\n")
                if (listMessage.size < 1) {
                    data.addAll(listMessage)
                    notifyDataSetChanged()
                }
                // Parses the local JSON into Message objects and inserts them at index 0. addAll
                // returns true only when something was added, so the list is redrawn only then.
                val parser = JsonParser()
                val element = parser.parse(json)
                val newData = JSONManager.getConversationMessages(element.asJsonObject)!!
                if (data.addAll(0, newData)) {
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * A swipe gesture reloads the conversation from the first page.
     */
    override fun onRefresh() {
        newMessages()
    }

    /**
     * Posts the spinner start, then resets the cursor and starts loadInfo directly. Resetting to
     * "0" both makes the response replace the list and makes any older in-flight page fail the
     * requestId check.
     */
    fun newMessages(){
        handler.post {
            swipeRefresh?.isRefreshing = true
        }
        message_id = "0"
        loadInfo()
    }

    /**
     * Inflates the view used for each message of the list
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // One layout serves every message type; the differences between types are visibility
        // changes made in bindFeedModel.
        val view = LayoutInflater.from(viewGroup.context).inflate(2131493045, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Binds the message at the given position
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // The position is passed along because bindFeedModel reads neighbouring rows and detects
        // the last one.
        viewHolder.bindFeedModel(data[position], position)
    }

    /**
     * Returns the size of the data array so that it uses all the items required
     */
    override fun getItemCount(): Int {
        // bindFeedModel compares against this count minus one to spot the last row and start the
        // next page.
        return data.size
    }

}
