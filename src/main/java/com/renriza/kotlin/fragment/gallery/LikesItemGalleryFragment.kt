package com.renriza.kotlin.fragment.gallery

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renriza.adapters.UsersAdapter
import com.yarolegovich.mp.R

/**
 * Fragmento que respresenta la pantalla de likes sobre un item de la galería.
 */
class LikesItemGalleryFragment : Fragment(), View.OnClickListener {

    private var recycler: RecyclerView? = null

    private var adapter: UsersAdapter? = null
    /**
     * This must be set before onCreateView, because the adapter only receives the value at
     * creation. Later reassignment does not reach it. It defaults to "0".
     */
    var itemGalleryId: String="0"
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout and ids resolve through the imported com.yarolegovich.mp.R. The back button
        // id is qualified with com.renriza.R.
        val rootView = inflater.inflate(R.layout.fragment_gallery_likes_proanother_profile, container, false)
        // The cast throws if the list view is missing or is not a RecyclerView.
        recycler = rootView?.findViewById<View>(R.id.list) as RecyclerView
         recycler?.layoutManager = LinearLayoutManager(rootView.context)
        adapter = UsersAdapter(activity,itemGalleryId,false)
        recycler?.adapter = adapter

        //Configurando el SwipeRefresh
        (rootView.findViewById<View>(R.id.swipeLayout) as SwipeRefreshLayout).apply {
            // The adapter keeps the layout and also serves as its refresh listener, so
            // pull-to-refresh is handled there.
            this@LikesItemGalleryFragment.adapter?.swipeRefresh = this
            setOnRefreshListener(this@LikesItemGalleryFragment.adapter)
        }

        //Seteando el listener al botón de back.
        rootView.findViewById<AppCompatImageView>(com.renriza.R.id.back).apply {
            setOnClickListener(this@LikesItemGalleryFragment)
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val ARG_SECTION_NUMBER = "section_number"
    }

    /**
     * Back is the only view registered here, so every click leaves the screen.
     */
    override fun onClick(view: View) {
        activity?.apply {
            onBackPressed()
        }
    }
}
