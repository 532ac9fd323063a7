/*
 * Shows a list of Companysubsidiary records in a RecyclerView in one of three layouts, picked by
 * the isHorisontal and isList flags, and opens a profile screen when a row is tapped. Records
 * whose companysubsidiary_error is set are drawn as error rows through ErrorViewHolder. All other
 * records go through PlaceSquare. In list and horizontal modes it loads images with Ion and tints
 * a border layer from company_picture_color, and in list mode it also shows the distance from the
 * last known device location. Each ViewHolder keeps its adapter, reads the same flags when it
 * looks up its views, and calls back into OpenPlace on a click, so the flags must be set before
 * any holder is created.
 */
package com.renriza.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.model.Companysubsidiary;
import com.renriza.singletons.DataLocation;

import java.util.ArrayList;
import java.util.List;

public class CompanySubsidiaryAdapter extends RecyclerView.Adapter<CompanySubsidiaryAdapter.ViewHolder> {
    Activity activity;
    /**
     * Held per instance. The static ViewHolder's click handler reads it through its adapter, so
     * constructing or refreshing one adapter does not change the list that another shows.
     */
    private List<Companysubsidiary> cont = new ArrayList<>();
    /**
     * Chooses the list layout over the grid layout when isHorisontal is false; ViewHolder also
     * reads it to decide which child views to look up.
     */
    public boolean isList;
    /**
     * Checked before isList everywhere: when true, the horizontal layout and the horizontal branch
     * of PlaceSquare are used whatever isList says.
     */
    private boolean isHorisontal;
    /**
     * Original height of the space_last spacer, taken from the first bound item because later
     * binds set that height to 0 on reused views; 0 means it has not been captured yet.
     */
    int space_height = 0;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show once a
     * notify call redraws the rows.
     */
    public CompanySubsidiaryAdapter(List<Companysubsidiary> data, Activity activity) {
        this.activity = activity;
        cont = data;
    }

    /**
     * Swaps in a new list and redraws every row; the cached space_height is kept.
     */
    public void Refresh(List<Companysubsidiary> data) {
        cont = data;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 comes from getItemViewType for records that carry an error.
        if (viewType == 1) {
            //ERROR
            View v = LayoutInflater.from(parent.getContext()).inflate(2131493118, parent, false);
            return new ErrorViewHolder(v, this);
        } else {
            // Horizontal layout if isHorisontal, otherwise the list or grid layout according to
            // isList.
            int item;
            if (isHorisontal) {
                item = 2131493064;
            } else {
                item = isList ? 2131493063 : 2131493065;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(item, parent, false);
            return new ViewHolder(view, this);
        }
    }


    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null companysubsidiary_error marks an error row (type 1); every other record is
        // type 0.
        return cont.get(position).companysubsidiary_error != null ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final ViewHolder poster, final int position) {

        // Same test as getItemViewType, so the holder here is the ErrorViewHolder built for type 1
        // and the cast matches.
        if (cont.get(position).companysubsidiary_error != null) {
            //ERROR
            placeError((ErrorViewHolder) poster, position);

        } else {
            // Captured once, on the first normal row, before any bind has zeroed a spacer.
            if (space_height == 0)
                space_height = poster.space_last.getLayoutParams().height;

            // The bottom spacer is kept on the last item and, in grid mode with an even count,
            // also on the one before it, so both items of the final pair get it: with 6 items
            // positions 4 and 5 keep it, with 5 items only position 4 does.
            if ((cont.size() - 1 == position) || (!isList && cont.size() % 2 == 0 && cont.size() - 2 == position)) {
                poster.space_last.getLayoutParams().height = space_height;
            } else {
                poster.space_last.getLayoutParams().height = 0;
            }
            PlaceSquare(poster, position);
        }
    }

    /**
     * Fills an error row: companysubsidiary_id goes to the title, companysubsidiary_name to the
     * body, and a fixed drawable to the image.
     */
    private void placeError(ErrorViewHolder holder, int position) {

        Companysubsidiary item = cont.get(position);

        holder.errorTitle.setText(item.companysubsidiary_id);
        holder.errorText.setText(item.companysubsidiary_name);

        Drawable d = activity.getResources().getDrawable(2131231389);
        holder.errorImage.setImageDrawable(d);
    }

