/*
 * Shows product photos as image rows, loading each photo URL through Ion into the row's ImageView.
 * The adapter keeps the caller's list itself, so the item count follows that list. isCenterInside
 * is read only when a holder is created, so it must be set before rows are built.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.model.ProductPhoto;

import java.util.ArrayList;
import java.util.List;

public class ProductPhotoAdapter extends RecyclerView.Adapter<ProductPhotoAdapter.ViewHolder> {

    Activity activity;
    private List<ProductPhoto> cont = new ArrayList<>();
    public boolean isCenterInside = false;

    public ProductPhotoAdapter(List<ProductPhoto> conts, Activity act) {
        // Replaces the initial empty list with the caller's list by reference, not by copy.
        cont = conts;
        activity = act;
    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.layout_image_item, parent, false);
        ViewHolder vh = new ViewHolder(v, this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaceSquare(holder, position);
    }

    public void PlaceSquare(ViewHolder iv, int position) {
        String url = cont.get(position).productphoto_image_url;
        // For URLs containing "appserver", every "https" in the text is replaced with "http";
        // other URLs load unchanged. The application context is used for loading instead of the
        // activity.
        Ion.with(MyApplication.Companion.getAppContext()).load(url.contains("appserver") ? url.replace("https", "http") : url).withBitmap().smartSize(false).intoImageView(iv.photo);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        ProductPhotoAdapter adapter;
        ImageView photo;

        ViewHolder(View itemView, ProductPhotoAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            this.itemView = itemView;
            itemView.setOnClickListener(this);
            photo = (ImageView) itemView.findViewById(R.id.photo);
            // Applied only at creation, so holders built before the flag changes keep the layout's
            // scale type.
            if(adapter.isCenterInside){
                photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
