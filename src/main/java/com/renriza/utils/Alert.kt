/*
 * Shows short user messages either as a toast on the application context or as a styled snackbar
 * pinned to the top of a given view.
 */
package com.renriza.utils

import android.support.design.widget.Snackbar
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.content.res.Resources
import android.graphics.Color
import android.view.Gravity

import com.renriza.MyApplication
import com.renriza.R

object Alert {

    fun toast(s: String?) {
        if (s != null) {
            Toast.makeText(MyApplication.appContext, s, Toast.LENGTH_SHORT).show()
        }
    }
    fun snackBar(txt: String, parentLayout: View) {
        val snackbar = Snackbar.make(parentLayout, txt, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        val sBTxt = sbView.findViewById<TextView>(R.id.snackbar_text)
        // The cast assumes the snackbar view sits in a FrameLayout; it runs outside the try, so a
        // mismatch throws to the caller.
        val params = sbView.layoutParams as FrameLayout.LayoutParams


        try {
            params.gravity = Gravity.TOP
            sbView.layoutParams = params
            sBTxt.setTextColor(Color.WHITE)
            sBTxt.textSize = 14f;
            // Converts 48 dp to pixels using the system density, e.g. 96 px at density 2.0.
            sBTxt.layoutParams.height = (48 * Resources.getSystem().displayMetrics.density).toInt()
            sbView.setBackgroundResource(R.drawable.layer_bg_oauth)
            sbView.alpha = 0.4f
            snackbar.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }



    }
}
