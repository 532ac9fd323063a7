/*
 * Shows a three-column grid of GIFs from GiphyAdapter under a search box. Every text change sets
 * the adapter's search string and reloads it, the clear button empties the box, and back defers to
 * the activity's back handling.
 */
package com.renriza.kotlin.fragment.chat.options

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renriza.R
import com.renriza.customviews.SoinRomanEditText
import com.renriza.kotlin.adapters.GiphyAdapter

class OptionGifFragment : Fragment(),TextWatcher,View.OnClickListener {
    private var adapter:GiphyAdapter? = null
    
    private var rootView:View? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_option_gif, container, false)
        rootView?.findViewById<RecyclerView>(R.id.list)?.layoutManager = GridLayoutManager(activity,3)
        // activity!! throws if the fragment has no activity at this point.
        adapter = GiphyAdapter(activity!!)
        rootView?.findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        rootView?.apply {
            // Its spanCount of 3 matches the GridLayoutManager's 3 columns, which the per-column
            // offset math relies on.
            findViewById<RecyclerView>(R.id.list)?.addItemDecoration(GridSpacingItemDecoration(3, 10, 10))
        }

        adapter?.loadInfo()

        rootView?.findViewById<SoinRomanEditText>(R.id.search)?.addTextChangedListener(this)
        rootView?.findViewById<AppCompatImageView>(R.id.back)?.setOnClickListener(this)
        rootView?.findViewById<AppCompatImageView>(R.id.delete_text)?.setOnClickListener(this)
        return rootView
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.back -> {
                activity?.onBackPressed()
            }
            R.id.delete_text -> {
                // Clearing the text also passes through afterTextChanged, so it reloads the grid
                // too.
                rootView?.findViewById<SoinRomanEditText>(R.id.search)?.setText("")
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // This runs after every edit, so each keystroke sets the search text and reloads the
        // adapter.
        adapter?.userSearch = s.toString()
        adapter?.loadnew()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
