/*
 * Shows a terms-and-conditions card with a company logo and three buttons. Each tap is forwarded
 * with the adapter position to a listener set through setActionsListener. The static helpers let
 * that listener send an acceptance request, refresh MainActivity's data or open the terms in
 * WebViewActivity. The card height is always 0.62068 of the screen width.
 */
package com.renriza.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.WebViewActivity;
import com.renriza.model.Company;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;

/**
 * The holder is its own click listener, so one onClick handles accept, reject and view_terms by
 * view id.
 */
public class TermsAndConditionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


    public View itemView;
    /**
     * Set only through setActionsListener; onClick calls it without a check, so it must be set
     * before any button is tapped.
     */
    protected ActionsTermsAndConditions Actions;
    public ImageView logo;

    /**
     * Callbacks receive only the adapter position; the receiver has to look up the bound item
     * itself.
     */
    public interface ActionsTermsAndConditions {
        void acceptTermsAndConditions(int position);
        void rejectopenTermsAndConditions(int position);
        void openTermsAndConditions(int position);
    }

    public TermsAndConditionsViewHolder(View itemView, final RecyclerView.Adapter adapter) {
        super(itemView);
        this.itemView = itemView;
        logo = itemView.findViewById(R.id.logo);
        itemView.findViewById(R.id.accept).setOnClickListener(this);
        itemView.findViewById(R.id.reject).setOnClickListener(this);
        itemView.findViewById(R.id.view_terms).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is removed or a
        // layout is pending, and that value is passed on unchanged.
        switch (v.getId()) {
            case R.id.accept:
                Actions.acceptTermsAndConditions(this.getAdapterPosition());
                break;
            case R.id.reject:
                Actions.rejectopenTermsAndConditions(this.getAdapterPosition());
                break;
            case R.id.view_terms:
                Actions.openTermsAndConditions(this.getAdapterPosition());
                break;
        }
    }

    public void setActionsListener(ActionsTermsAndConditions actionsListener) {
        this.Actions = actionsListener;
    }



    /**
     * On a 1080 px wide screen the height is 0.62068 × 1080 = 670.3, truncated to 670. The logo
     * loads asynchronously after double quotes are stripped from the stored URL.
     */
    public static void viewTermsAndConditions(final TermsAndConditionsViewHolder vh, final int position, final Company dc, final Activity a) {

        Display display = a.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        Float aux = (0.62068F * point.x);



        vh.itemView.getLayoutParams().height = aux.intValue();



        Ion.with(MyApplication.Companion.getAppContext())
                .load((dc.company_logo_url).replace("\"", ""))
                .withBitmap()
                .smartSize(false)
                .intoImageView(vh.logo);


    }


    /**
     * Service id 45 with type 1 records acceptance for the given company. The callback only logs
     * failures, so the caller never learns the outcome and the response body is ignored.
     */
    public static void accept(final String company_id) {
        String dir = "http://backend.example/ws/index.php/service/ws/ws_id/45/uid/"
                + DataUser.Companion.getInstance().getUserId()
                + "/token/" + DataUser.Companion.getInstance().getToken()
                + "/vrs/2/company_id/" + company_id
                + "/type/1";

        Ion.with(MyApplication.Companion.getAppContext())
                .load(dir)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e != null) {
                            Log.e("TermsAndConditions", "Accept request failed for company " + company_id, e);
                        }
                    }
                });
    }


    /**
     * Resets MainActivity.contLoadInfo to 0 and reloads with the last known location; with any
     * other activity it does nothing.
     */
    public static void updateinfo(final Activity a){
        if (a instanceof MainActivity){
            MainActivity.contLoadInfo = 0;
            ((MainActivity) a).loadInfo(DataLocation.Companion.getInstance().getMLastLocation(),"1","1","1");
        }
    }


    /**
     * The target URL travels to WebViewActivity under the extra key "url".
     */
    public static void showTerms(final Activity a, final String url){
        Intent intent = new Intent(a, WebViewActivity.class);
        intent.putExtra("url",url);
        a.startActivity(intent);

    }


}
