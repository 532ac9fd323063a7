/*
 * Binds a list of prize records to RecyclerView rows and sends row taps to detail, redeem or
 * special-detail screens in the hosting PrizeActivity. The constructor fixes the mode. In error
 * mode the list is replaced by a single null entry and every row inflates the error layout;
 * otherwise every row is a prize row. Binding picks one of three display paths per entry: an
 * ordinary prize (prize_id set), a parent mission record (prize_id null) or a null placeholder.
 * State codes "2", "3" and "4" choose the text, icon, overlay and tap behaviour. isSpecial and
 * isHistorial are read only at bind, tap or error-text time.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renriza.R;
import com.renriza.activitys.PrizeActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.fragments.PrizeDetailFragment;
import com.renriza.fragments.PrizeRedeemFragment;
import com.renriza.fragments.PrizeSpecialDeltailFragment;
import com.renriza.model.prize;
import com.renriza.utils.Alert;

import java.util.ArrayList;
import java.util.List;

public class PrizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    /**
     * Read during binding and tapping, not in the constructor, so it must be set before rows are
     * bound or the list rebound after changing it.
     */
    public boolean isSpecial = false;
    /**
     * Filled by copying the caller's list into this new list, so later adds or removes on the
     * caller's list are not seen here; null entries are allowed and are drawn as placeholder
     * missions.
     */
    public List<prize> cont = new ArrayList<>();

    /**
     * Only chooses which empty-state message error() returns.
     */
    public boolean isHistorial = false;
    /**
     * Fixed at construction and read by both getItemViewType and onCreateViewHolder, so every row
     * in one adapter uses the same holder type.
     */
    private boolean is_error;

    public PrizeAdapter(List<prize> conts, Activity activity, boolean is_error) {
        this.is_error = is_error;
        this.activity = activity;
        this.cont.addAll(conts);
        // The copied data is discarded and one null kept, so getItemCount returns 1 and exactly
        // one error row is shown.
        if (this.is_error) {
            this.cont.clear();
            this.cont.add(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (this.is_error) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_error, parent, false);
            vh = new ErrorViewHolder(v, this);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.prize_item, parent, false);
            vh = new ViewHolder(v, this);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // -5 marks the error row and 1 a prize row; since the flag never changes after
        // construction, recycled holders always match the expected type.
        return this.is_error ? -5 : (1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder chose the holder class from this same flag.
        if (this.is_error) {
            viewError((ErrorViewHolder) holder);
        } else {
            Prize((ViewHolder) holder, position);
        }
    }

    /**
     * Picks the image path by class: class "1" uses the mobile images folder with id + ".png"; any
     * other class uses the android models folder with id + "_ico.png", so id "7" with class "2"
     * ends in "7_ico.png".
     */
    private String imageUrlPrize(String id_ticket, String clase)
    {
        if (clase.equals("1"))
        {
            return "http://appserver.example/ws/images/awards-vrs2/mobile/" + id_ticket + ".png"; //CLASE 1
        }
        else
        {
            return "http://appserver.example/ws/models/awards-vrs2/android/" + id_ticket + "_ico.png";
        }
    }

    private void Prize(ViewHolder h, int position) {
        // Holders are recycled, so progress, overlay and tint are reset first; otherwise a row
        // that last showed a placeholder would keep its orange tint and overlay.
        h.progressBar.setProgress(0);
        h.is_not_catch.setVisibility(View.GONE);
        h.image_prize.clearColorFilter();
        prize pr = cont.get(position);
        if (pr != null) {
            if (cont.get(position).prize_id != null) {

                h.name_prize.setText(isnull(cont.get(position).prize_title));
                h.info_prize.setText(State(cont.get(position).prize_state_id, cont.get(position).companysubsidiary.companysubsidiary_name));
                h.icon_prize.setImageResource(getIcon(isnull(cont.get(position).prize_state_id)));
                Ion.with(activity)
                        .load(isnull(cont.get(position).companysubsidiary.companysubsidiary_image_url))
                        .intoImageView(h.image_prize);

                // State "2" is the only state that shows the is_not_catch view for an ordinary
                // prize.
                if (cont.get(position).prize_state_id.equals("2"))
                {
                    h.is_not_catch.setVisibility(View.VISIBLE);
                }

                // Special mode draws a square, centered image and fills the progress bar from the
                // row's position.
                if(this.isSpecial) {
                    h.image_prize.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    h.image_prize.setOval( false );
                    // Progress is 100 − (position+1)/size×100, truncated to int; with 4 entries,
                    // position 0 gives 75 and position 3 gives 0.
                    h.progressBar.setProgress((int)(100-((((double) position+1)/((double)cont.size()))*100)));

                    // This load targets the same view as the subsidiary image above, replacing it
                    // with the picture built from the object type and class.
                    Ion.with(activity).load(this.imageUrlPrize(cont.get(position).prize_object_type, cont.get(position).prize_object_class)).intoImageView(h.image_prize);
                }
                else
                {
                    // Non-special rows show the subsidiary image cropped into an oval.
                    h.image_prize.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    h.image_prize.setOval( true );
                    Ion.with(activity).load(isnull(cont.get(position).companysubsidiary.companysubsidiary_image_url)).intoImageView(h.image_prize);
                }
            } else {
                // With no prize_id the entry is a parent mission: title and state come from
                // prizeparent and prizeparentuser.
                h.name_prize.setText(isnull(cont.get(position).prizeparent.prizeparent_title));
                h.info_prize.setText(State(cont.get(position).prizeparentuser.prizeparentuser_state_id, cont.get(position).companysubsidiary.companysubsidiary_name));
                // Both counts are parsed as integers; quantity "5" with captured "3" gives
                // stamps_incomplete, while captured at or above quantity gives the captured-ticket
                // icon.
                h.icon_prize.setImageResource(Integer.parseInt(cont.get(position).prizeparent.prizeparent_quantity) > Integer.parseInt(cont.get(position).prizeparentuser.prizeparentuser_captured) ? R.drawable.stamps_incomplete : R.drawable.glyphicons_201_ticket_captured);

                Ion.with(activity).load(isnull(cont.get(position).companysubsidiary.companysubsidiary_image_url)).intoImageView(h.image_prize);

                if (cont.get(position).prizeparentuser.prizeparentuser_state_id.equals("2"))
                {
                    h.is_not_catch.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A null entry becomes a placeholder titled with the mission string plus its 1-based
            // position, shown with the overlay and the class "1" image for id "0".
            h.is_not_catch.setVisibility(View.VISIBLE);
            h.name_prize.setText(activity.getString(R.string.mission) + (position + 1));
            h.info_prize.setText(activity.getString(R.string.tickets_doesnt_capture));
            h.icon_prize.setImageResource(R.drawable.glyphicons_201_ticket_captured);

            // The multiply tint stays on this view until the next bind clears it.
            h.image_prize.setColorFilter(Color.parseColor("#FDB431"), PorterDuff.Mode.MULTIPLY);

            Ion.with(activity).load(this.imageUrlPrize("0", "1")).intoImageView(h.image_prize);
        }
    }

    private void viewError(ErrorViewHolder h) {
        h.errorTitle.setText(activity.getString(R.string.error_title));
        h.errorText.setText(error());
        h.errorImage.setImageResource(R.drawable.ic_launcher_new);
    }

    /**
     * Public so callers can read the same empty-state text the error row shows.
     */
    public String error() {
        if (isHistorial) {
            return activity.getString(R.string.no_results_prize);
        } else {
            return activity.getString(R.string.no_findroute);
        }
    }

    /**
     * States "2" and "4" share the captured-ticket icon, "3" uses stamps_incomplete and any other
     * code the bin icon.
     */
    private int getIcon(String prize_state_id) {
        switch (prize_state_id) {
            case "2":
                return R.drawable.glyphicons_201_ticket_captured;
            case "3":
                return R.drawable.stamps_incomplete;
            case "4":
                return R.drawable.glyphicons_201_ticket_captured;
            default:
                return R.drawable.glyphicons_016_bin;
        }
    }

    /**
     * Only unknown states use the name, appending it to the expired text.
     */
    private String State(String prize_state_id, String name) {
        switch (prize_state_id) {
            case "2":
                return activity.getString(R.string.waiting_prize);
            case "3":
                return activity.getString(R.string.missing_stamps);
            case "4":
                return activity.getString(R.string.prize_recover);
            default:
                return activity.getString(R.string.prize_expired) + name;
        }
    }

    /**
     * Caches the row's child views once and forwards taps to the adapter with the row's current
     * adapter position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        PrizeAdapter adapter;


        ImageView icon_prize;
        RoundedImageView image_prize;
        TextView name_prize;

        TextView info_prize;
        View is_not_catch;
        ProgressBar progressBar;


        ViewHolder(View itemView, PrizeAdapter adapter) {
            super(itemView);
            // Define click listener for the ViewHolder's View.
            this.adapter = adapter;
            itemView.setOnClickListener(this);

            image_prize = (RoundedImageView) itemView.findViewById(R.id.image_prize);
            icon_prize = (ImageView) itemView.findViewById(R.id.icon_prize);
            name_prize = (TextView) itemView.findViewById(R.id.name_prize);
            info_prize = (TextView) itemView.findViewById(R.id.info_prize);
            is_not_catch = itemView.findViewById(R.id.is_not_catch);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }

        @Override
        public void onClick(View view) {
            adapter.openDetal(getAdapterPosition());
        }
    }

    /**
     * The adapter argument is accepted but not kept; this holder has no click handling.
     */
    public static class ErrorViewHolder extends RecyclerView.ViewHolder {

        SoinMediumTextView errorTitle;
        SoinRomanTextView errorText;
        ImageView errorImage;

        ErrorViewHolder(View view, PrizeAdapter adapter) {
            super(view);

            errorImage = (ImageView) view.findViewById(R.id.error_image);
            errorText = (SoinRomanTextView) view.findViewById(R.id.error_text);
            errorTitle = (SoinMediumTextView) view.findViewById(R.id.error_title);
        }
    }

    /**
     * In special mode, placeholders only show a toast with the 1-based mission number and other
     * entries open a detail fragment flagged special; the early return skips the routing below.
     */
    private void openDetal(int position) {
        if(isSpecial){
            if(cont.get(position) == null){
                Alert.INSTANCE.toast(  activity.getString(R.string.mission2) + (position + 1) );
            }
            else{
                PrizeDetailFragment frag = new PrizeDetailFragment();
                frag.selectedPrize = cont.get(position);
                frag.isSpecial = true;
                ((PrizeActivity) activity).OpenView(frag);
            }

            return;
        }

        // Routing below runs only when the host is a PrizeActivity; otherwise taps do nothing.
        if (activity instanceof PrizeActivity) {
            // Ordinary prizes: state "2" shows an apology toast, "3" and "4" open the redeem
            // screen and any other state opens the detail screen.
            if (cont.get(position).prize_id != null) {
                //PREMIO
                switch (cont.get(position).prize_state_id) {
                    case "2":
                        Alert.INSTANCE.toast(activity.getString(R.string.very_sorry) + cont.get(position).prize_title);
                        break;
                    case "3":
                    case "4":
                        openRedeem(cont.get(position));
                        break;
                    default:
                        PrizeDetailFragment frag = new PrizeDetailFragment();
                        frag.selectedPrize = cont.get(position);
                        ((PrizeActivity) activity).OpenView(frag);
                        break;
                }

            } else {
                //MISION ESPECIAL
                if(cont.get(position).prizeparentuser.prizeparentuser_state_id.equals("2")){
                    Alert.INSTANCE.toast(activity.getString(R.string.very_sorry) + cont.get(position).prizeparent.prizeparent_title);
                }

                // After the state "2" toast, control still reaches the special-detail screen
                // below, because only states "3" and "4" return early.
                if(cont.get(position).prizeparentuser.prizeparentuser_state_id.equals("3") ||
                        cont.get(position).prizeparentuser.prizeparentuser_state_id.equals("4") ){
                    openRedeem(cont.get(position));
                    return;
                }
                PrizeSpecialDeltailFragment frag = new PrizeSpecialDeltailFragment();
                frag.selectedPrize = cont.get(position);
                ((PrizeActivity) activity).OpenView(frag);
            }
        }
    }

    /**
     * The parameter shadows the list field of the same name; only the single prize passed in is
     * handed to the fragment.
     */
    private void openRedeem(prize cont)
    {
        PrizeRedeemFragment frag = new PrizeRedeemFragment();
        frag.selectedPrize = cont;
        ((PrizeActivity) activity).OpenView(frag);
    }

    @Override
    public int getItemCount() {
        // Counts null entries too, so it is 1 in error mode.
        return cont.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Maps null to an empty string so setText and image loads never receive null.
     */
    private String isnull(String vl) {
        return vl == null ? "" : vl;
    }


}
