/*
 * Shows a report-reason menu with four reason rows and a back control, all sending clicks to one
 * listener that closes the activity, and draws icons as glyphs from a bundled icon font.
 */
package com.renriza.kotlin.chat

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renriza.R

class ChatMenuActivity : Activity(), View.OnClickListener {

    // every option simply closes the menu
    override fun onClick(v: View?) {

        val res = v?.id

        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(2131492900)
        // Back is a TextView while the reasons are LinearLayout rows, so each is fetched by its
        // own type.
        findViewById<TextView>(R.id.back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.inappropriate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.adult_content).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.violent).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.spam).setOnClickListener(this)

        // The asset font is loaded once and reused for every icon view below; the violent row gets
        // no icon here.
        val font = Typeface.createFromAsset(applicationContext.assets, "icomoon.ttf")

        findViewById<TextView>(R.id.spam_icon).setTypeface(font)
        findViewById<TextView>(R.id.spam_icon).setText("\ue959")

        findViewById<TextView>(R.id.censured_icon).setTypeface(font)
        findViewById<TextView>(R.id.censured_icon).setText("\ue930")

        findViewById<TextView>(R.id.adult_icon).setTypeface(font)
        findViewById<TextView>(R.id.adult_icon).setText("\ue9ff")

        // The inappropriate icon is given the same glyph string as the adult-content icon.
        findViewById<TextView>(R.id.inappropriate_icon).setTypeface(font)
        findViewById<TextView>(R.id.inappropriate_icon).setText("\ue9ff")

        findViewById<TextView>(R.id.back).setTypeface(font)
        findViewById<TextView>(R.id.back).setText("\ue9e1")

    }
}
