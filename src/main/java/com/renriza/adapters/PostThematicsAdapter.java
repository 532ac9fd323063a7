/*
 * Shows thematic circles for choosing the thematic of a post, with position 0 always drawn as a
 * "none" entry. Each other row shows the thematic's icon, its name, and two nested circles colored
 * from thematic_color. A click stores the chosen thematic id, or an empty string for the none
 * entry, in PostThematicFragment.zoneThematic, then calls PostThematicFragment.postTockToZone. The
 * list and activity are static, so the static ViewHolder can read them, and a newer adapter
 * replaces the data of older ones.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.login.R;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.customviews.TockallIconTextView;
import com.renriza.fragments.PostThematicFragment;
import com.renriza.model.Thematic;
import com.renriza.utils.FilterImage;

import java.util.ArrayList;
import java.util.List;

public class PostThematicsAdapter extends RecyclerView.Adapter<PostThematicsAdapter.ViewHolder> {

    /**
     * Whatever sits at index 0 is neither shown nor selectable as a thematic, because position 0
     * is drawn as the none entry.
     */
    private static List<Thematic> thematics = new ArrayList<>();
    static Activity activity;

    public PostThematicsAdapter(List<Thematic> themes, Activity context) {
        this.thematics = themes;
        this.activity = context;
    }

    @Override
    public int getItemCount() {
        return thematics.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(2131493068, viewGroup, false);

        return new ViewHolder(v, PostThematicsAdapter.this);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The none entry hides both circles, shows the placeholder view and takes its title from a
        // string resource.
        if(position == 0){
            viewHolder.outsideContent.setVisibility(View.GONE);
            viewHolder.noneView.setVisibility(View.VISIBLE);
            viewHolder.titleThematic.setText(activity.getString(2131755072));
        }else {
            viewHolder.outsideContent.setVisibility(View.VISIBLE);
            viewHolder.noneView.setVisibility(View.GONE);
            // The icon text is the string resource named "icono_tockall" plus the iconography id;
            // for example id 12 looks up icono_tockall12.
            viewHolder.iconThematic.setText(String.valueOf(FilterImage.getStringResourceByName("icono_tockall" + thematics.get(position).thematic_iconography_id)));
            viewHolder.titleThematic.setText(thematics.get(position).thematic_name);
            GradientDrawable circle = (GradientDrawable) ((LayerDrawable) viewHolder.outsideContent.getBackground()).findDrawableByLayerId(R.id.image);
            // thematic_color must be six hex digits without '#'. "3366FF" gives "#CC3366FF" for
            // the outer circle (alpha 0xCC, about 80% opaque) and "#FF3366FF" for the inner one
            // (fully opaque).
            circle.setColor(Color.parseColor("#CC" + thematics.get(position).thematic_color));
            GradientDrawable circle2 = (GradientDrawable) ((LayerDrawable) viewHolder.insideContent.getBackground()).findDrawableByLayerId(R.id.image);
            circle2.setColor(Color.parseColor("#FF" + thematics.get(position).thematic_color));
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        PostThematicsAdapter adapter;
        View itemView;
        TockallIconTextView iconThematic;
        RelativeLayout outsideContent;
        RelativeLayout insideContent;
        SoinRomanTextView titleThematic;
        View noneView;

        /**
         * Views are looked up once, and the whole row is the click target.
         */
        ViewHolder(View itemView, PostThematicsAdapter thematicsAdapter){
            super(itemView);
            this.adapter = thematicsAdapter;
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
            iconThematic = (TockallIconTextView) itemView.findViewById(com.renriza.R.id.thematic_icon);
            outsideContent = (RelativeLayout) itemView.findViewById(com.renriza.R.id.thematic_circle_out);
            insideContent = (RelativeLayout) itemView.findViewById(com.renriza.R.id.thematic_circle_in);
            titleThematic = (SoinRomanTextView) itemView.findViewById(com.renriza.R.id.thematic_title);
            noneView = itemView.findViewById(com.renriza.R.id.none);
        }

        @Override
        public void onClick(View view) {
            // Position 0 clears the choice with an empty id, and any other position picks that
            // thematic; the post call runs in both cases.
            if(getAdapterPosition() != 0){
                PostThematicFragment.zoneThematic = thematics.get(getAdapterPosition()).thematic_id;
            }else{
                PostThematicFragment.zoneThematic = "";
            }
            PostThematicFragment.postTockToZone();
        }
    }

    /**
     * Only calls the base class.
     */
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
