package com.renriza.kotlin.discover

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renriza.MainActivity
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.ActivitiesActivity
import com.renriza.activitys.MainProfileActivity
import com.renriza.activitys.PostTockActivity2
import com.renriza.kotlin.fragment.discover.DiscoverFragment
import com.renriza.singletons.DataUser

import java.util.Stack

class DiscoverActivity : AppCompatActivity(), View.OnClickListener {

    private var fragmentManager: FragmentManager? = null

    private val listFragments = Stack<Fragment>()

    /**
     * These fields are shared by every instance and outlive the activity. The flags set here are
     * read when the activity is restarted.
     */
    companion object {
        // la actividad desde la que se llegó a esta actividad
        var onBackFrom = ""
        // con el valor "1" indica que al reanudarse esta actividad se debe volver al home
        var onBackGoHome = ""
        // contenedor de las opciones para el home del Bottom
        var homeBottomBar : LinearLayout? = null
        // la visibilidad del Bottom
        var isVisibleHomeBar = false

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discover)

        this.fragmentManager = supportFragmentManager

        val findIb = findViewById<TextView>(R.id.my_find)
        findViewById<RelativeLayout>(R.id.container_find).setOnClickListener(this)

        val activitytIb = findViewById<TextView>(R.id.my_activity)
        findViewById<RelativeLayout>(R.id.container_activity).setOnClickListener(this)

        val profiletIb = findViewById<TextView>(R.id.my_profile)
        findViewById<RelativeLayout>(R.id.container_profile).setOnClickListener(this)

        val homeIb = findViewById<TextView>(R.id.my_home)
        findViewById<RelativeLayout>(R.id.container_home).setOnClickListener(this)

        findViewById<AppCompatImageView>(R.id.post).setOnClickListener(this)

        // The text values below are glyphs of this icon font and show as icons only with this
        // typeface set.
        val icons = Typeface.createFromAsset(MyApplication.appContext.assets, "icomoon.ttf")
        homeIb.typeface = icons
        homeIb.text = "\ue900"

        findIb.typeface = icons
        findIb.text = "\ue906"

        activitytIb.typeface = icons
        activitytIb.text = "\ue901"

        profiletIb.typeface = icons
        profiletIb.text = "\ue903"

        // llama al LinearLayout que contiene las opciones del home del Bottom y se crea una animación de 500ms para mostrarlo
        homeBottomBar = this.findViewById(R.id.home_bottom_bar) as LinearLayout
        // isVisibleHomeBar is a companion field, so once set it stays true and later instances
        // skip the 500 ms reveal.
        if (!isVisibleHomeBar) {
            val anim = homeBottomBar!!?.animate()?.translationY(0f)?.alpha(1f)
            anim!!.duration = 500
            isVisibleHomeBar = true
        }

        openView(DiscoverFragment())

    }

    override fun onClick(v : View?) {
        val id = v?.id
        when (id) {
            // Tapping the current section does nothing.
            R.id.container_find -> {
            }
            R.id.container_activity -> {
                // Set before starting the activity so the target knows where it was opened from.
                ActivitiesActivity.onBackFrom = "discover"
                startActivity(Intent(this, ActivitiesActivity::class.java ))
            }
            R.id.container_profile -> {
                val profile = Intent(this, MainProfileActivity::class.java )
                profile.putExtra("profileType", 0)
                profile.putExtra("idProfileUser", DataUser.instance.userId)
                MainProfileActivity.onBackFrom = "discover"
                startActivity(profile)
            }
            // Flags the previous activity to go home too, then finishes. When it resumes, it sees
            // the flag and continues the chain back to home.
            R.id.container_home -> {
                onBackHome()
                finish()
            }
            R.id.post -> {
                MainActivity.getFollowings()
                startActivity(Intent(this, PostTockActivity2::class.java))
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Set to "1" by another screen that is going home. This one follows the chain by flagging
        // its own caller and finishing.
        if (onBackGoHome  == "1") {
            onBackHome()
            finish()
        }
    }

    fun openView(fragment: Fragment) {

        val transaction = fragmentManager?.beginTransaction()
        transaction?.add(R.id.fragment_container, fragment, fragment.javaClass.name)
        if (listFragments.size > 0) {
            // hide() does not pause a fragment, so the covered one is paused by hand. It is
            // resumed again in removeView.
            listFragments.lastElement().onPause()
            transaction?.hide(listFragments.lastElement())
        }
        listFragments.push(fragment)//agrega el fragmento a la lista de fragmentos
        transaction?.commit()
    }

    private fun removeView(fragment: Fragment) {

        val transaction = fragmentManager?.beginTransaction()
        // Needs at least two fragments on the stack. onBackPressed only calls it when there are
        // more than one.
        listFragments.lastElement().onPause()
        transaction?.remove(fragment)
        listFragments.remove(fragment)
        listFragments.lastElement().onResume()
        transaction?.show(listFragments.lastElement())
        transaction?.commit()

    }

    // con el valor de onBackFrom se indica a la actividad a la que
    // se va a volver que también debe volver al home
    private fun onBackHome() {
        // Only these three values are handled. Any other onBackFrom, including the initial empty
        // string, flags nothing.
        when (onBackFrom){
            "profile" -> {
                com.renriza.activitys.MainProfileActivity.onBackGoHome = "1"
            }
            "chat" -> {
                com.renriza.kotlin.chat.ChatActivity.setOnBackGoHome("1")
            }
            "activities" -> {
                com.renriza.activitys.ActivitiesActivity.onBackGoHome = "1"
            }
        }
    }

    override fun onResume() {
        super.onResume()
        homeBottomBar = findViewById(R.id.home_bottom_bar)
    }

    override fun onDestroy() {
        if (homeBottomBar === findViewById<LinearLayout>(R.id.home_bottom_bar)) {
            homeBottomBar = null
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The root DiscoverFragment is never removed. Back on it lets the system finish the
        // activity.
        if (listFragments.size > 1) { // Verifica si hay más de 1 fragmento en la pila
            val currentFragment = listFragments[listFragments.size - 1] // Obtiene el último fragmento agregado
            removeView(currentFragment) // Elimina el último fragmento de la vista
        } else {
            super.onBackPressed() // Deja que el sistema maneje el botón de retroceso
        }
    }

}
