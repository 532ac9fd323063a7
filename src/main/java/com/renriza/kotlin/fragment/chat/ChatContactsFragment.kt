/*
 * Lists contacts in a RecyclerView and slides ChatActivity's shared bottom bar in or out as the
 * user scrolls. findContacts joins phone numbers into one comma-separated string, strips a leading
 * 57 from each number, Base64-encodes the result and hands it to ContactsAdapter.searchNumbers.
 * The scroll listener reads and updates the static ChatActivity.isVisibleHomeBar flag, so each
 * animation starts only when the scroll direction changes the bar's state. Calls to findContacts
 * before onCreateView are skipped, because adapterContacts is still null.
 */
package com.renriza.kotlin.fragment.chat

import android.app.Fragment
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.renriza.R
import com.renriza.kotlin.adapters.ContactsAdapter
import com.renriza.kotlin.chat.ChatActivity
import com.renriza.kotlin.extensions.toBase64

class ChatContactsFragment: Fragment() {
    private var recycler: RecyclerView? = null
    private var errorMessage: LinearLayout? = null
    private var adapterContacts: ContactsAdapter? = null

    companion object {
        fun newInstance(sectionNumber: Int): ChatContactsFragment {
            val fragment = ChatContactsFragment()
            val bundle = Bundle()
            bundle.putInt("section_number", sectionNumber)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootview = inflater.inflate(2131492983, container, false)
        // Both casts throw if the view is absent from the inflated layout.
        recycler  = rootview?.findViewById<View>(R.id.list_recommended) as RecyclerView
        errorMessage = rootview.findViewById<View>(R.id.error_message) as LinearLayout
        recycler?.layoutManager = LinearLayoutManager(rootview.context)

        adapterContacts = ContactsAdapter()
        recycler?.adapter = adapterContacts

        // The throwaway LinearLayoutManager only supplies its default vertical orientation for the
        // divider.
        recycler?.addItemDecoration(DividerItemDecoration(recycler!!.context, LinearLayoutManager(activity).orientation))
        recycler?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolling up (negative dy) brings the bar back; scrolling down moves it down by
                // its own height and fades it out over 500 ms.
                if (dy < 0 && !ChatActivity.isVisibleHomeBar) {
                    ChatActivity.homeBottomBar.animate().translationY(0f).alpha(1f).duration = 500
                    ChatActivity.isVisibleHomeBar = true
                }

                else if (dy > 0 && ChatActivity.isVisibleHomeBar) {
                    ChatActivity.homeBottomBar.animate().translationY(ChatActivity.homeBottomBar.height.toFloat()).alpha(0f).duration = 500
                    ChatActivity.isVisibleHomeBar = false
                }
            }
        })
        return rootview
    }

    /**
     * Must run after onCreateView, or the search is silently dropped.
     */
    fun findContacts(numbersContacts: List<String>) {
        adapterContacts?.searchNumbers(getContacts(numbersContacts))
    }

    private fun getContacts(list: List<String>): String {
        var contacts = ""

        // Commas go only between items: ["571", "572"] builds "571,572", with no trailing comma.
        for (index in list.indices) {
            if (index==list.size-1)
                contacts += list[index]
            else
                contacts += list[index]+","
        }

        // A leading "57" is removed from every number, the first one included: "571,572"
        // becomes "1,2". Newlines from Base64.DEFAULT are stripped.
        return contacts.replace(",57", ",").removePrefix("57").toBase64.replace("\n", "")
    }
}
