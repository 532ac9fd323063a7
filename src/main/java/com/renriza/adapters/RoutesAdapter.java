/*
 * Lists companies as cards or error rows, in either a list or a two-column layout chosen by
 * isList. Cards load their cover and picture images with Ion and add bottom space under the final
 * row. Tapping a non-error card marked as a route starts RoutesActivity, passing the company's
 * cover, id and name plus the adapter's subsidiary id as extras. As in the roads list, the company
 * list is a static field that all instances share and that the holders read.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.RoutesActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.model.Company;

import java.util.ArrayList;
import java.util.List;

public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.ViewHolder>{

    private static List<Company> cont = new ArrayList<Company>();
    Activity activity;
    int space_height = 0;
    public boolean isList;
    public String companySubsidiary_id;


    /**
     * The subsidiary id is used only when it is forwarded to RoutesActivity on a tap.
     */
    public RoutesAdapter(List<Company> cont, Activity act, String companySubsidiary_id) {
        this.activity = act;
        this.cont = cont;
        this.companySubsidiary_id = companySubsidiary_id;
    }


    public void Refresh(List<Company> company){
        cont = company;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is an error row, decided by the same check used when binding, so the
        // ErrorViewHolder cast there holds.
        return cont.get(position).company_error != null ? 1 : 0;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        if(i == 1){    // be error
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_error, viewGroup, false);

            return new ErrorViewHolder(v,RoutesAdapter.this);
        }

        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_company, viewGroup, false);

        return new ViewHolder(v,RoutesAdapter.this);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {


        if(cont.get(i).company_error != null){
                placeError((ErrorViewHolder) viewHolder,i);
        } else {
            // Only the assignment is guarded: the spacer's layout height is captured from the
            // first normal row bound, while the height line below runs on every bind.
            if(space_height == 0)

                space_height = viewHolder.space_last.getLayoutParams().height;
                // The spacer keeps its height on the last item, and in grid mode with an even
                // count also on the second-to-last, so both cells of the final row match. With 6
                // items in grid mode, positions 4 and 5 get it; with 5, only position 4. All
                // others get 0, which also resets recycled views.
                viewHolder.space_last.getLayoutParams().height = (cont.size() - 1 == i || (!isList && cont.size()%2 == 0 && cont.size() - 2 == i)? space_height : 0);

            PlaceSquare(viewHolder,i);
        }
    }

    /**
     * Same mapping as the roads list: company_id is the title, company_name the message, and an
     * empty company_error picks the first drawable.
     */
    public void placeError(ErrorViewHolder holder, int position){
        Company current = cont.get(position);
        holder.errorTitle.setText(current.company_id);
        holder.errorText.setText(current.company_name);
        holder.errorImage.setImageDrawable(activity.getResources().getDrawable( current.company_error.equals("")? R.drawable.error_text_1 : R.drawable.error_text_2));
    }

    public void PlaceSquare(ViewHolder holder, int position){
        holder.name.setText(cont.get(position).company_name);


        // Every card gets the same transport icon; category is never set here.
        holder.icon.setImageResource(R.drawable.pop_route_1);
        String ibg = cont.get(position).company_cover_url;
        // For URLs containing apphost, every occurrence of https is replaced by http before
        // loading; other URLs load unchanged.
        final String coverUrl = (ibg.contains("apphost") ? ibg.replace("https","http"): ibg);
        Ion.with(MyApplication.Companion.getAppContext()).load(coverUrl).intoImageView(holder.cover);

        String image = cont.get(position).company_picture_url;
        final String imageUser = (image.contains("apphost")? image.replace("https","http") : image);
        Ion.with(MyApplication.Companion.getAppContext()).load(imageUser).intoImageView(holder.imageUser);

    }

    /**
     * The extras carry the stored cover URL, not the rewritten one used for loading.
     */
    public void OpenRoute(int position) {
        Intent intent = new Intent(activity, RoutesActivity.class);
        intent.putExtra("backgroundUrl", cont.get(position).company_cover_url);
        intent.putExtra("routeId", cont.get(position).company_id);
        intent.putExtra("routeName", cont.get(position).company_name);
        intent.putExtra("companySubsidiaryId", companySubsidiary_id);
        this.activity.startActivity(intent);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        RoutesAdapter adapter;
        ImageView cover, icon, imageUser;
        SoinMediumTextView name,category;
        View space_last;

        ViewHolder(View v, RoutesAdapter adapter) {
            super(v);
            this.adapter = adapter;
            v.setOnClickListener(this);

            this.cover = (ImageView) v.findViewById(R.id.cover);
            this.icon = (ImageView) v.findViewById(R.id.transport_icon);
            this.imageUser = (ImageView) v.findViewById(R.id.image);
            this.name = (SoinMediumTextView) v.findViewById(R.id.name);
            this.category = (SoinMediumTextView) v.findViewById(R.id.category);
            this.space_last = v.findViewById(R.id.space_last);
        }

        @Override
        public void onClick(View v) {

            // Error rows inherit this listener; only non-error companies flagged isRoute open a
            // route.
            if(cont.get(getAdapterPosition()).company_error == null && cont.get(getAdapterPosition()).isRoute) {// not be error

                adapter.OpenRoute(getAdapterPosition());

            }
        }

    }

    public static class ErrorViewHolder extends ViewHolder{

        SoinMediumTextView errorTitle;
        SoinRomanTextView errorText;
        ImageView errorImage;

        ErrorViewHolder(View v, RoutesAdapter adapter) {
            super(v, adapter);
            this.errorImage = (ImageView) v.findViewById(R.id.error_image);
            this.errorText = (SoinRomanTextView) v.findViewById(R.id.error_text);
            this.errorTitle = (SoinMediumTextView) v.findViewById(R.id.error_title);
        }
    }

}
