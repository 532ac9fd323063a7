/*
 * Shows one tab's chat messages in a RecyclerView and switches to an empty-state layout when there
 * are no items. newInstance stores the tab number in the arguments. onCreateView reads that number
 * to build the ChatAdapter, links the adapter to the list and to the pull-to-refresh layout, and
 * registers an observer that brings the list back once items arrive. findMessages asks the adapter
 * to load and shows the empty state if the count is still below one, so it should run only after
 * onCreateView has set the views.
 */
package com.renriza.kotlin.fragment.chat

import android.annotation.TargetApi
import android.app.Fragment
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.renriza.kotlin.adapters.ChatAdapter
import com.renriza.kotlin.chat.ChatActivity
import com.yarolegovich.mp.R

import kotlin.KotlinNullPointerException

/**
 * Klasa wyswietlajaca widoki poszczegolnych zakladek
 */
class ChatMessagesFragment : Fragment() {

    /** Rzut na recyclerview */
    var recycler: android.support.v7.widget.RecyclerView? = null
        private set

    /** Adapter listy wiadomosci */
    private var adapter: ChatAdapter? = null

    /** Kontener komunikatu o braku wiadomosci */
    private var errorMessage: LinearLayout? = null

    /**
     * @param rootView kontener, do ktorego trafi widok
     * @return obiekt View, ktory pojawi sie po wykonaniu tej funkcji
     */

    @TargetApi(Build.VERSION_CODES.M)
    override fun onCreateView(inflater: LayoutInflater, rootView: ViewGroup?, inState: Bundle?): View? {

        val view = inflater!!.inflate(com.renriza.R.layout.fragment_chat_messages, rootView, false)
        recycler = view?.findViewById(R.id.list) as android.support.v7.widget.RecyclerView
        errorMessage = view.findViewById(com.renriza.R.id.error_message) as LinearLayout

        recycler!!.layoutManager = LinearLayoutManager(view.context)

        val args = arguments
        // The flag is true only for the tab created with section number 2; a missing key reads as
        // 0 and gives false.
        adapter = ChatAdapter(args.getInt("section_number") == 2)
        recycler!!.adapter = adapter
        // Only change and insert events are handled, and showListIfNotEmpty only ever reveals the
        // list, so hiding it is left to findMessages.
        adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = showListIfNotEmpty()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = showListIfNotEmpty()
        })

        recycler!!.addItemDecoration(DividerItemDecoration(
                recycler!!.context,
                LinearLayoutManager(activity).orientation))

        // Chowa pasek dolny przy przewijaniu w dol i pokazuje go przy przewijaniu w gore
        recycler!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The isVisibleHomeBar flag on ChatActivity is shared by all tabs and stops each
                // direction from restarting the 500 ms animation on every scroll event: scrolling
                // up (dy < 0) restores offset 0 and alpha 1, while scrolling down slides the bar
                // by its own height and fades it out.
                if (dy < 0 && !ChatActivity.isVisibleHomeBar) {
                    ChatActivity.homeBottomBar.animate().translationY(0f).alpha(1f).setDuration(500)
                    ChatActivity.isVisibleHomeBar = true
                } else if (dy > 0 && ChatActivity.isVisibleHomeBar) {
                    ChatActivity.homeBottomBar.animate().translationY(ChatActivity.homeBottomBar.height.toFloat()).alpha(0f).setDuration(500)
                    ChatActivity.isVisibleHomeBar = false
                }
            }
        })

        val swipe = view.findViewById(com.renriza.R.id.swipe) as android.support.v4.widget.SwipeRefreshLayout
        // The adapter both holds the layout and listens for its refresh gesture, so
        // pull-to-refresh is handled inside ChatAdapter.
        adapter?.swipeRefresh = swipe
        swipe.setOnRefreshListener(adapter)
        return view
    }

    fun findMessages() {
        adapter?.loadnewmessages(false)
        try {
            // The count is read right after loadnewmessages returns; if it is 0, the empty state
            // stays until an insert or change notification reaches showListIfNotEmpty. The catch
            // covers the !! failures when the view or adapter is not yet set.
            if (recycler!!.adapter!!.itemCount < 1) {
                recycler?.visibility = View.GONE
                errorMessage?.visibility = View.VISIBLE
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    private fun showListIfNotEmpty() {
        // A null adapter counts as 0 items, so nothing changes.
        if ((adapter?.itemCount ?: 0) > 0) {
            recycler?.visibility = View.VISIBLE
            errorMessage?.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * @return adapter listy wiadomosci
     */
    fun getAdapter(): ChatAdapter? {
        return adapter
    }

    companion object {
        /**
         * @param sectionNumber numer kolejny zakladki
         * @return newInstance fragmentu
         */
        fun newInstance(sectionNumber: Int): ChatMessagesFragment {
            // The tab number travels in the arguments Bundle so that onCreateView can read it
            // back.
            val fragment = ChatMessagesFragment()
            val args = Bundle()
            args.putInt("section_number", sectionNumber)
            fragment.arguments = args
            return fragment
        }
    }


}
