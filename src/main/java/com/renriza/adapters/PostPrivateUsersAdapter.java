/*
 * Lists users with one checkbox each for choosing private recipients. The choice is kept in
 * PostPrivateFragment.itemUsers, keyed by user_id, not in the adapter. Binding reads each check
 * state from that map. A click updates the model's selected flag, the map, and the visibility of
 * PostPrivateFragment.sendPrivate, which shows only while at least one user is chosen.
 */
package com.renriza.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.renriza.R;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.fragments.PostPrivateFragment;
import com.renriza.model.User;

import java.util.List;

public class PostPrivateUsersAdapter extends RecyclerView.Adapter {

    /**
     * Static: the constructor and Refresh both overwrite it, so creating another adapter also
     * changes the rows of any existing one.
     */
    private static List<User> itemModels;
    private Context context;

    public PostPrivateUsersAdapter(Context context, List<User> models) {
        this.itemModels = models;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return itemModels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(2131493069, viewGroup, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final User itemModel = itemModels.get(i);
        initializeViews(itemModel, viewHolder, i);
    }

    private void initializeViews(User itemModel, RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.userName.setText(itemModel.user_name_privacity);
        //Load a image with a profile image url
        Ion.with(context)
                .load(itemModel.user_image_profile_url)
                .withBitmap()
                .smartSize(true)
                .intoImageView(itemViewHolder.userImage);

        // The check state comes from the shared map, not from the recycled view, so a reused
        // checkbox shows the right state for this user.
        itemViewHolder.checkBox.setChecked(PostPrivateFragment.itemUsers.containsKey(itemModel.user_id));
        // The position is stored as a tag for the click handler to read, and it is reset on every
        // bind, so a recycled checkbox points at its current row.
        itemViewHolder.checkBox.setTag(new Integer(position));

        // Each bind replaces the previous listener on this checkbox.
        itemViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                int clickedPos = ((Integer) cb.getTag()).intValue();

                // The model flag is set, then the map is updated; the button's visibility follows
                // the map size, e.g. unchecking the only chosen user hides it.
                itemModels.get(clickedPos).setSelected(cb.isChecked());
                notifyDataSetChanged();
                if(cb.isChecked())
                    PostPrivateFragment.itemUsers.put(itemModels.get(clickedPos).user_id, itemModels.get(clickedPos));
                else
                    PostPrivateFragment.itemUsers.remove(itemModels.get(clickedPos).user_id);
                PostPrivateFragment.sendPrivate.setVisibility(PostPrivateFragment.itemUsers.size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView userImage;
        SoinRomanTextView userName;
        ImageView check;
        CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            userImage = (ImageView) itemView.findViewById(R.id.private_image_user);
            userName = (SoinRomanTextView) itemView.findViewById(R.id.private_user_name);
            check = (ImageView) itemView.findViewById(R.id.private_check);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show on the next
     * redraw.
     */
    public void Refresh(List<User> users){
        Log.d("AQUI", "Adapter");
        this.itemModels = users;
        notifyDataSetChanged();
    }
}
