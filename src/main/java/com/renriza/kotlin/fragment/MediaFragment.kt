/*
 * Shows media in a three-column RecyclerView grid. newInstance stores the is_photo flag in the
 * arguments bundle. onCreateView then inflates the layout and attaches a GridLayoutManager, a
 * PhotoAndVideoAdapter built from that flag, and spacing decoration in that order. The fragment
 * must be created through newInstance so the flag is present.
 */
package com.renriza.kotlin.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renriza.R
import com.renriza.kotlin.adapters.PhotoAndVideoAdapter

class MediaFragment: Fragment() {
    private var adapter: PhotoAndVideoAdapter? = null
    private var rootView: View? = null

    companion object {
        fun newInstance(isPhoto: Boolean): Fragment {
            val fragment = MediaFragment()
            val bundle = Bundle()
            bundle.putBoolean("is_photo", isPhoto)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.recycler_view_photos, container, false)
        rootView?.findViewById<RecyclerView>(R.id.list)?.let {
            it.layoutManager = GridLayoutManager(activity, 3)
        }

        // Both `!!` throw if the fragment is not attached to an activity or has no arguments
        // bundle.
        adapter = PhotoAndVideoAdapter(activity!!, this.arguments!!.getBoolean("is_photo"))
        rootView?.findViewById<RecyclerView>(R.id.list)?.let {
            it.adapter = adapter }

        // Span count 3 matches the GridLayoutManager, so the decoration's column arithmetic lines
        // up with the real columns.
        rootView?.findViewById<RecyclerView>(R.id.list)?.addItemDecoration(GridSpacingItemDecoration(3, 10, 10))
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
