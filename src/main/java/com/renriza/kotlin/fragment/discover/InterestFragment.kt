/*
 * Shows an InterestsAdapter list laid out by a Flexbox manager in horizontal rows centred on the
 * screen, with a back image that triggers the host activity's back handling. All the setup happens
 * in onCreateView, and onClick reacts only to the back image.
 */
package com.renriza.kotlin.fragment.discover

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.renriza.R
import com.renriza.kotlin.adapters.InterestsAdapter
import com.renriza.kotlin.discover.DiscoverActivity

class InterestFragment : Fragment(), View.OnClickListener {

    private var rootView: View? = null

    companion object {
    }

    override fun onClick(view: View?) {
        // Only the back image is registered with this listener, and activity!! throws if the
        // fragment is detached when it is clicked.
        if (view?.id == R.id.image_back)
            this.activity!!.onBackPressed()
        if (activity is DiscoverActivity)
        ;
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(2131493002, container, false)
        // FlexDirection.ROW with JustifyContent.CENTER places items left to right and centres each
        // line horizontally.
        val layoutManager = FlexboxLayoutManager(activity)
        layoutManager.setFlexDirection(FlexDirection.ROW)
        layoutManager.justifyContent = JustifyContent.CENTER
        rootView?.findViewById<RecyclerView>(R.id.list)?.setLayoutManager(layoutManager)
        rootView?.findViewById<RecyclerView>(R.id.list)?.adapter = InterestsAdapter(activity!!, false, true, "")
        // The fragment itself handles the click, and onClick tells the source apart by view id.
        rootView?.findViewById<AppCompatImageView>(R.id.image_back)?.setOnClickListener(this)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
