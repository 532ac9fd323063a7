/*
 * Shows the photo and video gallery of the profile that the host MainProfileActivity asks for.
 * Every cast to MainProfileActivity throws if the fragment is hosted elsewhere. onCreateView wires
 * the buttons and icon fonts once and adds the grid decoration once. It shows the add button only
 * when the requested profile id equals DataUser.instance.userId. onResume calls initView each
 * time, which reloads the featured photo and name and installs a new adapter. onClick then
 * dispatches by view id.
 */
package com.renriza.kotlin.fragment.gallery

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.MainProfileActivity
import com.renriza.customviews.SoinMediumTextView
import com.renriza.kotlin.adapters.PhotoAndVideoOnlineAdapter
import com.renriza.kotlin.fragment.GridSpacingItemDecoration
import com.renriza.kotlin.gallery.SelectMediaActivity
import com.renriza.singletons.DataUser

/**
 *Fragmento que respresenta la pantalla planta la galería de fotos de un usuario.
 */
class ProfileGalleryFragment : Fragment(), View.OnClickListener {

    /**
     * Kept so initView, run on each resume, can reach the inflated views.
     */
    private var rootView: View?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_profile_gallery, container, false)

        //Configurando el bóton de back.
        rootView?.findViewById<RelativeLayout>(R.id.button_profile_gallery_back)?.apply {
            // The fragment listens for both buttons; onClick tells them apart by id.
            setOnClickListener(this@ProfileGalleryFragment)
        }

        //Obtengo tipografia.
        val typeface = Typeface.createFromAsset(MyApplication.appContext.assets,"icomoon.ttf")

        //Configurando la fuente para los botones.

        rootView?.findViewById<TextView>(R.id.button_gallery_image)?.apply {
            this.typeface = typeface
        }?.text = "\ue9f7"
        rootView?.findViewById<TextView>(R.id.button_add_image)?.apply {
            this.typeface = typeface
        }?.text = "\ue9e0"
        // For another user's profile the add button is hidden and never gets a listener, so its
        // onClick branch is reachable only on the user's own gallery.
        if((activity as MainProfileActivity).idProfileToRequest != DataUser.instance.userId){
            rootView?.findViewById<RelativeLayout>(R.id.button_profile_gallery_add)?.apply {
                visibility = View.GONE
            }
        }else {
            rootView?.findViewById<RelativeLayout>(R.id.button_profile_gallery_add)?.apply {
                visibility = View.VISIBLE
            }
            //Configurando el bóton de agregar.
            rootView?.findViewById<RelativeLayout>(R.id.button_profile_gallery_add)?.apply {
                setOnClickListener(this@ProfileGalleryFragment)
            }
        }

        rootView?.findViewById<RecyclerView>(R.id.list)?.apply {
            // This sits here rather than in initView because addItemDecoration appends. Running it
            // on every resume would stack decorations on the same list.
            this.addItemDecoration(GridSpacingItemDecoration(3, 10, 10))
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from SelectMediaActivity, so the list is
        // rebuilt each time the fragment comes back.
        initView()
    }


    /**
     * Funcion que permite inicializar todas las vistas de la interfaz de usuario.
     */
    fun initView() {
        // The featured photo is loaded asynchronously by Ion from the requested profile URL.
        Ion.with(activity)
                .load((activity as MainProfileActivity).urlProfileToRequest)
                .withBitmap().smartSize(false).intoImageView(rootView?.findViewById<ImageView>(R.id.featured_photo))


        //Configurar el nombre
        rootView?.findViewById<SoinMediumTextView>(R.id.user_name)?.apply {
            text = (activity as MainProfileActivity).nameProfileToRequest
        }

        //RecyclerView de Imagenes
        rootView?.findViewById<RecyclerView>(R.id.list)?.apply {
            // Three columns per row.
            layoutManager = GridLayoutManager(activity, 3)
        }


        //Seteando el adaptador
        val photoAndVideosAdapter = PhotoAndVideoOnlineAdapter(activity!!,
                (activity as MainProfileActivity).idProfileToRequest,
                "galleryFragment")
        // Each call replaces the previous adapter with a new one for the requested profile id.
        rootView?.findViewById<RecyclerView>(R.id.list)?.adapter = photoAndVideosAdapter
    }


    override fun onClick(v: View) {
        when(v.id){
            R.id.button_profile_gallery_add -> {
                activity?.apply {
                    // Opens the media picker; this branch only fires when the add button got its
                    // listener in onCreateView.
                    startActivity(Intent(activity,SelectMediaActivity::class.java))
                }
            }
            R.id.button_profile_gallery_back -> {
                activity?.apply {
                    // Back delegates to the host activity's back handling.
                    onBackPressed()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
