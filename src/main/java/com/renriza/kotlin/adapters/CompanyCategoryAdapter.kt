/*
 * Shows a list of company categories loaded from a web service, with an "All" entry placed first,
 * and lets the user pick one to filter the places shown by the owning PlacesListFragment. The
 * constructor starts the request when a last location is known. The Ion callback hands the parsed
 * list to updateData, which resets the selection and redraws. The inner ViewHolder reads and
 * writes the adapter's selectedPosition, so a tap changes which row is highlighted and asks the
 * fragment to fetch places for that category.
 */
package com.renriza.kotlin.adapters

import android.graphics.PorterDuff
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.extensions.toColor
import com.renriza.kotlin.fragment.home.PlacesListFragment
import com.renriza.model.CompanyCategory
import com.renriza.singletons.DataLocation
import com.renriza.singletons.DataUser
import kotlinx.android.synthetic.main.category_list_item.view.*

class CompanyCategoryAdapter : RecyclerView.Adapter<CompanyCategoryAdapter.ViewHolder> {

    // Starts empty from init, so getItemCount returns 0 until a response arrives; only updateData
    // replaces it.
    var companyCategoryList: MutableList<CompanyCategory>
        private set
    val parentFragment: PlacesListFragment
    // Index of the highlighted row; updateData sets it back to 0, the "All" entry, on every
    // reload.
    private var selectedPosition: Int = 0

    init {
        companyCategoryList = mutableListOf()
    }

    constructor(parentFragment: PlacesListFragment, companyIdentifier: String) : super() {
        this.parentFragment = parentFragment

        // Without a last location no request is made and the list stays empty, since fetchDataWith
        // dereferences mLastLocation with !!.
        if (DataLocation.instance!!.mLastLocation != null) {
            fetchDataWith(companyIdentifier)
        }
    }


    fun updateData(companyCategoryList: ArrayList<CompanyCategory>, companyIdentifier: String) {
        // "All" entry shown before the loaded categories
        val todoItem = CompanyCategory()
        // The empty id marks the "All" entry and is passed unchanged to fetchPlaceDataWith when
        // that row is tapped.
        todoItem.companycategory_id = ""
        todoItem.companycategory_company_id = companyIdentifier
        todoItem.companycategory_name = parentFragment.getString(R.string.txtAll)

        this.selectedPosition = 0
        // The caller's list itself is kept and receives the extra entry at index 0, so three
        // loaded categories give four rows.
        this.companyCategoryList = companyCategoryList
        this.companyCategoryList.add(0, todoItem)
        this.notifyDataSetChanged()
    }

    fun fetchDataWith(companyIdentifier: String) {

        // Device coordinates are the default; a non-null fakezone replaces both with that
        // company's latitude and longitude.
        var user_latitude = DataLocation.instance!!.mLastLocation!!.latitude.toString()
        var user_longitude = DataLocation.instance!!.mLastLocation!!.longitude.toString()

        if (DataLocation.instance!!.fakezone != null) {
            user_latitude = DataLocation.instance!!.fakezone!!.company_latitude
            user_longitude = DataLocation.instance!!.fakezone!!.company_longitude
        }

        // The request path carries the user id, token, coordinates and company id as path
        // segments.
        val Url = "https://stock.example/ws/index.php/service/ws/ws_id/10/uid/" + DataUser.instance!!.userId +
                "/token/" + DataUser.instance!!.token + "/vrs/2/user_latitude/" + user_latitude +
                "/user_longitude/" + user_longitude + "/company_id/" + companyIdentifier + "/data_category/1"

        Ion.with(MyApplication.appContext)
            .load(Url)
            .asJsonObject()
            .setCallback(object : FutureCallback<JsonObject> {
                override fun onCompleted(e: Exception?, result: JsonObject?) {
                    // On error, on a response without data_category, or on an empty category list,
                    // updateData is not called and the current rows stay.
                    if (e == null) {

                        if (result!!.getAsJsonObject("ws_response").getAsJsonObject("whisperlist").has("data_category")) {
                            val companyServices = JSONManager.getCompanyServices(result, "whisperlist", "data_category")

                            if (companyServices!!.size > 0) {

                                updateData(companyServices, companyIdentifier)
                            }

                        }

                    }

                }

            })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.category_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindCompanyCategoryWith(position)
    }

    override fun getItemCount(): Int {
        return companyCategoryList.count()
    }

    inner class ViewHolder
    constructor(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        override fun onClick(view: View?) {

            // adapterPosition gives the holder's current row, and the same index is used for both
            // fields and the selection check.
            val companycategory_id = companyCategoryList[adapterPosition].companycategory_id
            val companycategory_company_id = companyCategoryList[adapterPosition].companycategory_company_id

            // Tapping the row already selected does not fetch again but still redraws.
            if (selectedPosition != adapterPosition) {

                selectedPosition = adapterPosition
                parentFragment.fetchPlaceDataWith(companycategory_id, companycategory_company_id)
            }

            // Redraws every row so the previously selected one shows its filterText again.
            notifyDataSetChanged()
        }


        fun bindCompanyCategoryWith(index: Int)
        {
            val item = companyCategoryList[index]

            // The listener is set on each bind because holders are reused for different rows.
            itemView.setOnClickListener(this)

            itemView.title_text.text = item.companycategory_name

            // The selected row hides filterText and all other rows show it.
            val isSelected = selectedPosition == index
            if (isSelected)
            {
                itemView.filterText.visibility = View.GONE
            }
            else if (!isSelected)
            {
                itemView.filterText.visibility = View.VISIBLE

            }

            // A category colour tints the current background; without one, the default drawable is
            // set only on Lollipop and newer.
            if(!item.companycategory_color.isNullOrBlank())
            {
                itemView.title_text.background.setColorFilter(item.companycategory_color.toColor, PorterDuff.Mode.SRC_IN)
            }
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    itemView.title_text.background = parentFragment.resources.getDrawable(R.drawable.et_solidebacground, MyApplication.appContext.getTheme())
                }
            }

        }
    }


}
