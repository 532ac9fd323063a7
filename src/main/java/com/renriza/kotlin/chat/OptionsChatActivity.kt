package com.renriza.kotlin.chat

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity

import com.renriza.R
import com.renriza.fragments.OptionsUbicationFragment
import com.renriza.kotlin.fragment.chat.SendMessageWithMediaFragment
import com.renriza.kotlin.fragment.chat.options.OptionCameraChatFragment
import com.renriza.kotlin.fragment.chat.options.OptionGifFragment
import com.renriza.kotlin.fragment.chat.options.OptionMediaFragment
import com.renriza.kotlin.singletons.ChatDataInstance

import java.util.Stack

/**
 * Recibe la opción escojida por el usuario (ubicación, imagen, etc)
 * y abre con OpenView la vista que le corresponde
 *
 */

class OptionsChatActivity : AppCompatActivity() {

    private var fragmentManager: FragmentManager? = null

    private val listFragments = Stack<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_options_chat)

        // Each creation overwrites this shared reference, so it points to the most recently
        // created instance.
        ChatDataInstance.optionsChatActivity = this

        this.fragmentManager = supportFragmentManager

        val extras = intent.extras
        // Throws if the intent has no extras. An option matching none of the branches opens no
        // fragment and leaves the container empty.
        val option = extras!!.getString("option")


        when (option){
            "ubication" -> {
                val fragment = OptionsUbicationFragment()
                OpenView(fragment)
            }
            "gallery" -> {
                val fragment = OptionMediaFragment()
                OpenView(fragment)
            }
            "gif" -> {
                val fragment = OptionGifFragment()
                OpenView(fragment)
            }
            "photo" -> {
                val fragment = OptionCameraChatFragment()
                OpenView(fragment)
            }
        }
    }

    // abre el fragmento que se necesite
    fun OpenView(fragmento: Fragment) {
        // Realiza la transacción
        val transaction = fragmentManager?.beginTransaction()
        // Añade el fragmento al contenedor
        transaction?.add(R.id.fragment_container,fragmento, fragmento.javaClass.name)
        // hide() leaves a fragment resumed, so onPause is called by hand on the one being covered.
        if (listFragments.size > 0) {
            listFragments.lastElement().onPause()
            transaction?.hide(listFragments.lastElement())
        }
        // Agrega el fragmento a la lista de fragmentos
        listFragments.push(fragmento)
        transaction?.commit()
    }

    // quita el fragmento y vuelve a mostrar el fragmento anterior de la pila
    fun RemoveView(fragmento: Fragment) {

        val transaction = fragmentManager?.beginTransaction()

        // Needs at least two fragments on the stack. Otherwise lastElement() throws once the last
        // one is removed.
        listFragments.lastElement().onPause()
        transaction?.remove(fragmento)
        listFragments.remove(fragmento)
        listFragments.lastElement().onResume()
        transaction?.show(listFragments.lastElement())
        transaction?.commit()
    }

    override fun onBackPressed() {
        if (listFragments.size > 1) { // Verifica si hay más de 1 fragmento en la pila
            val currentFragment = listFragments[listFragments.size - 1] // Obtiene el último fragmento agregado
            if (currentFragment is SendMessageWithMediaFragment) {

                // While the sticker panel is open, back only closes the panel and keeps the
                // fragment.
                if (currentFragment.fragmentEditImage?.isButtomSmileActive == true) {
                    currentFragment.fragmentEditImage?.hideStickers()
                    return
                }

            }
            RemoveView(currentFragment) // Elimina el último fragmento de la vista
        } else {
            super.onBackPressed() // Deja que el sistema maneje el botón de retroceso
        }
    }

}
