/*
 * Shows stations in a RecyclerView and loads them page by page from a web service with Ion as the
 * user scrolls. loadinfo requests the page held in page and adds the results to cont, while
 * onBindViewHolder asks for the next page when the last row binds and the page before it has
 * arrived, which page_aux tracks. Taps go through ViewHolder to OpenPlace, which writes the chosen
 * id into the static RoutesActivity.companySubsidiaryId that loadinfo also reads when it builds
 * its URL.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.login.R;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.activitys.RoutesActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.fragments.profiles.company.RoutesListFragment;
import com.renriza.model.Companysubsidiary;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.List;

public class StationsAdapterWithAutoPagination extends RecyclerView.Adapter<StationsAdapterWithAutoPagination.ViewHolder> {

    /**
     * When false the rows are laid out two per line, so the bottom spacer goes on both items of
     * the last line.
     */
    public boolean isList = true;
    Activity activity;
    private List<Companysubsidiary> cont = new ArrayList<>();
    /**
     * Number of the page most recently requested; sent as the "page" body parameter.
     */
    int page = 1;
    /**
     * Number of responses accepted so far; the next page is requested only while it equals page.
     */
    int page_aux=0;//no modificable  - siempre sume 1
    /**
     * Spacer height read from the first bound row's layout and reused, because rows that are not
     * last get their spacer set to 0.
     */
    int space_height = 0;

    public StationsAdapterWithAutoPagination(Activity activity) {
        this.activity = activity;
        loadinfo();
    }
    public void loadinfo(){
        String url = "https://stations.example/ws/index.php/service/ws/ws_id/111"+"/uid/"+ DataUser.Companion.getInstance().getUserId()+"/token/"+
                DataUser.Companion.getInstance().getToken()+"/vrs/2"+"/company_id/"+ RoutesActivity.routeId+"/data_station/1";

        // The companysubsidiary_id segment is added only when a subsidiary id is set and not
        // empty.
        if(RoutesActivity.companySubsidiaryId!=null && !RoutesActivity.companySubsidiaryId.equals("")){
            url+="/companysubsidiary_id/"+RoutesActivity.companySubsidiaryId;
        }
        Ion.with(activity)
                .load(url)
                .setBodyParameter("page",""+page)
        .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override public void onCompleted(Exception e, JsonObject result) {
                if(e==null){
                    ArrayList<Companysubsidiary> res = JSONManager.Companion.getStations(result,"user","data_station");
                    // Empty pages are dropped, so page_aux stops growing and no further request is
                    // made.
                    if(res.size()>0 || page_aux == 1) {
                        page_aux+=1;
                        // The first accepted response replaces whatever cont held before, rather
                        // than adding to it.
                        if(page_aux == 1)cont.clear();//!paso importante para limpiar la lista
                        cont.addAll(res);
                        notifyDataSetChanged();
                    }
                } else if(page_aux > 0){
                    page = page_aux;//permite reintentar la pagina al llegar al final
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(2131493109, viewGroup, false);
        return new ViewHolder(v, this);

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        if (space_height == 0) {
            space_height = viewHolder.space_last.getLayoutParams().height;
        }

        // With 6 items in grid mode, positions 4 and 5 get the spacer; with 5 items only position
        // 4 does.
        viewHolder.space_last.getLayoutParams().height = (cont.size() - 1 == position || ((!isList && cont.size() % 2 == 0) && cont.size() - 2 == position)) ? space_height :
                0;
        PlaceSquare(viewHolder, position);


        // Binding the last row with page equal to page_aux means the previous request has been
        // answered, so this runs at most once per page.
        if(position == getItemCount() - 1) {
            if(page== page_aux){
                page++;
                loadinfo();//buscando nueva pagina
            }
        }
    }




    public void PlaceSquare(ViewHolder viewHolder, int position) {



        viewHolder.name.setText(cont.get(position).companysubsidiary_name);

        //cargando imagen
        String src = cont.get(position).companysubsidiary_image_cover_url;
        // For URLs that contain "tockall", every "https" in the string is replaced with "http"
        // before loading; the same applies to the profile image below.
        Ion.with(MyApplication.Companion.getAppContext())
                .load(src.contains("tockall") ? src.replace("https","http") : src)
                .intoImageView(viewHolder.cover);

        src = cont.get(position).companysubsidiary_image_url;
        Ion.with(MyApplication.Companion.getAppContext())
                .load(src.contains("tockall") ? src.replace("https","http") : src)
                .intoImageView(viewHolder.imageUser);





    }

    /**
     * The static id set here also adds a filter to the URL of any later loadinfo call.
     */
    public void OpenPlace(int position) {
        RoutesActivity.companySubsidiaryId = cont.get(position).companysubsidiary_id;
        ((RoutesActivity) activity).OpenView(new RoutesListFragment());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        StationsAdapterWithAutoPagination adapter;


        SoinMediumTextView name;
        SoinMediumTextView category;
        ImageView cover;

        ImageView imageUser;
        ImageView icon;
        View space_last;

        ViewHolder(View itemView, StationsAdapterWithAutoPagination adapter) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);

            cover = (ImageView) itemView.findViewById(com.renriza.R.id.cover);

            imageUser = (ImageView) itemView.findViewById(R.id.image);

            name = (SoinMediumTextView) itemView.findViewById(com.renriza.R.id.name);
            category = (SoinMediumTextView) itemView.findViewById(com.renriza.R.id.category);
            icon = (ImageView) itemView.findViewById(com.renriza.R.id.transport_icon);
            space_last = itemView.findViewById(com.renriza.R.id.space_last);


        }

        /**
         * Looks up the current adapter position at the moment of the tap, so the item opened is
         * the one bound to this holder.
         */
        @Override
        public void onClick(View v) {
            adapter.OpenPlace(getAdapterPosition());
        }
    }


}
