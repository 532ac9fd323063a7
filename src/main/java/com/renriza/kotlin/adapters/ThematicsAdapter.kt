/*
 * Shows a list of Thematic items as colour-tinted text labels and opens a filtered view of the
 * tapped item. onCreateViewHolder inflates a row, and onBindViewHolder hands that position's
 * Thematic to ViewHolder.bindFeedModel, which sets the label text, tint and click listener. A tap
 * goes through ViewHolder.onClick to openThematic. openThematic starts FilterThematicTocksActivity
 * with the item's fields and the adapter's userFrom and company_id as extras.
 */
package com.renriza.kotlin.adapters

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.FilterThematicTocksActivity
import com.renriza.customviews.OpenSemiboldTextView
import com.renriza.model.Thematic

class ThematicsAdapter(val activity: Activity,private var data: List<Thematic>,private var userFrom: String, private var company_id: String) : RecyclerView.Adapter<ThematicsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent!!.context)
                .inflate(R.layout.layout_item_thematic_filter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feedItem = data.get(position)
        holder.bindFeedModel(feedItem)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * position must be a valid index into data, because data.get throws otherwise.
     */
    fun openThematic(position: Int){
        var thematic : Thematic = data.get(position)
        val intent = android.content.Intent(this@ThematicsAdapter.activity, FilterThematicTocksActivity::class.java)

        intent.putExtra("thematic_id",thematic.thematic_id)
        intent.putExtra("thematic_name",thematic.thematic_name)
        intent.putExtra("thematic_color",thematic.thematic_color)
        intent.putExtra("thematic_company_id",thematic.thematic_company_id)
        intent.putExtra("thematic_iconography_id",thematic.thematic_iconography_id)
        intent.putExtra("thematic_type_id",thematic.thematic_type_id)
        // company_id and userFrom come from the constructor, so every row passes the same two
        // values.
        intent.putExtra("company_id",company_id)
        intent.putExtra("userFrom",userFrom)

        activity.startActivity(intent)

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener {
        override fun onClick(view: View?) {
            // adapterPosition is read at tap time, so the item opened matches the row's current
            // position rather than the position it was bound at.
            openThematic(this.adapterPosition)
        }

        fun bindFeedModel(model: Thematic) {
            itemView.setOnClickListener(this)
            val item_name: OpenSemiboldTextView = itemView.findViewById(R.id.interest_text)
            item_name.setText(model?.thematic_name)

            // A tint is applied only when the colour is non-null and contains a non-whitespace
            // character.
            if (model?.thematic_color != null && !model.thematic_color.isBlank() && model?.thematic_color != "") {
                try {
                    // Colours are stored without '#', so "FF5722" becomes "#FF5722". MULTIPLY
                    // blends it onto the existing background. parseColor throws
                    // IllegalArgumentException for text it cannot read.
                    itemView.findViewById<OpenSemiboldTextView>(R.id.interest_text).background.setColorFilter(Color.parseColor("#" + model?.thematic_color), PorterDuff.Mode.MULTIPLY)
                } catch (e: IllegalArgumentException) {
                    // Unparseable color: fall back to the default background
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // The themed getDrawable overload requires API 21, so older devices keep
                        // whatever background the row already had.
                        item_name.setBackground(this@ThematicsAdapter.activity.resources.getDrawable(R.drawable.bg_thematic, MyApplication.appContext.getTheme()))
                    }
                    e.printStackTrace()
                }

            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // The same default background is used when there is no colour.
                    item_name.setBackground(this@ThematicsAdapter.activity.resources.getDrawable(R.drawable.bg_thematic, MyApplication.appContext.getTheme()))
                }
            }
        }
    }

}
