/*
 * Shows one company's flight board five rows at a time, moving to the next five every five seconds
 * and fetching another server page once the rotation passes the end of what is stored. The
 * tri-state isArrivals selects the tab: true for arrivals, false for departures, null for my
 * flights. Each tab keeps its own accumulated list and server page counter. loadFlights appends
 * results to the current tab's list. show and the runnable cut that list into a slice by sub_pag
 * and hand it to Refresh. Binding the slice's last row schedules the runnable again, which keeps
 * the rotation going.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.decoder.JSONManagerFlightTracker;
import com.renriza.flighttacker.AirportActivity;
import com.renriza.model.Company;
import com.renriza.model.ConstantsFlightTracker;
import com.renriza.model.FidsData;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.List;

public class SimpleFlightAdapter extends RecyclerView.Adapter<SimpleFlightAdapter.ViewHolder> implements View.OnClickListener
{
    Activity activity;
    /**
     * The slice on screen, a subList view of one tab list. Refresh replaces it, and it never holds
     * more than five rows.
     */
    private List<FidsData> cont = new ArrayList<>();

    /**
     * Tri-state tab selector. It is a boxed Boolean so that null can stand for the my-flights tab.
     */
    public Boolean isArrivals = true;
    Company company;
    RecyclerView mRecyclerView;

    /**
     * Per-tab flight lists. They only grow, each through the loadFlights callback for that tab.
     */
    private List<FidsData> departures = new ArrayList<>(), arrivals = new ArrayList<>(), myFlights = new ArrayList<>();

    /**
     * Opens the airport screen for the adapter's company, not for the tapped flight, so every row
     * leads to the same screen.
     */
    public void OpenAirportStatus(View v)
    {
        Intent i = new Intent(v.getContext(), AirportActivity.class);
        i.putExtra("company_id", company.company_id);
        i.putExtra("company_name", company.company_name);
        i.putExtra("company_cover_url", company.company_cover_url);
        v.getContext().startActivity(i);
    }

    /**
     * Each tab button cancels the pending rotation, blanks the list, sets the tab and restarts at
     * the first slice. isArrivals must be set before loadFlights, because the request reads it.
     * The tapped button is then highlighted and the other two buttons, found through the shared
     * parent, lose their background.
     */
    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.arrivals:
                if (clock != null)
                {
                    clock.removeCallbacks(runnable);
                }
                Refresh(new ArrayList<FidsData>());
                isArrivals = true;
                sub_pag = 1;
                // If a request is already running this call is dropped, and that request's
                // callback notices the tab change and loads again.
                loadFlights(company_id);
                v.setBackgroundResource(R.drawable.selected_borders);
                ((View) v.getParent()).findViewById(R.id.departures).setBackgroundColor(0);
                ((View) v.getParent()).findViewById(R.id.my_flights).setBackgroundColor(0);
                break;
            case R.id.departures:
                if (clock != null)
                {
                    clock.removeCallbacks(runnable);
                }
                Refresh(new ArrayList<FidsData>());
                isArrivals = false;
                sub_pag = 1;
                loadFlights(company_id);
                v.setBackgroundResource(R.drawable.selected_borders);
                ((View) v.getParent()).findViewById(R.id.arrivals).setBackgroundColor(0);
                ((View) v.getParent()).findViewById(R.id.my_flights).setBackgroundColor(0);
                break;
            case R.id.my_flights:
                if (clock != null)
                {
                    clock.removeCallbacks(runnable);
                }
                Refresh(new ArrayList<FidsData>());
                isArrivals = null;
                sub_pag = 1;
                loadFlights(company_id);
                v.setBackgroundResource(R.drawable.selected_borders);
                ((View) v.getParent()).findViewById(R.id.departures).setBackgroundColor(0);
                ((View) v.getParent()).findViewById(R.id.arrivals).setBackgroundColor(0);
                break;
        }
    }

    /**
     * Forwards every row tap to the adapter that created it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView
                name_city,
                gate,
                flight,
                status;

        SimpleFlightAdapter adapter;

        ViewHolder(View itemView, SimpleFlightAdapter adapter)
        {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            name_city = (TextView) itemView.findViewById(R.id.name_city);
            gate = (TextView) itemView.findViewById(R.id.gate);
            flight = (TextView) itemView.findViewById(R.id.flight);
            status = (TextView) itemView.findViewById(R.id.status);
        }

        @Override public void onClick(View v)
        {
            adapter.OpenAirportStatus(v);
        }
    }

    /**
     * Needs mRecyclerView, which is set in onAttachedToRecyclerView. It replays the layout
     * animation on every slice change.
     */
    public void Refresh(List<FidsData> c)
    {

        cont = c;
        notifyDataSetChanged();
        mRecyclerView.scheduleLayoutAnimation();
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_flight, parent, false);

        return new ViewHolder(view, this);
    }

    @Override public void onBindViewHolder(ViewHolder holder, int position)
    {
        String gate_string;
        holder.name_city.setText(cont.get(position).city);
        holder.flight.setText(cont.get(position).flight);
        holder.status.setText(cont.get(position).remarksCode);
        // The status color is looked up in ConstantsFlightTracker.colorStatus, keyed by the same
        // remarks code that is shown as text.
        holder.status.setTextColor(ConstantsFlightTracker.colorStatus.get(cont.get(position).remarksCode));
        // The gate label is the localized gate string followed directly by the gate value.
        gate_string = activity.getString(R.string.gate) + cont.get(position).gate;
        holder.gate.setText(gate_string);

        // Binding the last row of the slice schedules the next rotation in 5 s.
        if (position == cont.size() - 1)
        {
            clock = new Handler();
            clock.postDelayed(runnable, 5000);
        }
    }

    /**
     * Starts loading right away, on the arrivals tab, since isArrivals begins true.
     */
    public SimpleFlightAdapter(Activity a, Company c)
    {
        activity = a;
        company = c;
        company_id = company.company_id;
        loadFlights(company_id);
    }

    String company_id;
    Handler clock = null;
    // Shows the next page of five flights; once the list is exhausted, requests more from the server
    Runnable runnable = new Runnable()
    {
        @Override public void run()
        {
            // Example with 12 stored flights: sub_pag 2 shows 5..10; sub_pag 3 has 15 > 12 and 2
            // left, so it shows 10..12; sub_pag 4 has -3 left, so it loads the next server page.
            sub_pag++;
            if (sub_pag * 5 <= (isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).size())
            {
                Refresh((isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).subList(sub_pag * 5 - 5, sub_pag * 5));
            }
            else if ((isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).size() - (sub_pag - 1) * 5 > 0)
            {
                Refresh((isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).subList(
                        (sub_pag - 1) * 5,
                        (isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).size()));
            }
            else
            {
                loadFlights(company_id);
            }
        }
    };

    /**
     * The server page counters start at 1 and move on only after a non-empty response, so an empty
     * reply asks for the same page again next time.
     */
    int pag_arrivals = 1, pag_departures = 1, pag_my_flights = 1, sub_pag = 1;
    /**
     * Lets only one request run at a time. Calls made while it is true are ignored.
     */
    boolean isLoad = false;

    public void loadFlights(String company_id)
    {
        if (!isLoad)
        {
            isLoad = true;
            // Captures the tab this request is for, so the callback can detect a tab switch.
            final Boolean tab = isArrivals;
            // The body carries the shared user parameters, a version flag, a flag whose name
            // depends on the tab, the company id and that tab's page number.
            Ion.with(activity)
                    .load("https://skyroute.example/ws/index.php/service/ws/ws_id/111")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter(isArrivals == null ? "data_my_flight" : (isArrivals ? "data_flight_arrival" : "data_flight_departure"), "1")
                    .setBodyParameter("company_id", company_id)
                    .setBodyParameter("page", "" + (isArrivals == null ? pag_my_flights : (isArrivals ? pag_arrivals : pag_departures)))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>()
                    {
                        @Override public void onCompleted(Exception e, JsonObject result)
                        {
                            // Cleared before the error check so a failed request does not block
                            // later loads. On failure the next tick requests again.
                            isLoad = false;

                            // The tab changed while this ran and its own load was dropped.
                            if (tab == null ? isArrivals != null : !tab.equals(isArrivals))
                            {
                                loadFlights(company_id);
                                return;
                            }

                            if (e == null)
                            {
                                // Parsing is told the current tab, which the guard above has
                                // confirmed matches the request.
                                ArrayList<FidsData> asd = JSONManagerFlightTracker.Flights(result, isArrivals);
                                if (asd.size() > 0)
                                {
                                    // Appends to the tab's list and advances its page counter only
                                    // when the page had rows.
                                    if (isArrivals == null)
                                    {
                                        myFlights.addAll(asd);
                                        pag_my_flights++;
                                    }
                                    else if (isArrivals)
                                    {
                                        arrivals.addAll(asd);
                                        pag_arrivals++;
                                    }
                                    else
                                    {
                                        departures.addAll(asd);
                                        pag_departures++;
                                    }
                                    show();
                                }
                                // After any successful reply the display restarts from the first
                                // slice of the tab's list. When the reply was empty, this means
                                // the stored flights are cycled again.
                                sub_pag = 1;
                                show();
                            }
                            else
                            {
                                // On failure the rotation is re-armed. The runnable advances
                                // sub_pag, and if the list is still exhausted it calls loadFlights
                                // again.
                                clock = new Handler();
                                clock.postDelayed(runnable, 5000);
                            }
                        }
                    });
        }
    }

    /**
     * Does nothing for an empty list. Otherwise it shows a full slice, then the shorter tail, and
     * past the end wraps to the first slice. Example with 7 flights and sub_pag 3: 15 > 7 and 7 -
     * 10 < 0, so sub_pag becomes 1 and 0..5 is shown. The recursion ends because the list is
     * non-empty.
     */
    public void show()
    {
        if ((isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).size() > 0)
        {
            if (sub_pag * 5 <= (isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).size())
            {
                Refresh((isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).subList(sub_pag * 5 - 5, sub_pag * 5));
            }
            else if ((isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).size() - (sub_pag - 1) * 5 > 0)
            {
                Refresh((isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).subList(
                        (sub_pag - 1) * 5,
                        (isArrivals == null ? myFlights : (isArrivals ? arrivals : departures)).size()));
            }
            else
            {
                sub_pag = 1;
                show();
            }
        }
    }

    @Override public int getItemCount()
    {
        return cont.size();
    }

    /**
     * Keeps the RecyclerView so that Refresh can schedule layout animations.
     */
    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        mRecyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }
}
