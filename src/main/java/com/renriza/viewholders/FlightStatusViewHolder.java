package com.renriza.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.decoder.Base64ParseToUrl;
import com.renriza.decoder.JSONManagerFlightTracker;
import com.renriza.flighttacker.FlightStatusActivity;
import com.renriza.model.ConstantsFlightTracker;
import com.renriza.model.FidsData;
import com.renriza.model.tock.Tock;
import com.renriza.singletons.DataUser;
import com.renriza.utils.FilterImage;

import java.util.ArrayList;

/**
 * Tock that shows the status of one flight. The tock's text names the flight (for example
 * "AM 402") and its company is the airport; the flight is looked up among that airport's
 * departures and arrivals. A tap opens FlightStatusActivity for it.
 */
public class FlightStatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View itemView;
    public ImageView cover, imageAirline;
    public TextView flight, nameCity, status, time, gate;
    public View loader;
    private Activity activity;
    private String tockId;
    private FidsData data;
    private Boolean isArrivals;

    public FlightStatusViewHolder(View itemView, final RecyclerView.Adapter adapter) {
        super(itemView);
        this.itemView = itemView;
        cover = itemView.findViewById(R.id.cover);
        imageAirline = itemView.findViewById(R.id.image_arline);
        flight = itemView.findViewById(R.id.flight);
        nameCity = itemView.findViewById(R.id.name_city);
        status = itemView.findViewById(R.id.status);
        time = itemView.findViewById(R.id.time);
        gate = itemView.findViewById(R.id.gate);
        loader = itemView.findViewById(R.id.loader);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (data != null) {
            openStatus(activity, data, isArrivals);
        }
    }


    public static void view(final FlightStatusViewHolder vh, final int position, final Tock tock, final Activity a) {
        vh.activity = a;
        vh.tockId = tock.tock_id;
        vh.data = null;
        vh.isArrivals = null;

        final String code = tock.tock_content == null ? "" : Html.fromHtml(tock.getTock_content()).toString().trim();
        String companyId = tock.company_id != null ? tock.company_id : (tock.company != null ? tock.company.company_id : null);

        vh.flight.setText(code);
        vh.nameCity.setText("");
        vh.time.setText("");
        vh.gate.setText("");
        vh.status.setText("");
        vh.imageAirline.setImageDrawable(null);
        vh.cover.setImageDrawable(null);

        if (code.isEmpty() || companyId == null) {
            vh.loader.setVisibility(View.GONE);
            vh.status.setText("Vuelo no encontrado");
            return;
        }
        vh.loader.setVisibility(View.VISIBLE);

        Ion.with(MyApplication.Companion.getAppContext())
                .load("https://flights.example/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_flight_arrival", "1")
                .setBodyParameter("data_flight_departure", "1")
                .setBodyParameter("company_id", companyId)
                .setBodyParameter("like", toBase64(code.replace(" ", "")))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // the holder may show another tock by now
                        if (tock.tock_id == null ? vh.tockId != null : !tock.tock_id.equals(vh.tockId)) {
                            return;
                        }
                        vh.loader.setVisibility(View.GONE);
                        if (e != null || result == null) {
                            vh.status.setText("No se pudo consultar el vuelo");
                            return;
                        }
                        ArrayList<FidsData> departures = JSONManagerFlightTracker.Flights(result, false);
                        ArrayList<FidsData> arrivals = JSONManagerFlightTracker.Flights(result, true);
                        FidsData found = find(departures, code);
                        boolean arrival = false;
                        if (found == null) {
                            found = find(arrivals, code);
                            arrival = found != null;
                        }
                        if (found == null) {
                            vh.status.setText("Vuelo no encontrado");
                            return;
                        }
                        vh.data = found;
                        vh.isArrivals = arrival;
                        show(vh, found, arrival);
                    }
                });
    }

    private static void show(FlightStatusViewHolder vh, FidsData f, boolean arrival) {
        vh.flight.setText(f.flight);
        vh.nameCity.setText(f.city);
        vh.time.setText(f.currentGateTime);
        vh.gate.setText(vh.activity.getString(R.string.gate) + " " + (f.gate == null ? "" : f.gate));
        String text = ConstantsFlightTracker.textStatus.get(f.remarksCode);
        vh.status.setText(text != null ? text : f.remarksCode);
        Integer color = ConstantsFlightTracker.colorStatus.get(f.remarksCode);
        if (color != null) {
            vh.status.setTextColor(color);
        }
        if (f.airlineLogoUrlPng != null) {
            Ion.with(vh.activity).load(f.airlineLogoUrlPng).intoImageView(vh.imageAirline);
        }
        String cityCode = arrival ? f.airportCode : f.destinationAirportCode;
        Ion.with(vh.activity).load("http://cityimages.example/ws/images/city/" + cityCode + ".jpg")
                .withBitmap().error(FilterImage.getResourseDrawable("portadas_vuelos_1")).intoImageView(vh.cover);
    }

    /**
     * The flight whose code matches, ignoring spaces and case; else the first one listed.
     */
    private static FidsData find(ArrayList<FidsData> flights, String code) {
        String wanted = code.replace(" ", "");
        for (FidsData f : flights) {
            if (f != null && f.flight != null && f.flight.replace(" ", "").equalsIgnoreCase(wanted)) {
                return f;
            }
        }
        for (FidsData f : flights) {
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Same extras as a row of the airport's flight list.
     */
    private static void openStatus(Activity a, FidsData f, Boolean isArrivals) {
        Intent intent = new Intent(a, FlightStatusActivity.class);
        intent.putExtra("isArrivals", isArrivals);
        intent.putExtra("code", f.code);
        intent.putExtra("type", f.type);
        intent.putExtra("id", f.id);
        intent.putExtra("flightId", f.flightId);
        intent.putExtra("airlineName", f.airlineName);
        intent.putExtra("airlineCode", f.airlineCode);
        intent.putExtra("airlineLogoUrlPng", f.airlineLogoUrlPng);
        intent.putExtra("flight", f.flight);
        intent.putExtra("remarksCode", f.remarksCode);
        intent.putExtra("airportCode", f.airportCode);
        intent.putExtra("city", f.city);
        intent.putExtra("gate", f.gate);
        intent.putExtra("currentDate", f.currentDate);
        intent.putExtra("currentGateTime", f.currentGateTime);
        intent.putExtra("operatingAirlineCode", f.operatingAirlineCode);
        intent.putExtra("destinationAirportCode", f.destinationAirportCode);
        a.startActivity(intent);
    }

    private static String toBase64(String str) {
        return Base64ParseToUrl.ParseBase64(Base64.encodeToString(str.getBytes(), Base64.DEFAULT)).replace("\n", "");
    }

}
