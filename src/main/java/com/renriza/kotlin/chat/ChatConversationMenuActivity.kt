/*
 * Shows a conversation options menu of four rows and a back control, all sending clicks to one
 * listener that closes the activity, and draws each icon as a glyph from a bundled icon font.
 */
package com.renriza.kotlin.chat

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renriza.R

class ChatConversationMenuActivity : Activity(), View.OnClickListener {

    // every option simply closes the menu
    override fun onClick(v: View?) {

        val res = v?.id

        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(2131492899)
        findViewById<LinearLayout>(R.id.silent_notification).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.share_friend).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.report).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.block).setOnClickListener(this)
        // The back control is a TextView, not a row layout, so it is fetched by that type here and
        // again below for its glyph.
        findViewById<TextView>(R.id.back).setOnClickListener(this)

        // One typeface is loaded from the app assets and shared by all five icon views; each view
        // gets it before its glyph text is set.
        val font = Typeface.createFromAsset(applicationContext.assets, "icomoon.ttf")

        findViewById<TextView>(R.id.block_icon).setTypeface(font)
        findViewById<TextView>(R.id.block_icon).setText("\uea07")

        findViewById<TextView>(R.id.report_icon).setTypeface(font)
        findViewById<TextView>(R.id.report_icon).setText("\uea08")

        findViewById<TextView>(R.id.shared_icon).setTypeface(font)
        findViewById<TextView>(R.id.shared_icon).setText("\ue9ed")

        findViewById<TextView>(R.id.mute_icon).setTypeface(font)
        findViewById<TextView>(R.id.mute_icon).setText("\ue90c")

        findViewById<TextView>(R.id.back).setTypeface(font)
        findViewById<TextView>(R.id.back).setText("\ue9e1")

    }
}
