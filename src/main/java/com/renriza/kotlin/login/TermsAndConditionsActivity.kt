/*
 * Shows a static screen whose back image closes the activity.
 */
package com.renriza.kotlin.login

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.view.View

import com.renriza.R

class TermsAndConditionsActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492942)
        findViewById<AppCompatImageView>(R.id.back).setOnClickListener(this)
    }

    /**
     * The clicked view is ignored, so any view given this listener finishes the activity.
     */
    override fun onClick(view: View?) {
        finish()
    }
}
