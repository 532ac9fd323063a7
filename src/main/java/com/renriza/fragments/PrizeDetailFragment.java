/*
 * Shows one prize's title, description and subsidiary image, with actions to go back, redeem it or
 * refuse it. selectedPrize and isSpecial are public fields that the caller must set before the
 * view is created, because onCreateView reads them once. Redeem and refuse open the next screen
 * through the host PrizeActivity, and both do nothing when the host is a different activity.
 */
package com.renriza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.renriza.model.prize;
import com.renriza.singletons.DataUser;

public class PrizeDetailFragment  extends Fragment implements View.OnClickListener{

    /**
     * Default empty prize; its companysubsidiary must be set, because onCreateView reads its image
     * URL.
     */
    public prize selectedPrize = new prize();
    public boolean isSpecial = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_prize_detail, container, false);
        root.findViewById(R.id.back_icon).setOnClickListener(this);
        // For special prizes the redeem button is hidden and gets no listener, so the redeem_prize
        // case below is reached only for ordinary prizes.
        if(isSpecial)
            root.findViewById(R.id.redeem_prize).setVisibility(View.GONE);
        else
            root.findViewById(R.id.redeem_prize).setOnClickListener(this);
        root.findViewById(R.id.refuse_prize).setOnClickListener(this);
        root.findViewById(R.id.refuse_prize_icon).setOnClickListener(this);
        TextView title = (TextView)root.findViewById(R.id.description_prize);
        title.setText(selectedPrize.prize_title_captured);
        TextView description = (TextView)root.findViewById(R.id.steps_redeem_prize);
        description.setText(selectedPrize.prize_description_captured);
        Ion.with(getActivity())
                .load(selectedPrize.companysubsidiary.companysubsidiary_image_url)
                .intoImageView((ImageView)root.findViewById(R.id.image_prize));

        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.back_icon:
                getActivity().onBackPressed();
                break;
            // Opens the redeem screen with the same prize object and sends action "4" for this
            // prize_id to service 72 without acting on the reply. It then removes this detail
            // screen from the host.
            case R.id.redeem_prize:
                if(getActivity() instanceof PrizeActivity)
                {
                    PrizeRedeemFragment redeemPrizeFragment = new PrizeRedeemFragment();
                    redeemPrizeFragment.selectedPrize = selectedPrize;
                    ((PrizeActivity) getActivity()).OpenView(redeemPrizeFragment);
                    // Built on the application context rather than this fragment's activity; the
                    // empty callback ignores both result and error.
                    Ion.with(MyApplication.Companion.getAppContext())
                            .load("https://api.example/ws/index.php/service/ws/ws_id/72")
                            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                            .setBodyParameter("vrs", "2")
                            .setBodyParameter("action", "4")
                            .setBodyParameter("prize_id", selectedPrize.prize_id)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                }
                            });
                    ((PrizeActivity) getActivity()).RemoveView(this);
                }
                break;
            case R.id.refuse_prize:
            // The refuse text and its icon share one action.
            case R.id.refuse_prize_icon:
                if(getActivity() instanceof PrizeActivity)
                {
                    PrizeRefuseFragment redeemPrizeFragment = new PrizeRefuseFragment();
                    // The refuse screen receives this fragment so it can remove it after refusing.
                    // It also receives isSpecial, which selects the action code it sends.
                    redeemPrizeFragment.fatherFragment = this;
                    redeemPrizeFragment.isSpecial = isSpecial;
                    redeemPrizeFragment.selectedPrize = selectedPrize;
                    ((PrizeActivity) getActivity()).OpenView(redeemPrizeFragment);
                }
                break;
        }
    }
}
