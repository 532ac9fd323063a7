/*
 * Lists a route's stations vertically, with a header layout first, a footer layout last, and
 * station and divider layouts alternating between them. Every station marker and connecting line
 * is tinted from one hex color string given to the constructor. The station list is a static
 * field: each constructor call replaces it for all instances, and the static nested ViewHolder
 * reads it directly.
 */
package com.renriza.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renriza.R;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.model.Companysubsidiary;

import java.util.ArrayList;
import java.util.List;

public class StationAdapter extends RecyclerView.Adapter<StationAdapter.ViewHolder>
{
    Context activity;
    private static List<Companysubsidiary> cont = new ArrayList<>();
    int space_height = 0;
    /**
     * A hex color without the leading "#", which is prepended at each use. For example, "1E88E5"
     * becomes "#1E88E5" for Color.parseColor.
     */
    String color;

    /**
     * Position 0 is always the header (2), even in a one-item list. The last position is 3 when
     * even and -1 when odd. Other even positions get 1 and odd ones get 5. With 5 items: 2, 5, 1,
     * 5, 3. With 4 items the last is position 3, so it gets -1.
     */
    @Override public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return 2;
        }
        else if (position == cont.size() - 1)
        {
            if (position % 2 == 0)
            {
                return 3;
            }
            return -1;
        }
        else if (position % 2 == 0)
        {
            return 1;
        }
        else
        {
            return 5;
        }
    }

    /**
     * Replaces the shared static list, so any other StationAdapter instance now shows this list
     * too.
     */
    public StationAdapter(List<Companysubsidiary> c, Context a, String color)
    {
        activity = a;
        cont = c;
        this.color = color;
    }

    @Override public int getItemCount()
    {
        return cont.size();
    }

    /**
     * Types 3 and -1 both build a FooterViewHolder, just from different footer layouts. Type 5
     * uses the divider layout with the plain holder.
     */
    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (viewType)
        {
            case 1:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station, parent, false);
                return new ViewHolder(view1, this);
            case 2:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_station, parent, false);
                return new HeaderViewHolder(view2, this);
            case 3:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer_station, parent, false);
                return new FooterViewHolder(view3, this);
            case -1:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error_footer_station, parent, false);
                return new FooterViewHolder(view4, this);
            case 5:
                View view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station_divider, parent, false);
                return new ViewHolder(view5, this);
            default:
                View view6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station, parent, false);
                return new ViewHolder(view6, this);
        }
    }

    /**
     * Entries carrying companysubsidiary_error are routed before any position check. The header
     * and footer branches follow the same first and last rules as getItemViewType, so the casts
     * match the holders created for those positions.
     */
    @Override public void onBindViewHolder(ViewHolder holder, int position)
    {
        if (cont.get(position).companysubsidiary_error != null)
        {
            placeError((ErrorViewHolder) holder, position);
        }
        else
        {
            if (position == 0)
            {
                placeHeader((HeaderViewHolder) holder, position);
            }
            else if (position == cont.size() - 1)
            {
                placeFooter((FooterViewHolder) holder, position);
            }
            else
            {
                placeSimple(holder, position);
            }
        }
    }

    public static class FooterViewHolder extends ViewHolder
    {
        FooterViewHolder(View itemView, StationAdapter adapter)
        {
            super(itemView, adapter);
        }
    }

    public static class ErrorViewHolder extends ViewHolder
    {
        SoinMediumTextView errorTitle;
        SoinRomanTextView errorText;
        ImageView errorImage;

        protected ErrorViewHolder()
        {
            super(null, null);
        }
    }

    public static class HeaderViewHolder extends ViewHolder
    {
        HeaderViewHolder(View itemView, StationAdapter adapter)
        {
            super(itemView, adapter);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        SoinRomanTextView

                name;
        ImageView
                stationSelector;
        View line;
        LinearLayout stationContainer;

        StationAdapter adapter;

        /**
         * Header, footer and divider holders all reuse these lookups. A layout without one of
         * these ids leaves that field null, since findViewById returns null for a missing id.
         */
        ViewHolder(View itemView, StationAdapter adapter)
        {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            line = itemView.findViewById(R.id.line);
            name = (SoinRomanTextView) itemView.findViewById(R.id.station_name);
            stationSelector = (ImageView) itemView.findViewById(R.id.station_selector);
            stationContainer = (LinearLayout) itemView.findViewById(R.id.station_name_container);
        }

        @Override public void onClick(View v)
        {
            String tag = cont.get(getAdapterPosition()).companysubsidiary_error;
        }
    }

    /**
     * The error row shows the entry's id as its title and its name as the body. An empty error
     * string selects logo_tockall, and any other value selects the second drawable.
     */
    public void placeError(ErrorViewHolder holder, int position)
    {
        Companysubsidiary c = cont.get(position);
        holder.errorTitle.setText(c.companysubsidiary_id);
        holder.errorText.setText(c.companysubsidiary_name);
        holder.errorImage.setImageDrawable(activity.getResources().getDrawable(c.companysubsidiary_error.equals("") ? R.drawable.logo_tockall : R.drawable.logo_tockall_gris));
    }

    /**
     * The header and footer differ from plain rows only in keeping their layout's own selector
     * image. Both are tinted the same way.
     */
    public void placeHeader(HeaderViewHolder holder, int position)
    {
        holder.name.setText(cont.get(position).companysubsidiary_name);
        holder.stationSelector.setColorFilter(Color.parseColor("#" + color));
        holder.line.setBackgroundColor(Color.parseColor("#" + color));
    }

    public void placeFooter(FooterViewHolder holder, int position)
    {
        holder.name.setText(cont.get(position).companysubsidiary_name);
        holder.stationSelector.setColorFilter(Color.parseColor("#" + color));
        holder.line.setBackgroundColor(Color.parseColor("#" + color));
    }

    /**
     * A relation whose parada is "1" gets the stseleccionado marker, and any other value gets the
     * plain station marker. Both are then tinted with the route color.
     */
    public void placeSimple(ViewHolder holder, int position)
    {
        holder.name.setText(cont.get(position).companysubsidiary_name);
        holder.stationSelector.setImageResource(cont.get(position).relation.parada.equals("1") ? R.drawable.stseleccionado : R.drawable.station);
        holder.stationSelector.setColorFilter(Color.parseColor("#" + color));
        holder.line.setBackgroundColor(Color.parseColor("#" + color));
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
