/*
 * Shows companies as cards with a cover image and a picture, and shows an error row for any entry
 * whose company_error is set. Tapping a card without an error opens RoutesActivity for that
 * company with its stations shown. The list is a static field shared by all instances and read by
 * the static nested ViewHolder. isList switches the bottom-spacer rule between single-column and
 * two-column layouts.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.RoutesActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.model.Company;

import java.util.ArrayList;
import java.util.List;

public class StationsAdapter extends RecyclerView.Adapter<StationsAdapter.ViewHolder>
{
    Activity activity;
    private static List<Company> cont = new ArrayList<>();

    /**
     * Set by the caller. When false, the bottom-spacer rule assumes the last row can hold two
     * cards.
     */
    public boolean isList;
    /**
     * The spacer height from the card layout, read once from the first bound card and then reused,
     * since bound holders have their height overwritten.
     */
    int space_height = 0;

    public StationsAdapter(List<Company> c, Activity a)
    {
        activity = a;
        cont = c;
    }

    /**
     * Swaps the shared static list and redraws all rows.
     */
    public void Refresh(List<Company> c)
    {
        cont = c;
        notifyDataSetChanged();
    }

    @Override public int getItemCount()
    {
        return cont.size();
    }

    /**
     * Type 1 means an error row and type 0 a card. onCreateViewHolder and onBindViewHolder both
     * depend on this split.
     */
    @Override public int getItemViewType(int position)
    {
        return cont.get(position).company_error != null ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // getItemViewType returns 1 for entries that carry an error, 0 otherwise.
        if (viewType == 1)
        {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error, parent, false);
            return new ErrorViewHolder(view, this);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_station_alt, parent, false);
            return new ViewHolder(view, this);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        if (cont.get(position).company_error != null)
        {
            placeError((ErrorViewHolder) holder, position);
        }
        else
        {
            // The height is captured before the line below can set it to 0. Reading it later from
            // a recycled holder could return 0.
            if (space_height == 0)
            {
                space_height = holder.space_last.getLayoutParams().height;
            }
            // The last card always gets the spacer. In grid mode with an even count, the one
            // before it does too. Example: 6 cards in a grid puts the spacer on positions 4 and 5;
            // 5 cards puts it only on 4; every other card gets 0.
            holder.space_last.getLayoutParams().height = (cont.size() - 1 == position || (!isList && cont.size() % 2 == 0 && cont.size() - 2 == position) ? space_height : 0);
            PlaceSquare(holder, position);
        }
    }

    public static class ErrorViewHolder extends ViewHolder
    {
        SoinMediumTextView errorTitle;
        SoinRomanTextView errorText;
        ImageView errorImage;

        /**
         * Adds the error title, text and image lookups on top of the base card lookups.
         */
        ErrorViewHolder(View itemView, StationsAdapter adapter)
        {
            super(itemView, adapter);
            errorImage = (ImageView) itemView.findViewById(R.id.error_image);
            errorText = (SoinRomanTextView) itemView.findViewById(R.id.error_text);
            errorTitle = (SoinMediumTextView) itemView.findViewById(R.id.error_title);

        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        ImageView
                cover, icon, imageUser;
        SoinMediumTextView

                name, category;
        View
                space_last;

        StationsAdapter adapter;

        ViewHolder(View itemView, StationsAdapter adapter)
        {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            imageUser = (ImageView) itemView.findViewById(R.id.image);

            name = (SoinMediumTextView) itemView.findViewById(R.id.name);
            category = (SoinMediumTextView) itemView.findViewById(R.id.category);
            icon = (ImageView) itemView.findViewById(R.id.transport_icon);
            space_last = itemView.findViewById(R.id.space_last);
        }

        /**
         * NO_POSITION means the row is no longer bound to data, so the tap is ignored. Error rows
         * are not clickable destinations.
         */
        @Override public void onClick(View v)
        {

            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
            {
                return;
            }
            String tag = cont.get(pos).company_error;
            if (tag == null)
            {
                adapter.OpenPlace(pos);
            }

        }
    }

    /**
     * Shows the entry's id as the title and its name as the text. An empty error string picks
     * logo_tockall, and anything else picks the second drawable.
     */
    public void placeError(ErrorViewHolder holder, int position)
    {
        Company c = cont.get(position);
        holder.errorTitle.setText(c.company_id);
        holder.errorText.setText(c.company_name);
        holder.errorImage.setImageDrawable(activity.getResources().getDrawable(c.company_error.equals("") ? R.drawable.logo_tockall : R.drawable.logo_tockall_gris));
    }

    /**
     * Both images load asynchronously through Ion with the application context, so the requests
     * are not tied to the activity.
     */
    public void PlaceSquare(ViewHolder holder, int position)
    {
        holder.name.setText(cont.get(position).company_name);
        String images = cont.get(position).company_cover_url;
        Ion.with(MyApplication.Companion.getAppContext()).load(images).intoImageView(holder.cover);
        String imagesUser = cont.get(position).company_picture_url;
        Ion.with(MyApplication.Companion.getAppContext()).load(imagesUser).intoImageView(holder.imageUser);
    }

    /**
     * Passes the company's cover, id and name as background, route id and route name, and sets
     * showStations to true.
     */
    public void OpenPlace(int pos)
    {
        Intent i = new Intent(activity, RoutesActivity.class);
        i.putExtra("backgroundUrl", cont.get(pos).company_cover_url);
        i.putExtra("routeId", cont.get(pos).company_id);
        i.putExtra("routeName", cont.get(pos).company_name);
        i.putExtra("showStations", true);
        activity.startActivity(i);
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
