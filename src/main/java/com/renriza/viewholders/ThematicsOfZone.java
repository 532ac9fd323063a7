/*
 * Shows a zone's thematics as a horizontal row of coloured chips and opens the filtered tock list
 * for the one tapped. view() picks the data, company id and origin, with defaults for nulls, and
 * hands them to a fresh ThematicAdapter. Its holders draw each chip and, on click, pass the
 * thematic to openThematic, which packs its fields into an Intent for FilterThematicTocksActivity.
 */
package com.renriza.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.FilterThematicTocksActivity;
import com.renriza.model.Thematic;
import com.renriza.model.tock.Tock;
import com.renriza.utils.IconFont;

import java.util.ArrayList;
import java.util.List;

/**
 * Row with the thematics of a zone (company). Tapping one opens that zone's tocks filtered by it.
 */
public class ThematicsOfZone extends RecyclerView.ViewHolder {

    public View itemView;
    private RecyclerView thematicList;

    public ThematicsOfZone(View itemView, final RecyclerView.Adapter adapter) {
        super(itemView);
        this.itemView = itemView;
        thematicList = itemView.findViewById(R.id.thematic_list);
        thematicList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
    }


    public static void view(final ThematicsOfZone vh, final int position, final Tock tock, final Activity a, final String companyId) {
        // Null thematics give an empty row, and a missing userFrom becomes "company".
        List<Thematic> thematics = tock.data_thematic != null ? tock.data_thematic : new ArrayList<Thematic>();
        String userFrom = tock.userFrom != null ? tock.userFrom : "company";
        // A null companyId becomes "0". A new adapter on each bind means a recycled row shows only
        // this tock's thematics.
        vh.thematicList.setAdapter(new ThematicAdapter(a, thematics, companyId == null ? "0" : companyId, userFrom));
    }


    /**
     * Sends the thematic's own company id and the row's company id under separate keys, along with
     * the origin.
     */
    private static void openThematic(Activity a, Thematic thematic, String companyId, String userFrom) {
        Intent intent = new Intent(a, FilterThematicTocksActivity.class);
        intent.putExtra("thematic_id", thematic.thematic_id);
        intent.putExtra("thematic_name", thematic.thematic_name);
        intent.putExtra("thematic_color", thematic.thematic_color);
        intent.putExtra("thematic_company_id", thematic.thematic_company_id);
        intent.putExtra("thematic_iconography_id", thematic.thematic_iconography_id);
        intent.putExtra("thematic_type_id", thematic.thematic_type_id);
        intent.putExtra("company_id", companyId);
        intent.putExtra("userFrom", userFrom);
        a.startActivity(intent);
    }


    private static class ThematicAdapter extends RecyclerView.Adapter<ThematicAdapter.Holder> {
        private final Activity activity;
        private final List<Thematic> thematics;
        private final String companyId;
        private final String userFrom;
        private final Typeface font;

        ThematicAdapter(Activity activity, List<Thematic> thematics, String companyId, String userFrom) {
            this.activity = activity;
            this.thematics = thematics;
            this.companyId = companyId;
            this.userFrom = userFrom;
            // The icon font is loaded once per adapter, from the application context's assets, and
            // shared by every chip in the row.
            this.font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zone_thematic, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Thematic thematic = thematics.get(position);
            holder.name.setText(thematic.thematic_name);
            holder.icon.setTypeface(font);
            // A thematic with no icon id gets an empty icon.
            holder.icon.setText(thematic.thematic_iconography_id == null ? "" : IconFont.INSTANCE.getIconThematic(thematic.thematic_iconography_id));
            int color = Color.GRAY;
            try {
                // Any '#' is stripped and one is put in front, so "3366FF" and "#3366FF" both
                // parse. A null or unparsable colour is caught and the chip stays gray.
                color = Color.parseColor("#" + thematic.thematic_color.replace("#", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            GradientDrawable chip = new GradientDrawable();
            chip.setCornerRadius(100);
            // The chip keeps the colour's RGB with its alpha forced to 0xB9, about 73% opaque, so
            // 0xFF3366FF becomes 0xB93366FF. A corner radius of 100 px rounds the ends into a pill
            // on chips up to 200 px tall.
            chip.setColor((color & 0x00FFFFFF) | 0xB9000000);
            holder.content.setBackground(chip);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            // The icon circle uses the same colour, fully opaque.
            circle.setColor(color | 0xFF000000);
            holder.icon.setBackground(circle);
        }

        @Override
        public int getItemCount() {
            return thematics.size();
        }

        class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
            View content;
            TextView icon, name;

            Holder(View v) {
                super(v);
                content = v.findViewById(R.id.content_thematic);
                icon = v.findViewById(R.id.image_thematic);
                name = v.findViewById(R.id.name_thematic);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The position is read at click time, and NO_POSITION is ignored, so a click on an
                // item with no current adapter position opens nothing.
                int p = getAdapterPosition();
                if (p != RecyclerView.NO_POSITION) {
                    openThematic(activity, thematics.get(p), companyId, userFrom);
                }
            }
        }
    }

}
