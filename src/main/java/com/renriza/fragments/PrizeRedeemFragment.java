/*
 * Shows where and with whom a prize is redeemed, and opens a chat with the prize's advisor.
 * Whether prize_id is null decides if the prize's own fields or its prizeparent's are shown;
 * subsidiary, advisor and place details come from the shared parts of selectedPrize. selectedPrize
 * must be assigned before the view is created.
 */
package com.renriza.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.model.prize;

public class PrizeRedeemFragment extends Fragment implements View.OnClickListener  {

    /**
     * Default empty prize; with it onCreateView takes the prizeparent branch, so a caller must set
     * a real prize first.
     */
    public prize selectedPrize = new prize();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_prize_redeem, container, false);
        Typeface iconFont = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        TextView chatIcon = (TextView)root.findViewById(R.id.chat);
        chatIcon.setTypeface(iconFont);
        // Chat glyph from the bundled icon font; the typeface is set before the text so that it
        // renders as an icon.
        chatIcon.setText("\uE902");
        root.findViewById(R.id.back_icon).setOnClickListener(this);
        root.findViewById(R.id.chat).setOnClickListener(this);
        // A non-null prize_id marks an ordinary prize, whose own title, description, address and
        // phone are shown. Otherwise the same views are filled from prizeparent, which must then
        // be non-null.
        if(selectedPrize.prize_id != null)
        {
            TextView title = (TextView)root.findViewById(R.id.prize_title);
            title.setText(selectedPrize.prize_title);
            TextView description = (TextView)root.findViewById(R.id.description_prize);
            description.setText(selectedPrize.prize_description_captured);
            TextView address_redeem = (TextView)root.findViewById(R.id.prize_address_redeem);
            address_redeem.setText(selectedPrize.prize_address_redeemed);
            TextView number = (TextView)root.findViewById(R.id.prize_number);
            number.setText(selectedPrize.prize_phone_redeemed);
        }
        else
        {
            TextView title = (TextView)root.findViewById(R.id.prize_title);
            title.setText(selectedPrize.prizeparent.prizeparent_title);
            TextView description = (TextView)root.findViewById(R.id.description_prize);
            description.setText(selectedPrize.prizeparent.prizeparent_description);
            TextView address_redeem = (TextView)root.findViewById(R.id.prize_address_redeem);
            address_redeem.setText(selectedPrize.prizeparent.prizeparent_address_redeemed);
            TextView number = (TextView)root.findViewById(R.id.prize_number);
            number.setText(selectedPrize.prizeparent.prizeparent_phone_redeemed);
        }
        // Both branches lead here, so companysubsidiary, advisor and place must be set on every
        // prize opened on this screen.
        TextView location_redeem = (TextView)root.findViewById(R.id.prize_location_redeem);
        location_redeem.setText(selectedPrize.companysubsidiary.companysubsidiary_name);
        TextView sub_i = (TextView)root.findViewById(R.id.textView28);
        // Joins role and subsidiary name with a space; for example, role "A" and name "B" show "A
        // B".
        sub_i.setText(selectedPrize.advisor.advisor_role + " " +selectedPrize.companysubsidiary.companysubsidiary_name);
        TextView sub_location = (TextView)root.findViewById(R.id.prize_location);
        sub_location.setText(selectedPrize.companysubsidiary.companysubsidiary_name);
        TextView advisor_name = (TextView)root.findViewById(R.id.name_advisor);
        advisor_name.setText(selectedPrize.advisor.advisor_name_privacity);
        TextView place_name = (TextView)root.findViewById(R.id.prize_place_redeem);
        // Joins area name and place id with " - "; for example, "North" and "7" show "North - 7".
        place_name.setText(selectedPrize.place.place_area_name + " - "+ selectedPrize.place.place_name_id);
        // Both images are loaded asynchronously by Ion straight into their views.
        Ion.with(getActivity())
                .load(selectedPrize.advisor.advisor_image_profile_url)
                .intoImageView((ImageView)root.findViewById(R.id.image_advisor));
        Ion.with(getActivity())
                .load(selectedPrize.companysubsidiary.companysubsidiary_image_url)
                .intoImageView((ImageView)root.findViewById(R.id.image_place));
        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.chat:
                Intent i = new Intent(view.getContext(), ChatConversationActivity.class);
                // The chat partner id follows the same null test as the display: prize_advisor_id
                // for ordinary prizes and prizeparent_advisor_id otherwise. The other extras pass
                // advisor and subsidiary display data to the chat screen.
                i.putExtra("user_id",selectedPrize.prize_id != null ? selectedPrize.prize_advisor_id: selectedPrize.prizeparent.prizeparent_advisor_id);
                i.putExtra("name",selectedPrize.advisor.advisor_name_privacity);
                i.putExtra("image",selectedPrize.advisor.advisor_image_profile_url);
                i.putExtra("company",selectedPrize.companysubsidiary.companysubsidiary_name);
                i.putExtra("image_company",selectedPrize.companysubsidiary.companysubsidiary_image_url);
                startActivity(i);
                break;
            case R.id.back_icon:
                // Back leaves through the activity's back handling, the same as the system back
                // button.
                getActivity().onBackPressed();
                break;

        }
    }
}
