/*
 * Offers a fixed row of crop aspect ratios in a RecyclerView and reports the one the user picks.
 * selectedRatio holds the chosen ratio and lastSelectedView the on-screen view currently drawn as
 * selected. onBindViewHolder keeps that view reference in step with recycling, and the click
 * handler moves the highlight and notifies the listener.
 */
package com.renriza.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.R;
import com.renriza.cropiwa.AspectRatio;
import com.renriza.cropiwa.AspectRatioPreviewView;

import java.util.Arrays;
import java.util.List;

public class AspectRatioPreviewAdapter extends RecyclerView.Adapter<AspectRatioPreviewAdapter.ViewHolder> {

    public interface OnNewSelectedListener {

        void onNewAspectRatioSelected(AspectRatio newRatio);
    }



    private List<AspectRatio> ratios;

    /**
     * May be null when the selected ratio is scrolled off screen and its view has been rebound to
     * another ratio.
     */
    private AspectRatioPreviewView lastSelectedView;
    private AspectRatio selectedRatio;

    private OnNewSelectedListener listener;


    public AspectRatioPreviewAdapter() {
        ratios = Arrays.asList(
                new AspectRatio(3, 2),
                new AspectRatio(4, 3),
                new AspectRatio(5, 4),
                new AspectRatio(1, 1),
                new AspectRatio(4, 5),
                new AspectRatio(3, 4),
                new AspectRatio(2, 3));

        selectedRatio = ratios.get(3); //1:1
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_aspect_ration_preview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AspectRatio ratio = ratios.get(position);
        holder.ratioView.setAspectRatio(ratio);

        // Matching uses equals, so a recycled view is highlighted again whenever it is bound to
        // the selected ratio.
        if (ratio.equals(selectedRatio)) {
            lastSelectedView = holder.ratioView;
            holder.ratioView.setSelected(true);
        } else {
            holder.ratioView.setSelected(false);
            // A view that used to hold the selection but now shows another ratio must stop being
            // treated as selected, or a later click would clear the wrong view.
            if (lastSelectedView == holder.ratioView) {
                lastSelectedView = null;
            }
        }
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }


    public void setListener(OnNewSelectedListener listener) {
        this.listener = listener;
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AspectRatioPreviewView ratioView;


        public ViewHolder(View itemView) {
            super(itemView);
            ratioView = (AspectRatioPreviewView) itemView.findViewById(R.id.aspect_ratio_preview);

            ratioView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            //don't react if user clicked on already selected ratio
            if (lastSelectedView == ratioView) {
                // Here the click only resyncs selectedRatio from the view, and no listener call is
                // made.
                selectedRatio = ratioView.getRatio();
                return;
            }

            //don't react if user clicked on already selected ratio
            AspectRatio newRatio = ratioView.getRatio();
            if (newRatio.equals(selectedRatio)) return;

            if (lastSelectedView != null) {
                lastSelectedView.setSelected(false);
            }

            ratioView.setSelected(true);
            selectedRatio = ratioView.getRatio();
            lastSelectedView = ratioView;

            // The listener is optional and is told only after both views' selected states and the
            // stored ratio are updated.
            if (listener != null) {
                listener.onNewAspectRatioSelected(selectedRatio);
            }
        }
    }
}
