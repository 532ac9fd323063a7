/*
 * Builds the popular Discover page: a horizontal company list and a vertical user list, with an
 * icon font applied to a marker label. The search pattern travels through updateText into the
 * field s, then into the UserAdapter, which is refreshed. The same call expands the app bar when
 * the pattern is empty and collapses it otherwise. Because the adapter is only created in
 * onCreateView, s carries any earlier pattern over to it.
 */
package com.renriza.kotlin.fragment.discover.pages

import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renriza.R
import com.renriza.kotlin.adapters.PupularCompanyAdapter
import com.renriza.kotlin.adapters.UserAdapter

/**
 * Fragmento que representa la pantalla de Discover mas popular.
 */
class PopularPageFragment : Fragment() {

    /**
     * Kept so that updateText can reach the app bar after creation; it stays null before
     * onCreateView, which makes updateText skip the app bar.
     */
    private var rootView: View?=null
    private var userAdapter: UserAdapter?=null
    /**
     * The last pattern received, never null; null input is stored as "".
     */
    private var s: String=""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_popular_page, container, false)

        //Obteniendo tipografia
        val typeface = Typeface.createFromAsset(context?.assets,"icomoon.ttf")

        //Configurando la fuente para los botones.
        rootView?.findViewById<TextView>(R.id.marker_icon)?.apply {
            // The font comes from the icomoon.ttf asset. The glyph text is set through the same
            // safe call chain, so a missing view gets neither.
            this.typeface = typeface
        }?.text = "\uea28"

        //Configurando el RecyclerView
        rootView?.findViewById<RecyclerView>(R.id.list_company)?.apply {
            layoutManager = LinearLayoutManager(activity,  LinearLayoutManager.HORIZONTAL, false)
        }


        //Seteando el adaptador
        rootView?.findViewById<RecyclerView>(R.id.list_company)?.apply {
            // activity!! throws if the fragment is not attached.
            adapter = PupularCompanyAdapter(activity!!)
        }

        //Configurando el RecyclerView
        rootView?.findViewById<RecyclerView>(R.id.list_users)?.apply {
            layoutManager = LinearLayoutManager(activity,  LinearLayoutManager.VERTICAL, false)
        }

        //Seteando el adaptador
        userAdapter = UserAdapter(activity!!,true)
        // Seeds the new adapter with a pattern that updateText may have stored before the view
        // existed.
        userAdapter?.s=s

        rootView?.findViewById<RecyclerView>(R.id.list_users)?.apply {
            adapter = userAdapter
        }

        return rootView
    }


    /**
     * Metodo para actualizar los cambios en el patron de búsqueda.
     */
    fun updateText(s: String?) {
        this.s = s ?: ""
        // let only serves as a null check: before onCreateView nothing is refreshed, and the
        // pattern is applied later at adapter creation.
        userAdapter?.let {
            userAdapter?.s=s?:""
            userAdapter?.refreshInfo()
        }
        rootView?.findViewById<AppBarLayout>(R.id.appbar)?.apply {
            // This checks the raw parameter: null or "" expands the app bar, while "ab" gives
            // false and collapses it.
            setExpanded(s.isNullOrEmpty())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

    }
}
