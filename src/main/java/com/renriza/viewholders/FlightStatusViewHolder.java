package com.renriza.viewholders;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renriza.R;
import com.renriza.adapters.SimpleFlightAdapter;
import com.renriza.model.tock.Tock;

/**
 * System tock of an airport: its company is the airport, whose live board (SimpleFlightAdapter)
 * shows in the list under the arrivals, departures and my flights tabs.
 */
public class FlightStatusViewHolder extends RecyclerView.ViewHolder {

    public View itemView;
    public RecyclerView list;

    public FlightStatusViewHolder(View itemView, final RecyclerView.Adapter adapter) {
        super(itemView);
        this.itemView = itemView;
        list = itemView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
    }


    public static void view(final FlightStatusViewHolder vh, final int position, final Tock tock, final Activity a) {
        SimpleFlightAdapter board = new SimpleFlightAdapter(a, tock.company);
        vh.list.setAdapter(board);
        for (int tab : new int[]{R.id.arrivals, R.id.departures, R.id.my_flights}) {
            vh.itemView.findViewById(tab).setOnClickListener(board);
        }
        // a recycled card opens on its first tab again
        vh.itemView.findViewById(R.id.arrivals).performClick();
    }

}
