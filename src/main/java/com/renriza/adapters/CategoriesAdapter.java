/*
 * Renders category tiles, each an icon glyph and a name, and forwards taps to the hosting
 * FIndListActivity. The constructor reads the display size once so that every tile can be sized to
 * a fifth of the screen width. visible_category marks which position is drawn fully opaque.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.FIndListActivity;
import com.renriza.model.Category;
import com.renriza.utils.FilterImage;

import java.util.List;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> {

    /**
     * Position drawn at full opacity, while every other tile is dimmed to half. It is only applied
     * during binding, so a change shows after the rows are rebound.
     */
    public int visible_category = 2;

    private List<Category> cont;

    public Point size;

    /**
     * Requires the activity passed to the constructor to be a FIndListActivity, otherwise the cast
     * throws ClassCastException on the first tap.
     */
    private void selectCategory(int pos) {
        ((FIndListActivity) activity).clickCategory(pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemView;

        TextView logo_category, name_category;

        CategoriesAdapter adapter;

        ViewHolder(View v,CategoriesAdapter mAdapter) {
            super(v);
            adapter = mAdapter;
            this.itemView = v;
            v.setOnClickListener(this);
            logo_category = (TextView) v.findViewById(R.id.logo_category);
            name_category = (TextView) v.findViewById(R.id.name_category);
            // Each holder loads the icon font from assets so the glyph text set in PlaceSquare
            // renders as an icon.
            Typeface personalType = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
            logo_category.setTypeface(personalType);
        }

        @Override
        public void onClick(View view) {
            adapter.selectCategory(getAdapterPosition());
        }
    }





    Activity activity;

    public CategoriesAdapter(List<Category> news,Activity activ) {
        cont = news;

        Display display = activ.getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);

        activity = activ;
    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public CategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_category, viewGroup, false);
        ViewHolder pvh = new ViewHolder(v,this);
        return pvh;
    }

    @Override
    public void onBindViewHolder(CategoriesAdapter.ViewHolder viewHolder, int i) {
        PlaceSquare(viewHolder,i);
    }

    private void PlaceSquare(ViewHolder holder,int i) {

        // For example, a 1080-pixel-wide display gives tiles 216 pixels wide, so five fit across.
        holder.itemView.getLayoutParams().width = size.x / 5;
        holder.itemView.setAlpha((visible_category==i)?1.0f:0.5f);
        if(cont.get(i).companycategory_id != null){

            holder.itemView.setVisibility(View.VISIBLE);
            holder.name_category.setText(cont.get(i).companycategory_name);
            // The glyph comes from a string resource whose name ends with the category's
            // iconography id.
            holder.logo_category.setText(String.valueOf(FilterImage.getStringResourceByName("icono_tockall" + cont.get(i).companycategory_iconografia_id)));

        }else{

            // INVISIBLE rather than GONE keeps the tile's width in place, so entries without an id
            // still occupy a slot.
            holder.itemView.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
