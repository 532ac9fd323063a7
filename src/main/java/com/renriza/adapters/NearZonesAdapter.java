/*
 * Shows nearby companies as cards with a cover image, a logo, a marquee name, a description and a
 * tinted background. A null entry in the list shows the current user's own card instead. Two
 * values come from outside the adapter and shape its behaviour. The public size, a screen point,
 * pads the first and last cards with spacers. The public lastTargetPosition picks the only card
 * that reacts to a tap. A tap goes from the holder's listener to click. If
 * NearZonesFragment.isClick is set, click asks for confirmation. On yes it stores the chosen
 * company as the fake zone in DataLocation, sets MainActivity.isFakeZone and finishes the
 * activity. On no it clears the fake zone.
 */
package com.renriza.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renriza.MainActivity;
import com.renriza.R;
import com.renriza.cropiwa.util.CropIwaUtils;
import com.renriza.fragments.NearZonesFragment;
import com.renriza.model.Company;
import com.renriza.model.User;
import com.renriza.singletons.DataLocation;
import com.renriza.utils.Alert;

import java.util.List;

public class NearZonesAdapter extends RecyclerView.Adapter<NearZonesAdapter.ViewHolder>{

    Activity activity;
    private List<Company> cont;
    private User user;
    /**
     * Stays null until set from outside; while null, onBindViewHolder shows no edge spacers.
     */
    public Point size;
    /**
     * -1 matches no position, and nothing in this class changes it, so no tap confirms anything
     * until another class assigns it.
     */
    public int lastTargetPosition = -1;

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View itemView;
        TextView name;
        TextView description;
        Space leftSpace;
        Space rightSpace;
        RoundedImageView image;
        ImageView image_cover;
        View image_background;
        /**
         * The holder keeps its adapter so its click listener can call the adapter's click method.
         */
        NearZonesAdapter adapter;
        ViewHolder(View v, NearZonesAdapter adapter) {
            super(v);
            itemView = v;
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            image = (RoundedImageView)v.findViewById(R.id.image);
            image_cover = (ImageView)v.findViewById(R.id.image_cover);
            image_background = v.findViewById(R.id.image_background);
            name = (TextView) v.findViewById(R.id.user_name);
            description = (TextView)v.findViewById(R.id.description);
            leftSpace = (Space)v.findViewById(R.id.left_space);
            rightSpace = (Space)v.findViewById(R.id.right_space);
        }

        @Override
        public void onClick(View view) {
            adapter.click(getAdapterPosition());
        }
    }

    public NearZonesAdapter(List<Company> cont, Activity activity, User user) {
        this.activity = activity;
        this.cont = cont;
        this.user = user;
    }

    @Override
    public NearZonesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zone_item, parent, false);
        return new NearZonesAdapter.ViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(NearZonesAdapter.ViewHolder holder, final int position) {

        // Holders are recycled, so both spacers are hidden first; otherwise a holder reused from
        // an end position would keep its spacer in the middle of the list.
        holder.leftSpace.setVisibility(View.GONE);
        holder.rightSpace.setVisibility(View.GONE);

        // In a one-item list, position 0 is also the last position, so only the right spacer is
        // shown.
        if(position == cont.size() -1 && size != null){

            // Each spacer takes half of the width left after 282 dp. For example, with size.x =
            // 1080 and 282 dp = 846 px, the spacer is (1080 - 846) / 2 = 117 px.
            holder.rightSpace.getLayoutParams().width = (size.x - CropIwaUtils.dpToPx(282))/2; // width defined in dp
            holder.rightSpace.setVisibility(View.VISIBLE);

        }else if(position == 0 && size != null) {

            holder.leftSpace.getLayoutParams().width = (size.x - CropIwaUtils.dpToPx(282)) / 2; // width defined in dp
            holder.leftSpace.setVisibility(View.VISIBLE);
        }

        holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A marquee only scrolls while the view is selected and single-line, so both are set here.
        holder.name.setSelected(true);
        holder.name.setSingleLine(true);


        // A null entry shows the user's own card instead of a company.
        if(cont.get(position) != null) {

            holder.name.setText(cont.get(position).company_name);
            holder.description.setText(cont.get(position).company_about);

            Ion.with(activity)
                    .load(cont.get(position).company_cover_url)
                    .withBitmap()
                    .smartSize(false)
                    .intoImageView(holder.image_cover);

            Ion.with(activity).load(cont.get(position).company_logo_url)
                    .withBitmap()
                    .smartSize(false)
                    .intoImageView(holder.image);

            // A missing colour falls back to black. A stored colour must be bare hex digits,
            // because "#" is prepended before Color.parseColor.
            String image_background = cont.get(position).company_picture_color != null ? cont.get(position).company_picture_color : "000000";

            ((GradientDrawable)((LayerDrawable) holder.image_background.getBackground()).findDrawableByLayerId(R.id.shape)).setColor(Color.parseColor( "#"+image_background));

        }else{

            // The fake string has each "!" turned into a space, and then the user's short name is
            // appended.
            String user_name = activity.getString(R.string.fake).replace("!", " ") + user.user_name_short;

            holder.name.setText(user_name);
            holder.description.setText(activity.getString(R.string.fake_description));

            // The same two Ion loads as the company branch, but with the user's cover and profile
            // images.
            Ion.with(activity).load(user.user_image_cover_url)
                    .withBitmap()
                    .smartSize(false)
                    .intoImageView(holder.image_cover);

            Ion.with(activity).load(user.user_image_profile_url)
                    .withBitmap()
                    .smartSize(false)
                    .intoImageView(holder.image);

            ((GradientDrawable)((LayerDrawable) holder.image_background.getBackground()).findDrawableByLayerId(R.id.shape)).setColor(Color.parseColor( "#"+ "00ffffff"));

        }

    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void click(final int position){

        // While the fragment's flag is off, every tap only shows a toast asking the user to wait.
        if(NearZonesFragment.isClick){
            // Taps on any card other than lastTargetPosition are ignored silently.
            if(position == lastTargetPosition) {

                AlertDialog.Builder builder = null;

                // From Lollipop on, the dialog uses the platform's Material alert theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(activity);
                }
                builder.setTitle(activity.getString(R.string.title_confirmation))
                        .setMessage(activity.getString(R.string.message_confirm))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.isFakeZone = true;
                                // cont.get(position) is read when the user confirms, not when the
                                // dialog opens.
                                DataLocation.Companion.getInstance().setFakezone(cont.get(position));
                                activity.finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining clears any fake zone stored earlier, not just this
                                // one.
                                DataLocation.Companion.getInstance().setFakezone(null);
                            }
                        })
                        .setIcon(R.drawable.ic_dialog_alert)
                        .show();

                // This runs as soon as the dialog is shown, before the user chooses.
                activity.overridePendingTransition(R.anim.from_top, R.anim.exit_bottom);
            }
        }else{
            Alert.INSTANCE.toast("Espere un momento, por favor.");
        }

    }
}
