/*
 * Lets the user search for someone to start a chat with: each edit of the search field stores the
 * text in the adapter and reloads the list shown in a vertical RecyclerView. The screen closes on
 * its back button, on system back and whenever it is paused.
 */
package com.renriza.kotlin.chat

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.renriza.R
import com.renriza.customviews.SoinRomanEditText
import com.renriza.kotlin.adapters.FindUserToInitChatAdapter

class FindUserToInitChatActivity: Activity(), TextWatcher, View.OnClickListener {

    var backView: View? = null
    /**
     * Built with the activity and shared by the RecyclerView and the text watcher, so searches
     * reload the list in place.
     */
    private val adapter: FindUserToInitChatAdapter = FindUserToInitChatAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(2131492911)
        backView = findViewById<AppCompatImageView>(R.id.back_find_user)
        backView?.setOnClickListener(this)
        findViewById<SoinRomanEditText>(R.id.find).addTextChangedListener(this)
        findViewById<RecyclerView>(R.id.list)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        // The first load runs before any text is typed, with the adapter's own default search.
        adapter.loadnew()

    }

    fun optionClick(i: Int, context: Context) {

        // Only the back button id is handled; any other id does nothing.
        when(i){

            R.id.back_find_user -> finish()

        }

    }

    // reload the user list for every change of the search text
    override fun afterTextChanged(query: Editable?) {

        val search = query.toString()
        adapter.userSearch = search
        adapter.loadnew()

    }

    override fun onClick(v: View?) {

        val res = v?.id as Int
        optionClick(res, v.context)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Finishing on pause means leaving the screen, such as for another app, discards it instead of
     * keeping it in the back stack.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    override fun beforeTextChanged(query: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onTextChanged(query: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
