/*
 * Feeds a horizontal strip of text labels whose taps are forwarded to static members of
 * PostTockActivity2. Each cell is one fifth of the screen width, measured once in the constructor.
 * The cell at visible_category is drawn opaque and the rest are half transparent.
 */
package com.renriza.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.R;
import com.renriza.activitys.PostTockActivity2;
import com.renriza.customviews.SoinMediumTextView;

public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.ViewHolder>{
    /**
     * Index of the highlighted label; nothing in this class changes it.
     */
    public int visible_category = 3;
    private String[] SubjectValues;
    Context context;
    public Point size;

    public SimpleAdapter(Context context, String[] mainString, Activity activity) {
        this.SubjectValues = mainString;
        this.context = context;

        // The display size is captured once here and never measured again by this adapter.
        Display display = activity.getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_post_camera_bottom, parent, false);

        return new ViewHolder(view, SimpleAdapter.this);
    }


    private void selectCategory(int position){
        // Only position 3 passes true; positions 3 and 4 also call setFacing(0) on the shared
        // camera view.
        PostTockActivity2.clickAltenatives(position, position == 3);
        if(position == 3 || position == 4) {
            // switch the camera to facing 0
            PostTockActivity2.mCameraView.setFacing(0);
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // For example, a 1080 px wide display gives 216 px cells, so five fit across.
        holder.itemView.getLayoutParams().width = size.x/5;
        holder.itemView.setAlpha(visible_category == position? 1f : 0.5f);
        holder.textView.setText(SubjectValues[position]);

        // Positions 0, 1, 6 and 7 get no click action. Clearing the listener matters because a
        // recycled holder would otherwise keep the one set for a clickable position.
        if(position != 0 && position != 1 && position != 6 && position != 7) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCategory(position);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {

       return SubjectValues.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SoinMediumTextView textView;
        SimpleAdapter adapter;

        public ViewHolder(View itemView, SimpleAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            textView = (SoinMediumTextView)itemView.findViewById(R.id.post_camera_bottom_list_text);

        }
    }
}
