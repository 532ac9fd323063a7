/*
 * Shows a paged list of users fetched from a backend search service, each row with a name, profile
 * image and company-color tint, and opens a profile screen on tap. loadInfo posts the shared
 * DataUser parameters plus a page number through Ion and appends the parsed users to data, which
 * backs every RecyclerView callback. Paging is driven by binding: when the last row binds and the
 * requested page has arrived, page advances and loadInfo runs again. page is the page last
 * requested and page_aux counts non-empty pages received, so page == page_aux means no request is
 * pending.
 */
package com.renriza.kotlin.adapters

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.customviews.SoinMediumTextView
import com.renriza.decoder.JSONManager
import com.renriza.model.User
import com.renriza.singletons.DataUser

class PupularCompanyAdapter(private val activity: Activity) : RecyclerView.Adapter<PupularCompanyAdapter.ViewHolder>() {

    val data: MutableList<User> = ArrayList()


    /**
     * Starts at 1; after a failed request it falls back to page_aux so the last row can ask for
     * the same page again.
     */
    var page=1
    var page_aux=0

    init {
        loadInfo()
    }

    fun loadInfo(){

        Ion.with(MyApplication.appContext)
                .load("http://app-backend.example/ws/index.php/service/ws/ws_id/52")
                .setBodyParameters(DataUser.getInstance().paramsServices)
                .setBodyParameter("vrs","2")
                .setBodyParameter("data_search","1")
                .setBodyParameter("user_profile_id","Mw==")
                .setBodyParameter("page",page.toString())
                .asJsonObject()
                .setCallback{ e, result ->
                    if (e == null) {
                        val users_aux=JSONManager.users(result!!,"data_search","udata")
                        if(users_aux!!.size>0){
                            // page_aux grows only on a non-empty page, so an empty page leaves
                            // page one ahead of page_aux and stops further loading.
                            page_aux++
                            if(page_aux==1){
                                // Only the first non-empty page replaces what the list held; later
                                // pages are appended.
                                data.clear()
                            }
                            data.addAll(users_aux)
                            notifyDataSetChanged()
                        }
                    } else if (page_aux > 0) {
                        // Example: page 2 fails while page_aux is 1, so page returns to 1 and the
                        // next bind of the last row requests page 2 again.
                        page = page_aux
                    }
                }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.puplar_company_module_view,parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data[position],position)
    }

    override fun getItemCount(): Int {
        return data.size
    }



    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {


        override fun onClick(v: View) {
            // adapterPosition gives the row's current position at click time rather than the one
            // it was bound with.
            val mUser=data[adapterPosition]
            OpenProfile(mUser)
        }

        fun bindFeedModel(model: User,position:Int) {

            itemView.setOnClickListener(this)
            itemView.findViewById<SoinMediumTextView>(R.id.name).text=model.user_name_privacity

            Ion.with(MyApplication.appContext).load(model.user_image_profile_url).withBitmap().intoImageView(itemView.findViewById<RoundedImageView>(R.id.image))


            // company_color is stored without the leading hash; an empty value leaves the
            // background untinted.
            if(model.company_aux.company_color!="")
                itemView.findViewById<View>(R.id.view_image).background.setColorFilter(Color.parseColor("#"+model.company_aux.company_color), PorterDuff.Mode.MULTIPLY)

            // Last item bound and the current page has loaded: request the next page
            if(position==(itemCount-1)&& page == page_aux){
                page++
                loadInfo()
            }
        }




    }

    /**
     * A null user opens nothing. A user without company_aux opens with profileType 0 and its id as
     * both idProfileUser and idProfileAux. A company opens with profileType 1, its id and tabs,
     * and idProfileUser only when user_id differs from company_user_id.
     */
    fun OpenProfile(user: User?){
        if(user!=null){
            val intent = Intent(activity, MainProfileActivity::class.java)
            if(user.company_aux==null){
                intent.putExtra("profileType",0)
                intent.putExtra("idProfileUser",user.user_id)

                intent.putExtra("idProfileAux",user.user_id)

            }
            else{
                intent.putExtra("profileType", 1)

                if(user.user_id!=user.company_aux.company_user_id)
                    intent.putExtra("idProfileUser",user.user_id)

                intent.putExtra("idProfileCompany", user.company_aux.company_id)
                intent.putExtra("companyTabs", user.company_aux.company_tabs)
            }

            activity.startActivity(intent)

        }
    }
}
