/*
 * Keeps a stack of fragments in one container, starting with SelectMediaFragment. openView adds a
 * fragment on top and hides the one beneath it, removeView drops a fragment and shows the new top,
 * and back presses pop fragments until one is left. The stack's last element is the fragment on
 * screen, and both methods call onPause and onResume on fragments directly, alongside the
 * transaction.
 */
package com.renriza.kotlin.gallery

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity

import com.renriza.R
import com.renriza.kotlin.fragment.EditImageFragment
import com.renriza.kotlin.fragment.chat.SendMessageWithMediaFragment
import com.renriza.kotlin.fragment.gallery.SelectMediaFragment

import java.util.Stack

class SelectMediaActivity : AppCompatActivity() {
    /**
     * Set in onCreate from supportFragmentManager, so openView must not run before that.
     */
    lateinit var fragmentManager: FragmentManager
    private val listFragments = Stack<Fragment>()

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492939)

        fragmentManager = supportFragmentManager
        openView(SelectMediaFragment())
    }

    fun openView(fragmento: Fragment) {
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.fragment_container, fragmento, fragmento.javaClass.name)
        // The old top is paused and hidden in the same transaction that adds the new fragment;
        // this is skipped for the first fragment.
        if (listFragments.size > 0) {
            listFragments.lastElement().onPause()
            transaction.hide(listFragments.lastElement())
        }
        listFragments.push(fragmento)
        transaction.commit()
    }

    /**
     * The caller must make sure at least two fragments are stacked, since lastElement is read
     * again after the removal.
     */
    private fun removeView(fragment: Fragment) {
        val transaction = fragmentManager.beginTransaction()
        listFragments.lastElement().onPause()
        transaction.remove(fragment)
        listFragments.remove(fragment)
        listFragments.lastElement().onResume()
        transaction.show(listFragments.lastElement())
        transaction.commit()
    }

    override fun onBackPressed() {

        // At size one only the first fragment is left, so back then takes the default path.
        if (listFragments.size>1){
            var lastFragment = listFragments[listFragments.size-1]
            if (lastFragment  is SendMessageWithMediaFragment) {
                if (lastFragment.fragmentEditImage != null) {
                    val editImageFragment: EditImageFragment ? =  lastFragment.fragmentEditImage
                    // While the sticker panel is open, back only closes the panel
                    if (editImageFragment?.isButtomSmileActive as Boolean){
                        lastFragment.fragmentEditImage?.hideStickers()
                    }else{
                        removeView(lastFragment)
                    }
                }else{
                    removeView(lastFragment)
                }
            }else{
                removeView(lastFragment)
            }
        }else{
            super.onBackPressed()
        }

    }
}
