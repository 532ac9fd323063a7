/*
 * Shows the details of one special prize, fetches the entries the web service holds for its parent
 * prize, and lists them as numbered slots that the user can redeem once the slot and entry counts
 * match. onCreateView fills the header from selectedPrize and starts loadInfo. On success,
 * loadInfo's callback merges the response into List and calls init, which builds orderList and
 * attaches the adapter. The redeem button reads orderList and List together, so it has no effect
 * until init has run. selectedPrize must carry populated nested objects before the view is
 * created, because onCreateView and loadInfo both read them directly.
 */
package com.renriza.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.PrizeActivity;
import com.renriza.adapters.PrizeAdapter;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.model.prize;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

import java.util.ArrayList;
import java.util.Hashtable;

public class PrizeSpecialDeltailFragment extends Fragment implements View.OnClickListener {

    /**
     * Input for the whole fragment; its prizeparent, companysubsidiary, advisor and
     * prizeparentuser members are dereferenced here without null checks.
     */
    public prize selectedPrize = new prize();
    /**
     * Entries are keyed by slot number as a decimal string ("1", "2", ...), which is how init
     * looks them up. Filled with putAll, so a repeated load overwrites matching keys instead of
     * duplicating them.
     */
    public Hashtable<String,prize> List = new Hashtable<>();
    public RecyclerView rv;
    public LinearLayoutManager llm;
    public PrizeAdapter adapter ;
    /**
     * Stays null until init runs; the redeem handler relies on that to ignore taps made before the
     * data arrives.
     */
    ArrayList orderList;
    View v , info;
    CollapsingToolbarLayout collapsingToolbar;

