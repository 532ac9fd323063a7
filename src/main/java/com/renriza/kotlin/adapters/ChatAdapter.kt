/*
 * Shows a list of chat conversations, either personal or business depending on the constructor
 * flag, in a RecyclerView. loadInfo fetches one page from the chat web service with Ion; the first
 * page replaces the list and later pages are appended to it. Binding the last row asks for the
 * next page, and the page and pageAux counters decide when that is allowed. Each row's ViewHolder
 * handles taps, long presses that slide open an options strip, and the delete and menu buttons. It
 * also stops the SwipeRefreshLayout spinner when a request finishes.
 */
package com.renriza.kotlin.adapters

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.makeramen.roundedimageview.RoundedImageView
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.customviews.OpenRegularTextView
import com.renriza.customviews.SoinRomanTextView
import com.renriza.decoder.JSONManager
import com.renriza.kotlin.chat.ChatConversationActivity
import com.renriza.kotlin.chat.ChatMenuActivity
import com.renriza.kotlin.model.MessageData
import com.renriza.kotlin.singletons.ChatDataInstance
import com.renriza.singletons.DataUser
import com.renriza.utils.Alert

/**
 * The adapter is its own swipe-to-refresh listener. swipeRefresh must be set by the owner for the
 * spinner to change; while it is null the ?. calls do nothing.
 */
class ChatAdapter(val isDataMessagePersonal: Boolean) : RecyclerView.Adapter<ChatAdapter.ViewHolder>(),SwipeRefreshLayout.OnRefreshListener {
    var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * In init this is set to a list held by ChatDataInstance, so the clear and addAll calls below
     * act on that list.
     */
    var data = mutableListOf<MessageData>()
        private set

    /**
     * page is the next page to request, and pageAux counts the non-empty responses since the last
     * reset. After a reset both start at 1 and 0. The first response makes pageAux 1. Binding the
     * last row then moves page to 2, and no further request starts until pageAux catches up. If
     * page 2 comes back empty, pageAux stays at 1 and paging stops until loadnewmessages resets
     * the counters.
     */
    var page = 1
    var pageAux : Int = 0
    /**
     * The current user's profile image URL from the last accepted response; it is passed to
     * ChatConversationActivity.
     */
    var imageProfileMe: String = ""
    private val handler: Handler


    init {
        data = if (isDataMessagePersonal)
            ChatDataInstance.dataMessagePersonal
        else
            ChatDataInstance.data
        // Handler() with no argument binds to the calling thread's Looper, so the adapter must be
        // built on a thread that has one.
        handler = Handler()
    }




    fun loadInfo() {
        val URL: String = "https://chatservice.example/ws/index.php/service/ws/ws_id/30/uid/" + DataUser.instance.userId + "/token/" + DataUser.instance.token + "/vrs/2" + "/page/" + page + "/data_profile_me/1" + "/" +
                if (isDataMessagePersonal) "data_message_personal/1" else "data_message_business/1";
        Ion.with(MyApplication.appContext).load(URL).asJsonObject().setCallback(FutureCallback<JsonObject> { e, result ->
            if (e == null) {
                // The !! throws if getMessages returns null.
                val messages: MutableList<MessageData> = JSONManager.getMessages(result,
                (if (isDataMessagePersonal) "data_message_personal" else "data_message_business"), "data")!!
                // An empty response is still accepted when it is the first one after a reset, so
                // an empty first page still clears the list.
                if (messages.size > 0 || pageAux == 0) {
                    // The profile image is read from ws_response.data.data_profile_me; a missing
                    // object along that path makes this chain throw.
                    pageAux++
                    imageProfileMe = result.getAsJsonObject("ws_response").getAsJsonObject("data").getAsJsonObject("data_profile_me").get("user_image_profile_url").asString
                    // Only the first page clears the list, so a refresh replaces rows and does not
                    // duplicate them.
                    if (page == 1) {
                        data.clear()
                    }
                    data.addAll(messages)
                    notifyDataSetChanged()
                }
                // The spinner stops even when the response is ignored because it was an empty
                // later page.
                swipeRefresh?.isRefreshing = false
            } else {
                swipeRefresh?.isRefreshing = false
                // Notify the user after a failure
                Alert.toast(MyApplication.appContext.getString(R.string.msj_warang))
            }
        })
    }

    /**
     * Asks the service to delete the conversation with foreing_id. When it succeeds, the list
     * reloads from the first page.
     */
    fun deleteConversation(foreing_id: String) {

        val URL: String = "https://chatservice.example/ws/index.php/service/ws/ws_id/109/uid/" + DataUser.instance.userId + "/token/" + DataUser.instance.token + "/vrs/2" +
                "/user_id/" + DataUser.instance.userId + "/foreign_id/" + foreing_id;
        Ion.with(MyApplication.appContext).load(URL).asJsonObject()
        .setCallback(FutureCallback<JsonObject> { e, _ ->
            if (e == null) {
                loadnewmessages(true)
            } else {
                Alert.toast(MyApplication.appContext.getString(R.string.msj_warang))
            }
        })
    }