    @SuppressLint("SetTextI18n")
    private void PlaceSquare(final ViewHolder poster, final int position) {

        poster.name.setText(cont.get(position).companysubsidiary_name);

        if (isList && !isHorisontal) {

            String imageUrl = cont.get(position).companysubsidiary_image_url;
            // URLs containing "tockall" have every "https" replaced by "http" before loading; the
            // image URL must be non-null, since contains is called on it directly.
            if (imageUrl.contains("tockall")) imageUrl = imageUrl.replace("https", "http");

            Ion.with(MyApplication.Companion.getAppContext()).load(imageUrl).intoImageView(poster.image);

            String imageUrlCover = cont.get(position).companysubsidiary_image_cover_url;
            if (imageUrlCover.contains("tockall")) imageUrlCover = imageUrlCover.replace("https", "http");
            Ion.with(MyApplication.Companion.getAppContext()).load(imageUrlCover).intoImageView(poster.cover);

            // The category text is set only for names containing "hab" or "suite" in any letter
            // case, and the next line hides the category view whatever text it got.
            if (cont.get(position).companysubsidiary_name != null) {
                if (cont.get(position).companysubsidiary_name.toLowerCase().contains("hab")
                        || cont.get(position).companysubsidiary_name.toLowerCase().contains("suite")) {
                    poster.category.setText(cont.get(position).companysubsidiary_name);
                }
            }
            poster.category.setVisibility(View.GONE);
            poster.icon_category.setVisibility(View.INVISIBLE);

            // A null, "#" or empty color falls back to white. Otherwise any '#' is stripped and
            // one is prepended, so "ff8800" and "#ff8800" both become "#ff8800"; a value
            // parseColor cannot read throws IllegalArgumentException. The container background
            // must be a LayerDrawable holding a GradientDrawable under shape_color_place_border,
            // or the casts throw.
            if (cont.get(position).company_picture_color != null && !cont.get(position).company_picture_color.equals("#") && !cont.get(position).company_picture_color.equals("")) {

                LayerDrawable shape = (LayerDrawable) poster.imageContainer.getBackground();
                GradientDrawable shape_cc = (GradientDrawable) shape.findDrawableByLayerId(R.id.shape_color_place_border);
                shape_cc.setColor(android.graphics.Color.parseColor("#" + cont.get(position).company_picture_color.replace("#", "")));

            } else {
                LayerDrawable shape = (LayerDrawable) poster.imageContainer.getBackground();
                GradientDrawable shape_cc = (GradientDrawable) shape.findDrawableByLayerId(R.id.shape_color_place_border);
                shape_cc.setColor(android.graphics.Color.parseColor("#FFFFFF"));
            }

            // A null coordinate stays at the Location default of 0; a non-numeric string throws
            // NumberFormatException from parseDouble.
            Location start = new Location("places");

            if (cont.get(position).companysubsidiary_latitude != null && cont.get(position).companysubsidiary_longitude != null) {
                if (cont.get(position).companysubsidiary_longitude.equals("0") && cont.get(position).companysubsidiary_latitude.equals("0")) {
                    start.setLatitude(Double.parseDouble(cont.get(position).companysubsidiary_latitude));
                    start.setLongitude(Double.parseDouble(cont.get(position).companysubsidiary_longitude));
                } else {
                    start.setLatitude(Double.parseDouble(cont.get(position).companysubsidiary_latitude));
                    start.setLongitude(Double.parseDouble(cont.get(position).companysubsidiary_longitude));
                }
            } else {
                if (cont.get(position).companysubsidiary_latitude != null)
                    start.setLatitude(Double.parseDouble(cont.get(position).companysubsidiary_latitude));
                if (cont.get(position).companysubsidiary_longitude != null)
                    start.setLongitude(Double.parseDouble(cont.get(position).companysubsidiary_longitude));
            }
            // Without a last known location the distance is left blank. distanceTo returns meters
            // as a float and the int cast truncates, so 152.8 shows as "152 mts.".
            if (DataLocation.Companion.getInstance().getMLastLocation() != null) {
                int distance = (int) DataLocation.Companion.getInstance().getMLastLocation().distanceTo(start);
                poster.distance.setText(distance + " mts.");
            } else {
                poster.distance.setText("");
            }

        } else if (isHorisontal) {
            // Horizontal mode loads the cover and main image, tints the border as list mode does,
            // then picks imageCat and loads it into the same image view.
            String imageUrlC = cont.get(position).companysubsidiary_image_cover_url;
            if (imageUrlC.contains("tockall")) imageUrlC = imageUrlC.replace("https", "http");
            Ion.with(MyApplication.Companion.getAppContext()).load(imageUrlC).intoImageView(poster.cover);

            String imageUrl = cont.get(position).companysubsidiary_image_url;
            if (imageUrl.contains("tockall")) imageUrl = imageUrl.replace("https", "http");
            Ion.with(MyApplication.Companion.getAppContext()).load(imageUrl).intoImageView(poster.image);


            if (cont.get(position).company_picture_color != null && !cont.get(position).company_picture_color.equals("#") && !cont.get(position).company_picture_color.equals("")) {

                LayerDrawable shape = (LayerDrawable) poster.imageContainer.getBackground();
                GradientDrawable shape_cc = (GradientDrawable) shape.findDrawableByLayerId(R.id.shape_color_place_border);
                shape_cc.setColor(android.graphics.Color.parseColor("#" + cont.get(position).company_picture_color.replace("#", "")));

            } else {
                LayerDrawable shape = (LayerDrawable) poster.imageContainer.getBackground();
                GradientDrawable shape_cc = (GradientDrawable) shape.findDrawableByLayerId(R.id.shape_color_place_border);
                shape_cc.setColor(android.graphics.Color.parseColor("#FFFFFF"));
            }


            // imageCat is the main image URL when the name contains "hab" or "suite" (which also
            // sets the category text) or when companysubsidiary_company_id is null; otherwise it
            // is the cover URL. Every branch assigns it, so the load below always has a value.
            String imageCat;
            if (cont.get(position).companysubsidiary_name != null) {
                if (cont.get(position).companysubsidiary_name.toLowerCase().contains("hab")
                        || cont.get(position).companysubsidiary_name.toLowerCase().contains("suite")) {
                    poster.category.setText(cont.get(position).companysubsidiary_name);
                    imageCat = cont.get(position).companysubsidiary_image_url;
                } else {
                    if (cont.get(position).companysubsidiary_company_id == null) {
                        imageCat = cont.get(position).companysubsidiary_image_url;
                    } else {
                        imageCat = cont.get(position).companysubsidiary_image_cover_url;
                    }
                }
            } else {
                if (cont.get(position).companysubsidiary_company_id == null) {
                    imageCat = cont.get(position).companysubsidiary_image_url;
                } else {
                    imageCat = cont.get(position).companysubsidiary_image_cover_url;
                }
            }
            if (imageCat.contains("tockall")) imageCat = imageCat.replace("https", "http");
            // This second load targets poster.image, the view already given
            // companysubsidiary_image_url a few lines above.
            Ion.with(MyApplication.Companion.getAppContext()).load(imageCat).intoImageView(poster.image);
        }
    }

