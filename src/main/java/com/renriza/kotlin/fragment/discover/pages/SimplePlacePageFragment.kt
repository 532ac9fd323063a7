package com.renriza.kotlin.fragment.discover.pages

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renriza.R
import com.renriza.kotlin.adapters.SimplePlaceAdapter

/**
 * Fragment que representa el fragmento que muestra los simple_places.
 */
class SimplePlacePageFragment : Fragment() {
    private var rootView: View? = null
    private var simplePlaceAdapter: SimplePlaceAdapter? = null
    private var s: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_simple_place_page, container, false)

        rootView?.findViewById<RecyclerView>(R.id.list_simple_place)?.apply {
            layoutManager = LinearLayoutManager(activity,  LinearLayoutManager.VERTICAL, false)
        }

        // This is the only place the adapter is created, so updateText before onCreateView only
        // stores the pattern. activity!! requires an attached fragment.
        simplePlaceAdapter = SimplePlaceAdapter(activity!!)
        simplePlaceAdapter?.s=s
        rootView?.findViewById<RecyclerView>(R.id.list_simple_place)?.apply {
            adapter = simplePlaceAdapter
        }


        return rootView
    }

    /**
     * Actualizar la informacion.
     */
    fun updateText(s: String?) {
        // A null pattern becomes an empty string before the adapter reloads.
        this.s = s ?: ""
        simplePlaceAdapter?.let {
            simplePlaceAdapter?.s = s ?: ""
            simplePlaceAdapter?.refreshInfo()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}
