/*
 * Shows Vertical items as RecyclerView rows, each sized to half the screen width measured once in
 * the constructor. An entry with a null id becomes an invisible placeholder that still takes up
 * its slot. A visible row shows an icon glyph in the icomoon font, the item's name and a
 * usage-count line. The count line is shown, with a fade-in, only on the row whose position equals
 * visible_description.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.model.Vertical;
import com.renriza.utils.FilterImage;

import java.util.ArrayList;
import java.util.List;

public class VerticalAdapter extends RecyclerView.Adapter<VerticalAdapter.ViewHolder> {

    public Point size;
    Activity activity;
    /**
     * Position of the only row whose description is shown. It starts at 0, so the first row shows
     * its description until a caller changes this public field and rebinds.
     */
    public int visible_description = 0;
    private List<Vertical> items = new ArrayList<>();

    public VerticalAdapter(List<Vertical> items, Activity activity) {
        this.items = items;
        // The display size is read only here, and every later bind uses this stored size.
        Display display = activity.getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(2131493116, viewGroup, false);
        return new ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(final ViewHolder Holder, final int position) {
        PlaceSquare(Holder, position);
    }

    public void PlaceSquare(final ViewHolder holder, int position) {

        // The width is set before the null check so placeholders also take half the screen width.
        // For example, a 1080 px wide display gives 540 px per row.
        holder.itemView.getLayoutParams().width = size.x / 2;

        if (items.get(position).getVertical_id() == null) {
            // INVISIBLE keeps the row's space in the layout, unlike GONE.
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set back explicitly because a recycled holder may have been a hidden
            // placeholder.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.name_vertical.setText(items.get(position).getVertical_name());
            // The glyph text comes from a string resource looked up by name, built from
            // "icono_tockall" plus the item's iconography id. It renders as an icon through the
            // font set in ViewHolder.
            holder.logo_vertical.setText(String.valueOf(FilterImage.getStringResourceByName("icono_tockall" + items.get(position).getVertical_iconography_id())));
            // The count is wrapped in a font color tag and inserted into a format string resource;
            // html() turns the result into a Spanned so the color is applied.
            holder.description_vertical.setText(html(String.format(MyApplication.Companion.getAppContext().getString(2131755170), "<font color=#77A627>" + items.get(position).getVertical_count_used_zone() + "</font>")));

            if (visible_description == position) {
                // Alpha is reset to 0 before animating, so each bind of this row replays the
                // fade-in to 1.
                holder.description_vertical.setAlpha(0);
                holder.description_vertical.setVisibility(View.VISIBLE);
                holder.description_vertical.animate().alpha(1).start();

            } else {
                holder.description_vertical.setVisibility(View.INVISIBLE);
            }
        }

    }

    public Spanned html(String text) {
        return Html.fromHtml(text);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView logo_vertical;
        TextView name_vertical;
        TextView description_vertical;
        View itemView;
        VerticalAdapter adapter;

        ViewHolder(View itemView, VerticalAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.itemView = itemView;
            itemView.setOnClickListener(this);
            logo_vertical = (TextView) itemView.findViewById(R.id.logo_vertical);
            name_vertical = (TextView) itemView.findViewById(R.id.name_vertical);
            description_vertical = (TextView) itemView.findViewById(R.id.description_vertical);
            // The icon font is loaded from assets each time a holder is created and applied only
            // to the glyph view.
            Typeface font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
            logo_vertical.setTypeface(font);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