    /**
     * Opens MainProfileActivity as profile type 3. The subsidiary id is sent as both
     * idProfileCompany and idPlace, the tabs are passed through, and placeImage360 and placeId are
     * sent as empty strings.
     */
    private void OpenPlace(int position) {

        Intent intent = new Intent(activity, MainProfileActivity.class);
        intent.putExtra("profileType", 3);
        intent.putExtra("idProfileCompany", cont.get(position).companysubsidiary_id);
        intent.putExtra("idPlace", cont.get(position).companysubsidiary_id);
        intent.putExtra("companySubsidiaryTabs", cont.get(position).companysubsidiary_tabs);
        intent.putExtra("placeImage360", "");
        intent.putExtra("placeId", "");
        activity.startActivity(intent);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Holds a row's views. Which ones it looks up depends on the adapter flags when it is created,
     * so fields for another mode stay null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image, cover;
        SoinMediumTextView category;
        TextView icon_category;
        SoinMediumTextView name;
        SoinMediumTextView distance;
        View space_last;
        RelativeLayout imageContainer;
        CompanySubsidiaryAdapter adapter;

        ViewHolder(View itemView, CompanySubsidiaryAdapter cityAdapter) {
            super(itemView);
            adapter = cityAdapter;
            itemView.setOnClickListener(this);
            image = itemView.findViewById(R.id.image);
            if (adapter.isHorisontal) {
                cover = itemView.findViewById(R.id.cover);
                imageContainer = itemView.findViewById(R.id.image_place_container);
            }
            if (adapter.isList && !adapter.isHorisontal) {
                cover = itemView.findViewById(R.id.cover);
                category = itemView.findViewById(R.id.category);
                distance = itemView.findViewById(R.id.distance);
                icon_category = itemView.findViewById(R.id.icon_category);
                imageContainer = itemView.findViewById(R.id.image_place_container);
            }
            name = itemView.findViewById(R.id.name);
            space_last = itemView.findViewById(R.id.space_last);
        }

        @Override
        public void onClick(View v) {

            // ErrorViewHolder inherits this listener, so this check is what keeps error rows from
            // opening a profile.
            if (adapter.cont.get(getAdapterPosition()).companysubsidiary_error == null) {
                adapter.OpenPlace(getAdapterPosition());
            }
        }
    }


    /**
     * Error-row holder. It extends ViewHolder so onCreateViewHolder can return it under the
     * adapter's holder type, and the parent constructor also runs its lookups on the error layout.
     */
    public static class ErrorViewHolder extends ViewHolder {

        ImageView errorImage;
        SoinRomanTextView errorText;
        SoinMediumTextView errorTitle;

        ErrorViewHolder(View itemView, CompanySubsidiaryAdapter cityAdapter) {
            super(itemView, cityAdapter);
            errorImage = itemView.findViewById(R.id.error_image);
            errorText = itemView.findViewById(R.id.error_text);
            errorTitle = itemView.findViewById(R.id.error_title);
        }
    }
}
