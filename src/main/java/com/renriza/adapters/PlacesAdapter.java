/*
 * Binds a list of Place rows to a RecyclerView in one of three place layouts (horizontal, list or
 * grid, chosen by the public flags), plus terms-and-conditions rows and error rows. The place_type
 * of each Place picks the row kind: null is an ordinary place, "2" is a terms row drawn by
 * TermsAndConditionsViewHolder, and other numeric values are error rows. The adapter is also the
 * terms row's action listener. Accepting clears the list, and rejecting swaps in error rows
 * through Refresh. Tapping an ordinary place builds an Intent whose target activity depends on the
 * subsidiary's company id.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import com.renriza.DetailSimpleMdActivity;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.model.Place;
import com.renriza.singletons.DataLocation;
import com.renriza.viewholders.TermsAndConditionsViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The isHorisontal and isList flags are read both when holders are created and when they are
 * bound. They must be set before the RecyclerView creates its first holder; changing them later
 * leaves recycled holders with the wrong layout and null fields.
 */
public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TermsAndConditionsViewHolder.ActionsTermsAndConditions{
    Activity activity;
    public boolean isHorisontal=false;
    public boolean isList=false;
    /**
     * The adapter's own list of rows: the constructor and Refresh copy the references into it, so
     * later changes to the caller's list are not seen until Refresh is called again.
     */
    private List<Place> cont = new ArrayList();
    /**
     * Height of the trailing spacer as the place layout defines it, taken from the first place row
     * bound; 0 means it has not been captured yet.
     */
    int space_height = 0;
    public PlacesAdapter(List<Place> places, Activity activity) {
        this.activity = activity;
        this.cont.clear();
        this.cont.addAll(places);
    }
    /**
     * Replaces every row and redraws the whole list instead of animating single changes.
     */
    public void Refresh(List<Place>places){
        this.cont.clear();
        this.cont.addAll(places);
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return cont.size();
    }

    /**
     * Null place_type becomes view type 0; any other value is parsed as an int, so a non-numeric
     * type throws NumberFormatException. For example "2" gives 2 (terms row) and "1" gives 1
     * (error row).
     */
    public int getItemViewType(int i) {
        return Integer.parseInt(this.cont.get(i).place_type ==null?"0":this.cont.get(i).place_type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView;
        // View type 0 is an ordinary place; horizontal wins over list, and the grid layout is used
        // when neither flag is set.
        if (i == 0) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(isHorisontal ? 2131493064 : isList ? 2131493063 : 2131493065, viewGroup, false);
            return new ViewHolder(itemView, this);
        }else if(i == 2) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(2131493102, viewGroup, false);
            TermsAndConditionsViewHolder itemViewHolder = new TermsAndConditionsViewHolder(itemView, this);
            itemViewHolder.setActionsListener(this);
            return itemViewHolder;
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(2131493118, viewGroup, false);
            return new ErrorViewHolder(itemView, this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {

        // This branch tests place_type again rather than the view type, so it must stay consistent
        // with getItemViewType.
        if (this.cont.get(i).place_type ==null) {
            // In grid mode (isList false) an even count puts the last two places side by side, so
            // both get the spacer. With 6 places indices 4 and 5 get it, with 5 places only index
            // 4. In list mode only the last index does.
            if (space_height==0){
                // Read once, before any row has zeroed the spacer; after that the layout params
                // may hold 0, so reading them again would lose the original height.
                space_height= ((ViewHolder) vh).space_last.getLayoutParams().height;
            }
            // Extra space only under the last row
            if(this.cont.size()-1==i || (!isList && this.cont.size()%2 ==0 && this.cont.size()-2==i))
                ((ViewHolder) vh).space_last.getLayoutParams().height=space_height;
            else
                ((ViewHolder) vh).space_last.getLayoutParams().height=0;
            // PlaceSquare fills the remaining views for the layout chosen when the holder was
            // created.
            PlaceSquare((ViewHolder)vh, i);
        }else if (cont.get(i).place_type.equals("2")) {
            // The row's company is passed for display; the callbacks below look up the same
            // position again.
            TermsAndConditionsViewHolder.viewTermsAndConditions((TermsAndConditionsViewHolder)vh,i,cont.get(i).company,activity);
        } else
            placeError((ErrorViewHolder) vh, i);

    }

    /**
     * Opens the terms page using the company_terms_url of the row at this position.
     */
    @Override
    public void openTermsAndConditions(int position) {
        TermsAndConditionsViewHolder.showTerms(activity,cont.get(position).company.company_terms_url);
    }

    @Override
    public void acceptTermsAndConditions(int position) {
        // The company id is read before clear(), because the row no longer exists afterwards; then
        // the list is emptied and the activity is asked to update.
        TermsAndConditionsViewHolder.accept(cont.get(position).company.company_id);
        cont.clear();
        notifyDataSetChanged();
        TermsAndConditionsViewHolder.updateinfo(activity);
    }

    /**
     * Replaces the content with error rows: place_type "1" makes getItemViewType return 1, and
     * placeError then picks the first of its two images. Title and body come from string
     * resources.
     */
    @Override
    public void rejectopenTermsAndConditions(int position) {
        List<Place> ofertas = new ArrayList<>();
        Place place = new Place();
        place.company = null;
        place.place_category_name = activity.getString(2131755051);
        place.place_type = "1";
        // place_id carries the title text here, because placeError shows place_id as the title.
        place.place_id = activity.getString(2131755068);
        // The list holds the same Place object twice, which gives two identical rows.
        ofertas.add(place);
        ofertas.add(place);
        Refresh(ofertas);
    }

    /**
     * Error rows reuse Place fields as display text, with place_id as the title and
     * place_category_name as the body. place_type "1" picks one image and any other non-null type
     * the other; it is never null here, since null rows take the place path.
     */
    public void placeError(ErrorViewHolder vh, int i) {
        Place error = cont.get(i);
        vh.errorTitle.setText(error.place_id);
        vh.errorText.setText(error.place_category_name);
        vh.errorImage.setImageDrawable(activity.getResources().getDrawable(error.place_type.equals("1") ? 2131231388 : 2131231387));
    }

/**
 * Extends the place ViewHolder, so the base constructor also runs its lookups for place views,
 * which may find nothing in the error layout. Clicks reach OpenPlace, which returns at once
 * because error rows have a non-null place_type.
 */
public static class ErrorViewHolder extends ViewHolder {
    ImageView errorImage;
    SoinRomanTextView errorText;
    SoinMediumTextView errorTitle;

    ErrorViewHolder(View itemView, PlacesAdapter adapter) {
        super(itemView, adapter);
        this.errorImage = (ImageView) itemView.findViewById(R.id.error_image);
        this.errorText = (SoinRomanTextView) itemView.findViewById(R.id.error_text);
        this.errorTitle = (SoinMediumTextView) itemView.findViewById(R.id.error_title);

    }
}

public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    PlacesAdapter adapter;
    ImageView cover;
    TextView icon_category;
    ImageView image;
    SoinMediumTextView name;
    SoinMediumTextView category;
    SoinMediumTextView distance;
    View space_last;
    RelativeLayout imageContainer;

    /**
     * Which views are looked up depends on the adapter flags at creation time. Horizontal rows get
     * cover and image container, and list rows also get category, distance and category icon. Grid
     * rows get only image, name and spacer. Fields not looked up stay null.
     */
    ViewHolder(View itemView, PlacesAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnClickListener(this);
        this.image = (ImageView) itemView.findViewById(R.id.image);

        if(adapter.isHorisontal) {
            this.cover = (ImageView) itemView.findViewById(R.id.cover);
            this.imageContainer = (RelativeLayout) itemView.findViewById(R.id.image_place_container);
        }
        if(adapter.isList && !adapter.isHorisontal) {
            this.cover = (ImageView) itemView.findViewById(R.id.cover);
            this.category = (SoinMediumTextView) itemView.findViewById(R.id.category);
            this.distance = (SoinMediumTextView) itemView.findViewById(R.id.distance);
            this.icon_category = (TextView) itemView.findViewById(R.id.icon_category);
            this.imageContainer = (RelativeLayout) itemView.findViewById(R.id.image_place_container);
        }
        this.name = (SoinMediumTextView) itemView.findViewById(R.id.name);
        this.space_last= itemView.findViewById(R.id.space_last);
    }

    /**
     * Uses the holder's current adapter position, so the click opens whichever Place is now at
     * that row.
     */
    public void onClick(View view) {
        this.adapter.OpenPlace(getAdapterPosition());
    }
}

/**
 * Branches in the same flag order as the holder lookups: list-only first, then horizontal, then
 * grid, so each branch touches only views that exist for its mode. Every branch reads
 * companysubsidiary and its image URLs, so these must be non-null for place rows.
 */
public void PlaceSquare(ViewHolder vh, int i) {
        vh.name.setText(this.cont.get(i).companysubsidiary.companysubsidiary_name);

        if(isList && !isHorisontal){
            String imagen = this.cont.get(i).companysubsidiary.companysubsidiary_image_url;
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(imagen.contains("tockall") ? imagen.replace("https", "http") : imagen)
                    .intoImageView(vh.image);
            String imagenCover = this.cont.get(i).companysubsidiary.companysubsidiary_image_cover_url;
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(imagenCover.contains("tockall") ? imagenCover.replace("https", "http") : imagenCover)
                    .intoImageView(vh.cover);
            // Without a category name the text is removed from layout, but the icon is only made
            // invisible, so it still takes its space.
            if(cont.get(i).place_category_name != null) {
                vh.category.setText(cont.get(i).place_category_name);
                vh.category.setVisibility(View.VISIBLE);
                vh.icon_category.setVisibility(View.VISIBLE);
            } else {
                vh.category.setVisibility(View.GONE);
                vh.icon_category.setVisibility(View.INVISIBLE);
            }
            /* MODIFICAR EL COLOR */
            if(DataLocation.Companion.getInstance().getZone() != null && DataLocation.Companion.getInstance().getZone().company_color != null && !DataLocation.Companion.getInstance().getZone().company_color.equals("#") && !DataLocation.Companion.getInstance().getZone().company_color.equals("")){
                // A zone color is used when it is set and is not just "#" or empty. All '#'
                // characters are stripped and one is put in front, so both "FF8800" and "#FF8800"
                // become "#FF8800"; Color.parseColor throws IllegalArgumentException for anything
                // else. The color goes into the shape_color_place_border layer of the container
                // background.
                LayerDrawable rootDrawable = (LayerDrawable)vh.imageContainer.getBackground();
                GradientDrawable itemCircle = (GradientDrawable) rootDrawable.findDrawableByLayerId(R.id.shape_color_place_border);
                itemCircle.setColor(Color.parseColor("#" + DataLocation.Companion.getInstance().getZone().company_color.replace("#","")) );
            }else {
                // Without a usable zone color the border layer is set back to white, so a recycled
                // holder does not keep the color from its previous row.
                LayerDrawable rootDrawable = (LayerDrawable)vh.imageContainer.getBackground();
                GradientDrawable itemCircle = (GradientDrawable) rootDrawable.findDrawableByLayerId(R.id.shape_color_place_border);
                itemCircle.setColor(Color.parseColor("#FFFFFF") );
            }

            Location loc1 = new Location("places");
            if(cont.get(i).place_latitude != null && cont.get(i).place_longitude !=null){
                if (!(cont.get(i).place_longitude.equals("0") && cont.get(i).place_latitude.equals("0"))) {
                    loc1.setLatitude(Double.parseDouble(cont.get(i).place_latitude));
                    loc1.setLongitude(Double.parseDouble(cont.get(i).place_longitude));
                }else{
                    loc1.setLatitude(Double.parseDouble(cont.get(i).companysubsidiary.companysubsidiary_latitude));
                    loc1.setLongitude(Double.parseDouble(cont.get(i).companysubsidiary.companysubsidiary_longitude));
                }
            }else{
                loc1.setLatitude(Double.parseDouble(cont.get(i).companysubsidiary.companysubsidiary_latitude));
                loc1.setLongitude(Double.parseDouble(cont.get(i).companysubsidiary.companysubsidiary_longitude));
            }
            // The distance view shows the big company's short name when present, otherwise
            // place_name_id, with "0" shown as empty text.
            if(this.cont.get(i).bigcompany != null)
                vh.distance.setText(this.cont.get(i).bigcompany.bigcompany_name_short);
            else
                vh.distance.setText(this.cont.get(i).place_name_id.equals("0") ? "":this.cont.get(i).place_name_id);
        }else if(isHorisontal){
            // Horizontal rows load the cover and the image and color the border the same way as
            // list rows.
            String imagen = this.cont.get(i).companysubsidiary.companysubsidiary_image_cover_url;
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(imagen.contains("tockall") ? imagen.replace("https", "http") : imagen )
                    .intoImageView(vh.cover);
            String imagenCover = this.cont.get(i).companysubsidiary.companysubsidiary_image_url;
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(imagenCover.contains("tockall") ? imagenCover.replace("https", "http") : imagenCover)
                    .intoImageView(vh.image);
            if(DataLocation.Companion.getInstance().getZone() != null && DataLocation.Companion.getInstance().getZone().company_color != null && !DataLocation.Companion.getInstance().getZone().company_color.equals("#") && !DataLocation.Companion.getInstance().getZone().company_color.equals("")){
                LayerDrawable rootDrawable = (LayerDrawable)vh.imageContainer.getBackground();
                GradientDrawable itemCircle = (GradientDrawable) rootDrawable.findDrawableByLayerId(R.id.shape_color_place_border);
                itemCircle.setColor(Color.parseColor("#" + DataLocation.Companion.getInstance().getZone().company_color.replace("#","")) );
            }else {
                LayerDrawable rootDrawable = (LayerDrawable)vh.imageContainer.getBackground();
                GradientDrawable itemCircle = (GradientDrawable) rootDrawable.findDrawableByLayerId(R.id.shape_color_place_border);
                itemCircle.setColor(Color.parseColor("#FFFFFF") );
            }
            if (cont.get(i).place_category_name != null && vh.category!=null)
                vh.category.setText(cont.get(i).place_category_name);
             else if(vh.category!=null)
                vh.category.setText("");
        }else {
            // Grid rows show a single image: the subsidiary image when place_companysubsidiary_id
            // is null, otherwise its cover image.
            String imagen = cont.get(i).place_companysubsidiary_id==null?cont.get(i).companysubsidiary.companysubsidiary_image_url:cont.get(i).companysubsidiary.companysubsidiary_image_cover_url;
           Ion.with(MyApplication.Companion.getAppContext())
                   .load(imagen.contains("tockall")?imagen.replace("https", "http"):imagen)
                   .intoImageView(vh.image);
        }
    }

    public void OpenPlace(int i) {
        // Only ordinary places open a screen; error and terms rows stop here because their
        // place_type is set.
        if (cont.get(i).place_type != null) {
            return;
        }
        Intent intent;
        // Company id "1" opens DetailSimpleMdActivity with the place and branch data as extras.
        // Any other id opens MainProfileActivity as profile type 3.
        if (cont.get(i).companysubsidiary.companysubsidiary_company_id.equals("1")) {
            intent = new Intent(activity, DetailSimpleMdActivity.class);
            intent.putExtra("Section", "2");
            // A missing 360 image URL is sent as an empty string rather than null.
            intent.putExtra("place_image_360_url", (cont.get(i).place_image_360_url == null) ? "" : cont.get(i).place_image_360_url);
            intent.putExtra("companysubsidiary_id", cont.get(i).companysubsidiary.companysubsidiary_id);
            intent.putExtra("coid", cont.get(i).companysubsidiary.companysubsidiary_company_id);
            intent.putExtra("bid", cont.get(i).companysubsidiary.companysubsidiary_id);
            intent.putExtra("lid", cont.get(i).place_id);
            intent.putExtra("lname", cont.get(i).place_name_id);
            intent.putExtra("place_category_name", cont.get(i).place_category_name);
            intent.putExtra("fid_l", "-1");
            intent.putExtra("ltype", cont.get(i).place_type_id);
            intent.putExtra("buid", cont.get(i).companysubsidiary.companysubsidiary_parent_id);
            intent.putExtra("isbrancheoffice", true);
            intent.putExtra("nameBranche", cont.get(i).companysubsidiary.companysubsidiary_name);
            intent.putExtra("typeBranche", "2");
            intent.putExtra("photoBranche", cont.get(i).companysubsidiary.companysubsidiary_image_url);
            intent.putExtra("coverBranche", cont.get(i).companysubsidiary.companysubsidiary_image_cover_url);
            // The address extra matches the distance text in list rows: the big company's short
            // name wins over the subsidiary address.
            if(this.cont.get(i).bigcompany != null)
                intent.putExtra("addressBranche", this.cont.get(i).bigcompany.bigcompany_name_short);
            else
                intent.putExtra("addressBranche", cont.get(i).companysubsidiary.companysubsidiary_address);
            intent.putExtra("lat", cont.get(i).companysubsidiary.companysubsidiary_latitude);
            intent.putExtra("lon", cont.get(i).companysubsidiary.companysubsidiary_longitude);
        } else {
            intent = new Intent(activity, MainProfileActivity.class);
            intent.putExtra("profileType", 3);
            intent.putExtra("idProfileCompany", cont.get(i).companysubsidiary.companysubsidiary_id);
            intent.putExtra("idPlace", cont.get(i).place_id);
            intent.putExtra("companySubsidiaryTabs", cont.get(i).companysubsidiary.companysubsidiary_tabs);
            intent.putExtra("placeImage360", cont.get(i).place_image_360_url == null ? "" : cont.get(i).place_image_360_url);
            intent.putExtra("placeId", cont.get(i).place_id == null ? "" : cont.get(i).place_id);
            intent.putExtra("isCompanySubsidiary", true);
        }
        // Both targets are told whether they were started from MainActivity.
        intent.putExtra("fromMainActivity", this.activity instanceof MainActivity);
        activity.startActivity(intent);
    }

    /**
     * Only calls the base class; nothing extra is set up on attach.
     */
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
