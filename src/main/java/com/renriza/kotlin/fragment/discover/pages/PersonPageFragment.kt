package com.renriza.kotlin.fragment.discover.pages

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renriza.R
import com.renriza.kotlin.adapters.UserAdapter

/**
 * Fragment que respresenta la pagina de person en el Discover de Stockall.
 */
class PersonPageFragment : Fragment() {
    private var rootView: View?=null
    private var userAdapter: UserAdapter?=null
    private var s: String=""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_person_page, container, false)

        rootView?.findViewById<RecyclerView>(R.id.list_users)?.apply {
            layoutManager = LinearLayoutManager(activity,  LinearLayoutManager.VERTICAL, false)
        }

        // The adapter exists only after this point, so updateText calls made before onCreateView
        // only store the pattern. activity!! requires the fragment to be attached.
        userAdapter = UserAdapter(activity!!)
        userAdapter?.s=s
        rootView?.findViewById<RecyclerView>(R.id.list_users)?.apply {
            adapter = userAdapter
        }


        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Metodo para actualizar los cambios en el patron de búsqueda.
     */
    fun updateText(s:String?){
        // A null pattern is stored as an empty string, then the adapter refreshes with it.
        this.s=s?:""
        userAdapter?.let {
            userAdapter?.s=s?:""
            userAdapter?.refreshInfo()
        }
    }

    companion object {


    }
}
