/*
 * Lists users for a search, fetched page by page, and opens a chat with the tapped user. loadInfo
 * posts the Base64 search text, session parameters and page number to one of two endpoints chosen
 * by isRecommendedChat. Each request is tagged with the adapter as an Ion group so loadnew can
 * cancel it. page counts pages requested and page_aux counts pages received. Binding the last row
 * requests the next page only when the two are equal, so one request runs at a time. The first
 * non-empty page replaces the list, later pages append, and an empty first page clears it.
 */
package com.renriza.kotlin.adapters

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.customviews.OpenRegularTextView
import com.renriza.customviews.SoinRomanTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.chat.ChatConversationActivity
import com.renriza.kotlin.singletons.UsersRecommendedChat
import com.renriza.model.User
import com.renriza.singletons.DataUser

class FindUserToInitChatAdapter(private val isRecommendedChat: Boolean = false) : RecyclerView.Adapter<FindUserToInitChatAdapter.ViewHolder>() {

    val data = mutableListOf<User>()

    /**
     * Read on every request, so a new search should be followed by loadnew to restart from page 1.
     */
    var userSearch = ""

    var page = 1
    var page_aux = 0

    fun loadInfo() {

        val bytes = userSearch.toByteArray()
        // Base64.DEFAULT wraps lines and ends with a newline, and that text is what the like
        // parameter receives.
        val encryptedUseSearch = Base64.encodeToString(bytes, Base64.DEFAULT)

        Ion.with(MyApplication.appContext!!)
                .load("https://backend.example/ws/index.php/service/ws/ws_id/" + if (isRecommendedChat) "30" else "111")
                .setBodyParameters(DataUser.getInstance().paramsServices)
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", DataUser.getInstance().userId)
                .setBodyParameter(if (isRecommendedChat) "data_message_personal_recommended" else "data_follow_chat", "1")
                .setBodyParameter("page", page.toString() + "")
                .setBodyParameter("like", encryptedUseSearch)
                .group(this)
                .asJsonObject()
                .setCallback { e, result ->
                    if (e == null) {

                        // The recommended mode reads users under an extra "data" key; the !!
                        // throws if JSONManager returns null.
                        val users = if (isRecommendedChat) JSONManager.users(result, "data_message_personal_recommended", "data")!! else JSONManager.users(result, "data_follow_chat")!!

                        if (users.size > 0) {
                            page_aux += 1

                            // page_aux reaching 1 marks the first page of a new search, so older
                            // rows are dropped only once the replacement arrives.
                            if (page_aux == 1) {
                                data.clear()
                            }


                            data.addAll(users)

                            notifyDataSetChanged()

                        } else if (page_aux == 0) {
                            // An empty first page means the search has no matches.
                            data.clear()
                            notifyDataSetChanged()
                        }

                    } else {
                        // A request error steps page back so the next bind of the last row requests it again.
                        page = page_aux
                    }
                }

    }

    fun loadnew() {
        // Cancelling before the counters reset keeps responses from the previous search or page
        // out of the restarted list.
        Ion.getDefault(MyApplication.appContext).cancelAll(this)
        page = 1
        page_aux = 0
        loadInfo()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.cell_list_find_drivers, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindFeedModel(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        override fun onClick(v: View?) {
            val position = adapterPosition
            // Guards taps that arrive while the row is being removed or rebound, when no adapter
            // position exists.
            if (position == RecyclerView.NO_POSITION) return
            openChat(data[position], v)
        }

        fun openChat(user: User, v: View?) {

            UsersRecommendedChat.addUser(user)

            val intent = Intent(v?.context, ChatConversationActivity::class.java)


            intent.putExtra("user_id", user.user_id)
            intent.putExtra("name", user.user_name_privacity)
            intent.putExtra("image", user.user_image_profile_url)
            intent.putExtra("userFrom", "chatActivity")

            // The company name and image are added only when company_aux is set.
            if (user.company_aux != null) {
                intent.putExtra("company", user.company_aux!!.company_name)
                intent.putExtra("image_company", user.company_aux!!.company_picture_url)
            }

            v?.context?.startActivity(intent)

        }

        fun bindFeedModel(user: User, position: Int) {

            itemView.setOnClickListener(this)

            itemView.findViewById<SoinRomanTextView>(R.id.name).text = user.user_name_privacity
            itemView.findViewById<OpenRegularTextView>(R.id.nickname).text = user.user_nickname
            val builder = Ion.with(MyApplication.appContext)
                    .load(user.user_image_profile_url)
                    .withBitmap()
            // Ion loads the profile image asynchronously into the view.
            builder.intoImageView(itemView.findViewById<RoundedImageView>(R.id.image))

            // Last row shown and the current page has arrived: request the next one
            if (position == itemCount - 1) {

                // Example: with page 1 requested and page_aux 0, binding the last row does
                // nothing. Once the response raises page_aux to 1, the next bind sets page to 2
                // and loads it.
                if (page == page_aux) {
                    page += 1
                    loadInfo()
                }
            }
        }
    }
}