    /**
     * Resets both paging counters so the next response is treated as the first page. It then calls
     * loadInfo.
     */
    fun loadnewmessages(swipe: Boolean) {
        page = 1
        pageAux = 0
        if (swipe) {
            // The spinner start is posted to the handler's message queue, not set right away.
            handler.post(object : Runnable {
                override fun run() {
                    swipeRefresh?.isRefreshing = true
                }
            })
        } else {
            swipeRefresh?.isRefreshing = false
        }
        loadInfo()
    }

    override fun onRefresh() {
        loadnewmessages(true)
    }


    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_chat, viewGroup, false);
        return ViewHolder(view);
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        viewHolder.bindFeedModel(data[i],i);
    }

    override fun getItemCount(): Int {
        return data.size
    }

     /**
      * An inner class, so rows can read the adapter's data, page and flag, and can call loadInfo
      * and deleteConversation.
      */
     inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener  {


        /**
         * Rows are recycled, so the slide-open state set by onLongClick (content shifted and
         * disabled, options shown) is reset first. Without this, a new item could appear already
         * slid open.
         */
        fun bindFeedModel(model : MessageData, position: Int) {

            itemView.findViewById<LinearLayout>(R.id.content_info).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.content_info)?.translationX = 0f
            itemView.findViewById<LinearLayout>(R.id.content_info).isEnabled = true
            itemView.findViewById<LinearLayout>(R.id.options).visibility = View.GONE
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
            itemView.findViewById<LinearLayout>(R.id.delete).setOnClickListener(this)
            itemView.findViewById<LinearLayout>(R.id.more_options).setOnClickListener(this)
            // Bind row data
            itemView.findViewById<OpenRegularTextView>(R.id.message).text = model.message.messageContent
            // There are three layouts. Personal chats hide the company decorations and show the
            // privacy name. Business chats show the company badge and picture when the company's
            // user differs from the message's user. Otherwise the badge is hidden, but the company
            // name is still shown.
            if (isDataMessagePersonal) {
                itemView.findViewById<View>(R.id.background_user).visibility = View.GONE
                itemView.findViewById<View>(R.id.background_company).visibility = View.GONE
                itemView.findViewById<RoundedImageView>(R.id.image_company).visibility = View.GONE
                itemView.findViewById<SoinRomanTextView>(R.id.name).text = model.user.user_name_privacity

            } else if (model.company.company_user_id != model.user.user_id) {
                itemView.findViewById<View>(R.id.background_user).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.background_company).visibility = View.VISIBLE
                itemView.findViewById<RoundedImageView>(R.id.image_company).visibility = View.VISIBLE
                Ion.with(MyApplication.appContext)
                        .load(model.company.company_picture_url)
                        .withBitmap()
                        .intoImageView(itemView.findViewById<RoundedImageView>(R.id.image_company));
                itemView.findViewById<SoinRomanTextView>(R.id.name).text = model.company.company_name
            } else {
                itemView.findViewById<View>(R.id.background_user).visibility = View.GONE
                itemView.findViewById<View>(R.id.background_company).visibility = View.GONE
                itemView.findViewById<RoundedImageView>(R.id.image_company).visibility = View.GONE
                itemView.findViewById<SoinRomanTextView>(R.id.name).text = model.company.company_name
            }
            // Unread rows keep colorBlackSoft; read rows switch to colorGray4. For example, a
            // count of "3" shows the badge "3" with dark text, while "0" hides the badge and grays
            // the text.
            var  color  : Int

            // The theme-aware getColor overload exists only from API 23 (M). Older versions use
            // the deprecated one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = MyApplication.appContext.getResources().getColor(R.color.colorBlackSoft, MyApplication.appContext.getTheme());
            } else{
                color = MyApplication.appContext.getResources().getColor(R.color.colorBlackSoft);
            }

            // This is a string comparison, so only the exact text "0" counts as no unread
            // messages.
            if (model.message?.message_count_unread != "0") {
                itemView.findViewById<SoinRomanTextView>(R.id.message_count).visibility = View.VISIBLE
                itemView.findViewById<SoinRomanTextView>(R.id.message_count).text = model.message?.message_count_unread
            } else {
                itemView.findViewById<SoinRomanTextView>(R.id.message_count).visibility = View.GONE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    color = MyApplication.appContext.getResources().getColor(R.color.colorGray4, MyApplication.appContext.getTheme());
                } else {
                    color = MyApplication.appContext.getResources().getColor(R.color.colorGray4);
                }
            }
            itemView.findViewById<SoinRomanTextView>(R.id.time).setTextColor(color);
            itemView.findViewById<SoinRomanTextView>(R.id.name).setTextColor(color)
            itemView.findViewById<OpenRegularTextView>(R.id.message).setTextColor(color)



            itemView.findViewById<SoinRomanTextView>(R.id.time).text = model.message?.date
            // company_color is stored without a '#', so one is added here. Color.parseColor throws
            // IllegalArgumentException for text it cannot parse. MULTIPLY tints the avatar's
            // background with the company color.
            if (model.company != null && model.company?.company_color != null && model.company?.company_color != "") {
                itemView.findViewById<RoundedImageView>(R.id.image).background.setColorFilter(Color.parseColor("#" + model.company?.company_color), PorterDuff.Mode.MULTIPLY);
            }
            Ion.with(MyApplication.appContext)
                    .load(model.user.user_image_profile_url)
                    .withBitmap()
                    .intoImageView(itemView.findViewById<RoundedImageView>(R.id.image));
            // Binding the last row requests the next page, but only after the previous page has
            // been accepted (page == pageAux). Without this check, every rebind of the last row
            // would start another request.
            if (position == itemCount - 1 && page == pageAux) {
                page++;
                loadInfo()
            }

        }



        /**
         * Click handling is checked in order: the delete button, then the more-options button,
         * then the row itself. A row tap opens the conversation only while content_info is
         * enabled, meaning the row is not slid open. Otherwise the tap slides the row closed.
         */
        override fun onClick( view : View?) {
            val id = view?.id;
            if (id != null && id == itemView.findViewById<LinearLayout>(R.id.delete).id) {
                val builder = AlertDialog.Builder(view!!.context);
                builder.setMessage(MyApplication.appContext.getString(R.string.msj_delete_message));
                builder.setPositiveButton("Si", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // adapterPosition is read when "Si" is pressed, not when the dialog opens.
                        // A reload also starts here, in addition to the one deleteConversation
                        // starts once the request succeeds.
                        deleteConversation(data[adapterPosition].user.user_id)
                        loadnewmessages(true);
                    }
                })
                // Cancelling the delete slides the row back closed, the same way the final branch
                // does.
                builder.setNegativeButton("No",object : DialogInterface.OnClickListener {
                    override  fun onClick( di: DialogInterface?, i: Int) {
                        itemView.findViewById<LinearLayout>(R.id.content_info)?.animate()?.translationX(0F)?.setDuration(400L)
                        itemView.findViewById<LinearLayout>(R.id.content_info).isEnabled = true
                        itemView.findViewById<LinearLayout>(R.id.options).visibility = View.GONE
                    }
                });
                builder.show();
            } else if (id != null && id == itemView.findViewById<LinearLayout>(R.id.more_options).id) {
                // Sends the row position, message id and user id to the menu screen.
                val intent : Intent = Intent(view?.context, ChatMenuActivity::class.java);
                intent.putExtra("position",adapterPosition);
                intent.putExtra("messageId",data[adapterPosition].message.message_id);
                intent.putExtra("user_id",data[adapterPosition].user.user_id);
                view?.context?.startActivity(intent);

            } else if (itemView.findViewById<LinearLayout>(R.id.content_info).isEnabled) {
                // Only the row position and list type are sent, not the message. The "userFrom"
                // extra tells the conversation screen it was opened from this list.
                val intent: Intent = Intent(view?.context, ChatConversationActivity::class.java);
                intent.putExtra("isDataMessagePersonal", isDataMessagePersonal);
                intent.putExtra("position", adapterPosition);
                intent.putExtra("image_profile_me",imageProfileMe);
                intent.putExtra("userFrom", "chatActivity");
                view?.context?.startActivity(intent);
            } else {
                itemView.findViewById<LinearLayout>(R.id.content_info)?.animate()?.translationX(0F)?.setDuration(400L)
                itemView.findViewById<LinearLayout>(R.id.content_info).isEnabled = true
                itemView.findViewById<LinearLayout>(R.id.options).visibility = View.GONE

            }
        }

        /**
         * Shows the options strip and slides the content left by the strip's width. Disabling
         * content_info marks the row as open for onClick and bindFeedModel. Returning true
         * consumes the long press, so no click follows it.
         */
        override  fun onLongClick( view : View?) : Boolean {
            itemView.findViewById<LinearLayout>(R.id.options).visibility = View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.content_info).animate().translationX(-itemView.findViewById<LinearLayout>(R.id.options).width.toFloat()).setDuration(400L)
            itemView.findViewById<LinearLayout>(R.id.content_info).isEnabled = false
            return true
        }

    }
}
