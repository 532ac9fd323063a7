/*
 * Shows a paged, optionally filtered list of users or places with name, image, and distance plus
 * address, and opens a profile screen on tap. loadInfo posts the DataUser parameters, the page
 * number and, when s is set, an encoded search term, then appends the parsed users to data.
 * Loading starts in init only when loadOnInit is true; otherwise the caller starts it with
 * loadInfo or refreshInfo. As in a plain paged list, page is the page last requested and page_aux
 * counts non-empty pages received, and binding the last row while they are equal requests the next
 * page.
 */
package com.renriza.kotlin.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.customviews.OpenRegularTextView
import com.renriza.customviews.SoinMediumTextView
import com.renriza.decoder.JSONManager
import com.renriza.model.User
import com.renriza.singletons.DataLocation
import com.renriza.singletons.DataUser
import com.renriza.decoder.Base64ParseToUrl

class SimplePlaceAdapter (private val activity: Activity,loadOnInit:Boolean=false) : RecyclerView.Adapter<SimplePlaceAdapter.ViewHolder>() {

    val data: MutableList<User> = ArrayList()
    var page = 1
    var page_aux = 0
    /**
     * Search text; when empty, no like parameter is sent and results are unfiltered.
     */
    var s =""

    init {
        if(loadOnInit)
        loadInfo()
    }

    /**
     * Restarts paging from page 1, so the next non-empty response replaces data and an empty one
     * clears it; call this after changing s.
     */
    fun refreshInfo(){
        page=1
        page_aux=0
        loadInfo()
    }


    fun loadInfo() {

        val parameters_array = HashMap<String, List<String>>()

        // Search text is sent Base64-encoded in URL-safe form
        if(s.isNotEmpty())
        // Base64.DEFAULT inserts line breaks, which are stripped before the value is made
        // URL-safe.
        parameters_array["like"] = listOf(Base64ParseToUrl.ParseBase64(Base64.encodeToString(s.toByteArray(),Base64.DEFAULT).replace("\n".toRegex(), "")))

        parameters_array["page"] = listOf(page.toString())



        Ion.with(MyApplication.appContext)
                .load("https://app-backend.example/ws/index.php/service/ws/ws_id/52")
                .setBodyParameters(DataUser.getInstance().paramsServices)
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_search", "1")
                .setBodyParameter("user_profile_id", "Myw2")
                .setBodyParameters(parameters_array)
                .asJsonObject()
                .setCallback { e, result ->
                    if (e == null) {
                        val users_aux = JSONManager.users(result!!, "data_search", "udata")
                        if (users_aux!!.size > 0) {
                            // An empty page leaves page_aux behind page, so no further page is
                            // requested.
                            page_aux++
                            if (page_aux == 1) {
                                data.clear()
                            }
                            data.addAll(users_aux)
                            notifyDataSetChanged()
                        } else if (page_aux == 0) {
                            data.clear()
                            notifyDataSetChanged()
                        }
                    } else if (page_aux > 0) {
                        // Rolls page back so the next bind of the last row retries the page that
                        // failed.
                        page = page_aux
                    }
                }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.place_module, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        override fun onClick(v: View) {
            val mUser = data[adapterPosition]
            OpenProfile(mUser)
        }

        @SuppressLint("SetTextI18n")
        fun bindFeedModel(model: User, position: Int) {

            itemView.setOnClickListener(this)
            itemView.findViewById<SoinMediumTextView>(R.id.name).text = model.user_name_privacity

            Ion.with(MyApplication.appContext).load(model.user_image_profile_url).withBitmap().intoImageView(itemView.findViewById<RoundedImageView>(R.id.image))



            // No company gives an empty line; a company with a latitude shows distance and
            // address; otherwise only the address, after a leading space.
            if (model.company_aux == null)
                itemView.findViewById<OpenRegularTextView>(R.id.position).text = ""
            else if (model.company_aux.company_latitude != null && model.company_aux.company_latitude != "")
                itemView.findViewById<OpenRegularTextView>(R.id.position).text = parseDistance(model.company_aux.company_latitude.toDouble(),model.company_aux.company_longitude.toDouble()) + " - " + model.company_aux.company_address
            else
                itemView.findViewById<OpenRegularTextView>(R.id.position).text = " " + model.company_aux.company_address



            // Last item bound and the current page has loaded: request the next page
            if (position == itemCount - 1 && page == page_aux) {
                page++
                loadInfo()
            }
        }
    }

     /**
      * Measures the straight-line distance from the point to DataLocation's last known location.
      * Over 1000 m it is shown in km with two decimals, e.g. 1500 m gives "1.50 km"; otherwise
      * whole meters, truncated, e.g. 850.7 m gives "850 m". String.format uses the default locale,
      * so the decimal separator can be a comma.
      */
     fun parseDistance(latitude:Double,longitude:Double): String {
        var distance = ""
        val company_location = Location("company")
        company_location.longitude = longitude
        company_location.latitude = latitude

        val distance_mts = company_location.distanceTo(DataLocation.getInstance().mLastLocation)

        if (distance_mts > 1000) {
            distance = String.format("%.2f km", distance_mts.toDouble() / 1000.0)
        } else {
            distance = distance_mts.toInt().toString() + " m"
        }

        return distance
    }

     /**
      * A null user opens nothing. profileType is 0 for a plain user, whose id goes in both
      * idProfileUser and idProfileAux, and 1 for a company, which passes its id and tabs, plus
      * idProfileUser only when user_id differs from company_user_id.
      */
     fun OpenProfile(user: User?) {
        if (user != null) {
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
}
