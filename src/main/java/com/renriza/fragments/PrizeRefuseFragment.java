/*
 * Confirms refusal of a prize: it shows the subsidiary image and, on confirm, reports the refusal
 * to the service and leaves, also asking the host to remove the detail screen that opened it. The
 * caller sets fatherFragment, isSpecial and selectedPrize before the view is created. Navigation
 * happens right after the request is sent, so the outcome reaches the user only as a toast.
 */
package com.renriza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.PrizeActivity;
import com.renriza.model.prize;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

public class PrizeRefuseFragment extends Fragment implements View.OnClickListener {

    /**
     * The detail screen to remove after refusing; it is used only when the host is PrizeActivity.
     */
    public Fragment fatherFragment;
    /**
     * Selects the action code sent on refusal: "0" for special prizes, "3" otherwise.
     */
    public boolean isSpecial = false;
    public prize selectedPrize = new prize();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_prize_refuse, container, false);
         root.findViewById(R.id.back_icon).setOnClickListener(this);
        root.findViewById(R.id.refuse_prize).setOnClickListener(this);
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
            case R.id.refuse_prize:
                    // Sent with the application context, and the callback touches nothing in this
                    // fragment, so reporting does not depend on this fragment still being
                    // attached.
                    Ion.with(MyApplication.Companion.getAppContext())
                            .load("https://api.example/ws/index.php/service/ws/ws_id/72")
                            .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                            .setBodyParameter("vrs","2")
                            .setBodyParameter("action",isSpecial ? "0" :"3")
                            .setBodyParameter("prize_id",selectedPrize.prize_id)
                            .asJsonObject()
                            .setCallback(new FutureCallback<JsonObject>() {
                                @Override
                                public void onCompleted(Exception e, JsonObject result) {
                                    // One string is toasted on success and another on any error;
                                    // the reply body is never read.
                                    if(e == null)
                                        Alert.INSTANCE.toast(MyApplication.Companion.getAppContext().getString(R.string.acept_prize));
                                    else
                                        Alert.INSTANCE.toast(MyApplication.Companion.getAppContext().getString(R.string.refuse_prize));
                                }
                            });

                    // Asks the host to remove the detail screen, then onBackPressed leaves this
                    // screen. The back call runs even when the host is not PrizeActivity.
                    if(getActivity() instanceof PrizeActivity)
                        ((PrizeActivity) getActivity()).RemoveView(fatherFragment);
                getActivity().onBackPressed();
                break;

        }
    }
}
