/*
 * Lists roads as rows, switching to an error row for any road whose road_error is set. Normal rows
 * show the name in the road's color, an online or offline status and the first schedule line.
 * Tapping a normal row stores its id on RoutesActivity and opens a StationFragment. The backing
 * list is a static field that every instance shares and that the holders' click handler reads
 * directly, so Refresh or a newly built adapter replaces it for all of them.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renriza.R;
import com.renriza.activitys.RoutesActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.fragments.profiles.company.StationFragment;
import com.renriza.model.Road;

import java.util.ArrayList;
import java.util.List;

public class RoadsAdapter extends RecyclerView.Adapter<RoadsAdapter.ViewHolder>{

    private static List<Road> cont = new ArrayList<Road>();
    Activity activity;
    int space_height = 0;
    public boolean isList;


    /**
     * This assigns the static list through this, so the last adapter built decides what every
     * instance shows; activity must be a RoutesActivity for taps to work.
     */
    public RoadsAdapter(List<Road> cont, Activity activity) {
        this.activity = activity;
        this.cont = cont;
    }

    /**
     * Swaps in the new list and redraws every row; there is no diffing.
     */
    public void Refresh(List<Road> road){
        cont = road;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks error rows; onCreateViewHolder and onBindViewHolder branch on the same
        // null check, so the cast made while binding matches the holder that was created.
        return cont.get(position).road_error != null ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;

        if(i == 1){    // be error
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_error, viewGroup, false);

            // ErrorViewHolder extends ViewHolder, which lets both kinds be returned through this
            // adapter's holder type.
            return new ErrorViewHolder(v, RoadsAdapter.this);
        }

        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_routes, viewGroup, false);

        return new ViewHolder(v, RoadsAdapter.this);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        if(cont.get(i).road_error != null){
            placeError((ErrorViewHolder) viewHolder,i);
        } else {
            RoadSquare(viewHolder,i);
        }
    }

    /**
     * Error rows reuse road fields: road_id as the title and road_name as the message. An empty
     * road_error selects the first drawable, and any other value selects the second.
     */
    public void placeError(ErrorViewHolder holder, int position){
        Road current = cont.get(position);
        holder.errorTitle.setText(current.road_id);
        holder.errorText.setText(current.road_name);
        holder.errorImage.setImageDrawable(activity.getResources().getDrawable( current.road_error.equals("")? R.drawable.error_text_1 : R.drawable.error_text_2));
    }

    public void RoadSquare(ViewHolder holder, int position){

        holder.name.setText(cont.get(position).road_name);

        // Colors are accepted with or without a leading #: "ff8800" and "#ff8800" both become
        // "#ff8800". Color.parseColor throws IllegalArgumentException for other malformed text.
        if(cont.get(position).road_color !=null && !cont.get(position).road_color.equals("")) {
            holder.name.setTextColor(Color.parseColor("#"+cont.get(position).road_color.replace("#","")));
        }

        // Availability "0" means offline, with grey text; null, empty or any other value shows
        // online, in white.
        holder.status.setText(cont.get(position).road_available != null && !cont.get(position).road_available.equals("")? (cont.get(position).road_available.equals("0")? activity.getString(R.string.offline) :  activity.getString(R.string.online)) : activity.getString(R.string.online) );
        holder.road.setTextColor(Color.parseColor( cont.get(position).road_available != null && !cont.get(position).road_available.equals("") && cont.get(position).road_available.equals("0") ? "#737272" : "#FFFFFF"));
        holder.status.setTextColor(Color.parseColor( cont.get(position).road_available != null && !cont.get(position).road_available.equals("") && cont.get(position).road_available.equals("0") ? "#737272" : "#FFFFFF") );

        // Schedule text is split on CRLF and only the first line is shown; text with no CRLF is
        // shown whole.
        String[] horarios = cont.get(position).road_horario.split("\r\n");

        holder.road.setText(horarios[0]);

    }

    /**
     * The id goes into a static field on RoutesActivity before the fragment opens, and the cast
     * requires the hosting activity to be a RoutesActivity.
     */
    public void openRouteStations( int position) {
        RoutesActivity.roadId = cont.get(position).road_id;
        ((RoutesActivity) activity).OpenView(new StationFragment());
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        RoadsAdapter adapter;
        SoinMediumTextView name, road, status;

        ViewHolder(View v, RoadsAdapter adapter) {
            super(v);
            this.adapter = adapter;
            v.setOnClickListener(this);
            this.name = (SoinMediumTextView) v.findViewById(R.id.station_name);
            this.road = (SoinMediumTextView) v.findViewById(R.id.road_start_finish);
            this.status = (SoinMediumTextView) v.findViewById(R.id.road_status);
        }

        @Override
        public void onClick(View v) {

            // Error holders inherit this listener, so this check stops error rows from navigating.
            if(cont.get(getAdapterPosition()).road_error == null) {// not be error
                adapter.openRouteStations(getAdapterPosition());
            }
        }
    }

    public static class ErrorViewHolder extends ViewHolder{

        SoinMediumTextView errorTitle;
        SoinRomanTextView errorText;
        ImageView errorImage;

        ErrorViewHolder(View v, RoadsAdapter adapter) {
            super(v, adapter);
            this.errorImage = (ImageView) v.findViewById(R.id.error_image);
            this.errorText = (SoinRomanTextView) v.findViewById(R.id.error_text);
            this.errorTitle = (SoinMediumTextView) v.findViewById(R.id.error_title);
        }
    }

}