    public void loadInfo(){

        // Ion.with(this) ties the request to the fragment. On any error the callback does nothing,
        // so the list is never built and the redeem button stays inert.
        Ion.with(this)
                .load("https://tockall.com/ws/index.php/service/ws/ws_id/111")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("user_id",DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("vrs","2")
                .setBodyParameter("data_prize","1")
                .setBodyParameter("prize_parent_id",selectedPrize.prizeparent.prizeparent_id)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject result) {
                if(e ==null){
                    List.putAll(JSONManager.Companion.prize(result));
                    init();
                }
            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v  = inflater.inflate(R.layout.fragment_prize_deltail, container, false);
        Typeface typeface =  Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(),"icomoon.ttf");
        TextView chatText = (TextView)v.findViewById(R.id.chat);
        chatText.setTypeface(typeface);
        // The chat label shows an icon glyph, which renders only because the icomoon typeface is
        // applied before the text is set.
        chatText.setText("\ue902");

        AppBarLayout appBarLayout = (AppBarLayout) v.findViewById(R.id.appbar);

        v.findViewById(R.id.back).setOnClickListener(this);
        v.findViewById(R.id.redeem_prize).setOnClickListener(this);
        v.findViewById(R.id.chat).setOnClickListener(this);

        info = v.findViewById(R.id.info);

        collapsingToolbar = (CollapsingToolbarLayout)v.findViewById(R.id.collapsing_toolbar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset is zero with the bar expanded and turns negative as it collapses,
                // so the sum tracks the toolbar's remaining height. With a 600 px toolbar and a
                // 100 px minimum, the threshold is 150. An offset of -460 leaves 140, which is
                // under 150, so info fades out.
                if(verticalOffset + collapsingToolbar.getHeight() < ViewCompat.getMinimumHeight(collapsingToolbar)*1.5){
                    info.animate().alpha(0.0f);
                }else{
                    info.animate().alpha(1.0f);
                }

            }
        });

        ((TextView)v.findViewById(R.id.prize_title)).setText(selectedPrize.prizeparent.prizeparent_title);
        ((TextView)v.findViewById(R.id.prize_location)).setText(selectedPrize.companysubsidiary.companysubsidiary_name);
        ((TextView)v.findViewById(R.id.advisor_name_privacity)).setText(selectedPrize.advisor.advisor_name_privacity);
        ((TextView)v.findViewById(R.id.advisor_role)).setText(selectedPrize.advisor.advisor_role+" "+selectedPrize.companysubsidiary.companysubsidiary_name);
        ((TextView)v.findViewById(R.id.prizeparent_description)).setText(selectedPrize.prizeparent.prizeparent_description);

        // These three image loads run asynchronously and do not delay returning the view.
        Ion.with(getActivity()).load(selectedPrize.advisor.advisor_image_profile_url).intoImageView((ImageView)v.findViewById(R.id.advisor_image_profile_url));
        Ion.with(getActivity()).load(selectedPrize.companysubsidiary.companysubsidiary_image_url).intoImageView((ImageView)v.findViewById(R.id.companysubsidiary_image_url));
        Ion.with(getActivity()).load(selectedPrize.advisor.advisor_image_cover_url).intoImageView((ImageView)v.findViewById(R.id.advisor_image_cover_url));
        // Started after the header is filled; the RecyclerView itself is configured only later, in
        // init.
        loadInfo();

        return v;
    }

    /**
     * Builds one slot per unit of prizeparent_quantity, numbered from 1. Slot i takes List's entry
     * under the key i as a string, or null if there is none. With quantity 4 and keys "1" and "3",
     * the list is [p1, null, p3, null].
     */
    public void init(){

        orderList = new ArrayList();

        // parseInt throws NumberFormatException on a non-numeric quantity; a quantity of 0 yields
        // an empty list.
        for (int i = 1; i <= Integer.parseInt(selectedPrize.prizeparent.prizeparent_quantity); i++) {

            if(!List.containsKey(i+"")){

                prize item = null;
                orderList.add(item);

            }else{
                orderList.add(List.get(i+""));
            }

        }

        rv=(RecyclerView)v.findViewById(R.id.list);
        rv.setHasFixedSize(false);
        llm = new LinearLayoutManager(v.getContext());
        rv.setLayoutManager(llm);

        // The list can contain nulls, which the adapter receives as they are; isSpecial is set
        // before the adapter is attached.
        adapter = new PrizeAdapter(orderList, getActivity(),false);
        adapter.isSpecial = true;
        rv.setAdapter(adapter);

    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.back:
                getActivity().onBackPressed();
            break;

            case R.id.chat :

                // Opens a conversation with the prize's advisor, passing the advisor's id, name
                // and image and the company's name and image as extras.
                Intent intent = new Intent(view.getContext(), ChatConversationActivity.class);
                intent.putExtra("user_id",selectedPrize.prizeparent.prizeparent_advisor_id);
                intent.putExtra("name",selectedPrize.advisor.advisor_name_privacity);
                intent.putExtra("image",selectedPrize.advisor.advisor_image_profile_url);
                intent.putExtra("company",selectedPrize.companysubsidiary.companysubsidiary_name);
                intent.putExtra("image_company",selectedPrize.companysubsidiary.companysubsidiary_image_url);
                view.getContext().startActivity(intent);

            break;

            case R.id.redeem_prize:

                // Acts only inside PrizeActivity and only after init has produced orderList.
                if(getActivity() instanceof PrizeActivity && orderList != null) {

                    PrizeRedeemFragment redeem;

                    // Redemption proceeds only when the slot count equals the number of loaded
                    // entries. Quantity 5 with 3 entries shows the toast with a missing count of 2
                    // instead.
                    if(orderList.size() == List.size()) {

                        // The redeem screen opens first, then the action 4 request is sent and
                        // this fragment is removed. The request uses the application context and
                        // ignores its response.
                        redeem = new PrizeRedeemFragment();
                        redeem.selectedPrize = selectedPrize;

                        ((PrizeActivity) getActivity()).OpenView(redeem);

                        Ion.with(MyApplication.Companion.getAppContext())
                                .load("https://tockall.com/ws/index.php/service/ws/ws_id/129")
                                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                                .setBodyParameter("user_id", DataUser.Companion.getInstance().getUserId())
                                .setBodyParameter("vrs", "2")
                                .setBodyParameter("action", "4")
                                .setBodyParameter("prizeparentuser_id", selectedPrize.prizeparentuser.prizeparentuser_id)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    public void onCompleted(Exception e, JsonObject result) {

                                    }
                                });

                        ((PrizeActivity) getActivity()).RemoveView(this);


                    }else{
                        Alert.INSTANCE.toast(String.format(this.getString(R.string.prize_redeem_missing_coupons), (orderList.size()-(List.size()))));

                    }

                }

            break;

        }

    }
}
