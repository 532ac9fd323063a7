/*
 * Hosts one chat conversation in a RecyclerView driven by ChatConversationAdapter. The adapter is
 * built from the other user's id and profile-image URL, which newInstance puts into the arguments.
 * The adapter also owns pull-to-refresh: it receives the SwipeRefreshLayout and acts as its
 * listener. As a NewMessage receiver, the fragment forwards new-message and add-message callbacks
 * to the adapter. Callbacks that arrive before onCreateView are dropped, because adapter is still
 * null.
 */
package com.renriza.kotlin.fragment.chat

import android.app.Fragment
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renriza.kotlin.adapters.ChatConversationAdapter
import com.renriza.kotlin.chat.NewMessage
import com.renriza.kotlin.model.Message
import com.renriza.model.User
import com.yarolegovich.mp.R

class ChatConversationFragment: Fragment(), NewMessage {
    /**
     * Replaced wholesale on each addMessage call rather than appended to.
     */
    private var listMessages: List<Message> = ArrayList()

    var recycler: RecyclerView? = null
        private set
    var adapter: ChatConversationAdapter? = null
        private set

    companion object {
        fun newInstance(user: User): ChatConversationFragment {
            val fragment = ChatConversationFragment()
            val bundle = Bundle()
            bundle.putString("user_id", user.user_id)
            bundle.putString("image_profile_two", user.user_image_profile_url)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootview = inflater.inflate(R.layout.fragment_chat_conversation, container, false)
        recycler = rootview?.findViewById<View>(R.id.list) as RecyclerView
        recycler?.layoutManager = LinearLayoutManager(rootview.context)
        // `arguments` is read without a null check, so the fragment must come from newInstance.
        adapter = ChatConversationAdapter(this.arguments.getString("user_id"), this.arguments.getString("image_profile_two"))
        recycler?.adapter = adapter

        val swipeRefreshLayout = rootview.findViewById<View>(R.id.swipe_refresh) as SwipeRefreshLayout
        // The adapter is given the layout and then registered as its refresh listener, so it
        // handles both the refresh and the layout it belongs to.
        adapter?.swipeRefresh = swipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(adapter)
        return rootview
    }

    override fun newMessage() {
        // The super calls run NewMessage's default bodies before the adapter is notified.
        super.newMessage()
        adapter?.newMessages()
    }

    override fun addMessage(params: HashMap<String, List<String>>, listMessages: List<Message>) {
        super.addMessage(params, listMessages)
        this.listMessages = listMessages
        // The adapter receives the stored list, so the fragment and the adapter hold the same list
        // instance.
        adapter?.addMessage(params, this.listMessages)
    }
}
