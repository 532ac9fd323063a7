/*
 * Lists flight records in a RecyclerView and opens FlightStatusActivity for a tapped flight. A
 * null or empty list is replaced by a single null entry, which getItemViewType maps to type 0 and
 * onBindViewHolder draws as a fixed error row. Real entries are type 1 and go through showPlace.
 * showPlace fills text from the record and from the ConstantsFlightTracker maps, loads the airline
 * logo, and loads a city cover chosen by isArrivals, falling back to a randomly picked bundled
 * image. The same isArrivals value is passed to the detail screen.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.flighttacker.FlightStatusActivity;
import com.renriza.model.ConstantsFlightTracker;
import com.renriza.model.FidsData;
import com.renriza.utils.FilterImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FidsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity activity;
    private List<FidsData> cont = new ArrayList<>();
    /**
     * Boxed; showPlace treats null as false when choosing which airport code builds the cover URL.
     */
    public Boolean isArrivals = false;
    /**
     * Original spacer height, cached on the first bind because later binds set it to 0 on reused
     * views.
     */
    int space_height = 0;
    /**
     * Shared generator for the fallback cover number in showPlace.
     */
    Random rand = new Random();

    /**
     * A null or empty list becomes a one-entry list holding null, so exactly one error row shows;
     * an empty list passed in gets the null added to it directly.
     */
    public FidsAdapter(List<FidsData> data, Activity activity) {
        this.activity = activity;
        cont = data;
        if (cont == null || cont.size() == 0) {
            if (cont == null) {
                cont = new ArrayList<>();
            }
            cont.add(null);
        }
    }

    /**
     * Applies the same placeholder rule as the constructor before redrawing.
     */
    public void Refresh(List<FidsData> data) {
        cont = data;
        if (cont == null || cont.size() == 0) {
            if (cont == null) {
                cont = new ArrayList<>();
            }
            cont.add(null);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {

        // Null entries are type 0 and get the error layout; records are type 1. This numbering is
        // the reverse of CompanySubsidiaryAdapter's.
        if (cont.get(position) == null) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(2131493051, parent, false);
            return new ViewHolder(v, this);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(2131493118, parent, false);
            return new ErrorViewHolder(v, this);
        }
    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder poster, final int position) {

        if (cont.get(position) == null) {
            Error((ErrorViewHolder) poster, position);
        } else {
            showPlace((ViewHolder) poster, position);
        }
    }

    public void showPlace(ViewHolder poster, final int position) {

        if (space_height == 0) {
            space_height = poster.space_last.getLayoutParams().height;
        }

        // Only the last row keeps the bottom spacer, restored from the cached height; others are
        // zeroed because holders are reused.
        if ((cont.size() - 1 == position)) {
            poster.space_last.getLayoutParams().height = space_height;
        } else {
            poster.space_last.getLayoutParams().height = 0;
        }

        poster.name_arline.setText(cont.get(position).airlineName);
        poster.name_city.setText(cont.get(position).city);
        poster.flight.setText(cont.get(position).flight);
        poster.time.setText(cont.get(position).currentGateTime);
        // Status text and color are both looked up in ConstantsFlightTracker by the record's
        // remarksCode.
        poster.status.setText(ConstantsFlightTracker.textStatus.get(cont.get(position).remarksCode));
        poster.status.setTextColor(ConstantsFlightTracker.colorStatus.get(cont.get(position).remarksCode));

        Ion.with(activity).load(cont.get(position).airlineLogoUrlPng).intoImageView(poster.image_arline);

        // The cover URL is a fixed base plus an airport code plus ".jpg": airportCode when
        // isArrivals is true, destinationAirportCode otherwise, so a code of MEX gives a path
        // ending in "MEX.jpg".
        String cityCode = "http://cityimages.example/ws/images/city/";
        if (isArrivals != null && isArrivals) {
            cityCode += cont.get(position).airportCode;
        } else {
            cityCode += cont.get(position).destinationAirportCode;
        }
        cityCode += ".jpg";

        // Random fallback cover if the city image can't be loaded
        int fondeoCont = rand.nextInt(13) + 1;
        // nextInt(13) + 1 ranges from 1 to 13, so a roll of 4 gives the name "portadas_vuelos_5".
        String imageCity = "portadas_vuelos_" + fondeoCont;
        // The name is resolved through FilterImage.getResourseDrawable and shown by Ion only if
        // the city image fails.
        Ion.with(activity).load(cityCode).withBitmap().error(FilterImage.getResourseDrawable(imageCity)).intoImageView(poster.cover);

    }

    /**
     * Copies the tapped record's fields and isArrivals into extras for FlightStatusActivity.
     */
    public void openDetal(int position) {
        Intent intent = new Intent(activity, FlightStatusActivity.class);
        intent.putExtra("isArrivals", isArrivals);
        intent.putExtra("code", cont.get(position).code);
        intent.putExtra("type", cont.get(position).type);
        intent.putExtra("id", cont.get(position).id);

        intent.putExtra("flightId", cont.get(position).flightId);
        intent.putExtra("airlineName", cont.get(position).airlineName);
        intent.putExtra("airlineCode", cont.get(position).airlineCode);
        intent.putExtra("airlineLogoUrlPng", cont.get(position).airlineLogoUrlPng);
        intent.putExtra("flight", cont.get(position).flight);
        intent.putExtra("remarksCode", cont.get(position).remarksCode);
        intent.putExtra("airportCode", cont.get(position).airportCode);
        intent.putExtra("city", cont.get(position).city);
        intent.putExtra("gate", cont.get(position).gate);
        intent.putExtra("currentDate", cont.get(position).currentDate);
        intent.putExtra("currentGateTime", cont.get(position).currentGateTime);
        intent.putExtra("operatingAirlineCode", cont.get(position).operatingAirlineCode);
        intent.putExtra("destinationAirportCode", cont.get(position).destinationAirportCode);
        activity.startActivity(intent);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image_arline;
        ImageView cover;
        TextView name_arline;
        TextView name_city;
        TextView flight;
        TextView time;
        TextView status;
        View space_last;
        FidsAdapter adapter;

        ViewHolder(View itemView, FidsAdapter adp) {
            super(itemView);
            adapter = adp;
            itemView.setOnClickListener(this);
            image_arline = itemView.findViewById(R.id.image_arline);
            cover = itemView.findViewById(R.id.cover);

            name_arline = itemView.findViewById(R.id.name_arline);
            name_city = itemView.findViewById(R.id.name_city);
            flight = itemView.findViewById(R.id.flight);
            time = itemView.findViewById(R.id.time);
            status = itemView.findViewById(R.id.status);
            space_last = itemView.findViewById(R.id.space_last);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Ignores taps that arrive while the row has no adapter position, such as during a
            // removal.
            if (position != RecyclerView.NO_POSITION) {
                adapter.openDetal(position);
            }
        }
    }


    /**
     * Not a ViewHolder subclass and sets no click listener, so tapping the error row does nothing.
     */
    public static class ErrorViewHolder extends RecyclerView.ViewHolder {

        ImageView errorImage;
        TextView errorText;
        TextView errorTitle;


        ErrorViewHolder(View itemView, FidsAdapter cityAdapter) {
            super(itemView);
            errorImage = itemView.findViewById(R.id.error_image);
            errorText = itemView.findViewById(R.id.error_text);
            errorTitle = itemView.findViewById(R.id.error_title);
        }
    }

    /**
     * Fills the error row with a blank title, a fixed no-flights message and a fixed drawable;
     * position is not used.
     */
    public void Error(ErrorViewHolder poster, final int position) {
        poster.errorTitle.setText(" ");
        poster.errorText.setText("¡No hay vuelos! ");

        Drawable d = activity.getResources().getDrawable(2131231387);
        poster.errorImage.setImageDrawable(d);
    }
}
