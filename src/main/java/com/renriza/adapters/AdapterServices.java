/*
 * Shows a list of service entries, each with a name and an image, and opens the service page when
 * a row is tapped. getView reuses the recycled row when one is passed, binds the Services item at
 * that position, hides the price field and starts an asynchronous image load with Ion.
 */
package com.renriza.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.activitys.ServiceActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.model.Services;

import java.util.ArrayList;

public class AdapterServices extends BaseAdapter {

    private Context context;

    private ArrayList<Services> items;

    public AdapterServices(Context mContext,ArrayList<Services> mItems){
        context = mContext;
        items = mItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Services getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay attached to an item if the list
        // changes.
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            // The row is inflated with no parent, which is what the InflateParams suppression
            // above covers.
            view = vi.inflate(R.layout.fragment_service_item,null);
        }

        final Services service = getItem(i);

        final SoinMediumTextView name = (SoinMediumTextView) view.findViewById(R.id.name);
        final String name_string = service.service_name;
        name_string.split(" ");
        name.setText(name_string);

        view.findViewById(R.id.price).setVisibility(View.GONE);

        final String image_url = service.service_image_url;

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // The placeholder is set first so a recycled row does not keep showing the previous item's
        // image while the new one loads.
        imageView.setImageResource(R.drawable.no_image);

        Ion.with(context)
                .load(image_url)
                .withBitmap()
                .smartSize(false)
                .intoImageView(imageView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceActivity.goToService(service.service_id);
            }
        });

        return view;
    }
}
