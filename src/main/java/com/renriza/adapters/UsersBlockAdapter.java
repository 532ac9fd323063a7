/*
 * Shows a list of blocked users in a RecyclerView with two row kinds. Entries with a non-null
 * user_error get an error row, and all other entries get a regular row. A regular row is filled in
 * one of three ways, chosen by company_aux and by whether the company's user id matches the
 * entry's user_id. Tapping a row's unlock container posts the user's id with the session uid and
 * token through Ion. On success the adapter drops that user from the list, refreshes every row,
 * and shows or hides the fragment's static errorView depending on whether any users remain.
 */
package com.renriza.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.fragments.profiles.UserBolckedFragment;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.List;

public class UsersBlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context activity;
    /**
     * The constructor replaces this initial list with the caller's list reference, so removals
     * made in unlockUser also change the caller's list.
     */
    private List<User> items = new ArrayList<>();
    int space_height = 0;


    public UsersBlockAdapter(Context activity, List<User> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks error entries and 0 marks regular ones, and onCreateViewHolder depends
        // on exactly these two values.
        return items.get(position).user_error != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v;
        // A non-null user_error selects the error layout and ErrorViewHolder. Every other entry
        // gets the regular row layout and ViewHolder. Here position carries the view type.
        if (position == 1) {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(2131493118, viewGroup, false);
            return new ErrorViewHolder(v, this);
        } else {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(2131493113, viewGroup, false);
            return new ViewHolder(v, this);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The check must match getItemViewType, because the casts below assume the holder came
        // from the matching branch of onCreateViewHolder.
        if (items.get(position).user_error != null)
            userError((ErrorViewHolder) viewHolder, position);
        else {
            ViewHolder holder = (ViewHolder) viewHolder;
            // With no company_aux the user is shown as a person; the user_id is compared only when
            // a company is attached.
            if (items.get(position).company_aux == null) {
                userNatural(holder, position);
            } else if (items.get(position).user_id.equals(items.get(position).company_aux.company_user_id)) {
                userCompany(holder, position);
            } else {
                userAsesor(holder, position);
            }
        }
    }


    /**
     * The title gets the user id and the body gets user_about. The image is picked by the
     * user_error code: "1" and "2" each select their own drawable, and any other code falls back
     * to a third.
     */
    public void userError(ErrorViewHolder holder, int position) {
        User userResume = items.get(position);
        holder.errorTitle.setText(userResume.user_id);
        holder.errorText.setText(userResume.user_about);
        holder.errorImage.setImageDrawable(activity.getResources().getDrawable(userResume.user_error.equals("1") ? 2131231388 : userResume.user_error.equals
                ("2") ? 2131231387 : 2131231391));
    }

    /**
     * The profile image is requested only when a URL is present.
     */
    public void userNatural(ViewHolder holder, int position) {
        holder.name.setText(items.get(position).user_name_privacity);
        if (items.get(position).user_image_profile_url != null) {
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(items.get(position).user_image_profile_url)
                    .intoImageView(holder.image);
        }
    }

    /**
     * Same display as userNatural, but the image load is issued without a null check on the URL.
     */
    public void userAsesor(ViewHolder holderResume, int position) {

        holderResume.name.setText(items.get(position).user_name_privacity);
        Ion.with(MyApplication.Companion.getAppContext())
                .load(items.get(position).user_image_profile_url)
                .intoImageView(holderResume.image);

    }


    /**
     * Chosen when the entry's user_id equals company_aux.company_user_id, so the company's own
     * name and picture replace the personal ones.
     */
    public void userCompany(ViewHolder holder, int position) {
        holder.name.setText(items.get(position).company_aux.company_name);
        Ion.with(MyApplication.Companion.getAppContext())
                .load(items.get(position).company_aux.company_picture_url)
                .intoImageView(holder.image);
    }


    // Unblocks the user on the server and removes it from the list on success
    private void unlockUser(final int position) {
        // The User object is captured rather than the index, so the callback's remove(Object)
        // still targets this user if positions shift while the request is in flight.
        final User user = items.get(position);
        // The session uid and token come from the DataUser singleton, and foreign_id carries the
        // blocked user's id. The JSON result is not inspected; only the exception decides the
        // outcome.
        Ion.with(MyApplication.Companion.getAppContext())
                .load("https://service.example/ws/index.php/service/ws/ws_id/130")
                .setBodyParameter("uid", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("token", DataUser.Companion.getInstance().getToken())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("foreign_id", user.user_id)
                .setBodyParameter("type_id", "1")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // When the request fails, the list and rows stay unchanged and nothing is
                        // shown to the user.
                        if (e == null) {
                            // This removes the user captured when the unlock button was
                            // clicked.
                            UsersBlockAdapter.this.items.remove(user);
                            // A full refresh rebinds every row, so positions held by other holders
                            // stay consistent after the removal.
                            UsersBlockAdapter.this.notifyDataSetChanged();
                            // errorView is a static field on the fragment and is reached without a
                            // fragment instance. Removing the last user makes it visible.
                            if (UsersBlockAdapter.this.items.size() > 0) {
                                UserBolckedFragment.errorView.setVisibility(View.GONE);
                            } else {
                                UserBolckedFragment.errorView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Holds the views of the error layout. The adapter argument is accepted but not kept.
     */
    public static class ErrorViewHolder extends RecyclerView.ViewHolder {
        ImageView errorImage;
        SoinRomanTextView errorText;
        SoinMediumTextView errorTitle;

        ErrorViewHolder(View itemView, UsersBlockAdapter adapter) {
            super(itemView);
            errorImage = (ImageView) itemView.findViewById(R.id.error_image);
            errorText = (SoinRomanTextView) itemView.findViewById(R.id.error_text);
            errorTitle = (SoinMediumTextView) itemView.findViewById(R.id.error_title);
        }
    }

    /**
     * Both the whole row and the unlock container report clicks here, but only the container's id
     * triggers an unlock.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        SoinRomanTextView name;
        SoinRomanTextView timeCreate;
        RelativeLayout actionImage;
        ImageView image;
        UsersBlockAdapter adapter;

        ViewHolder(View itemView, UsersBlockAdapter adapter) {
            super(itemView);

            this.adapter = adapter;
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (SoinRomanTextView) itemView.findViewById(R.id.name_locked);
            timeCreate = (SoinRomanTextView) itemView.findViewById(R.id.time_locked);
            actionImage = (RelativeLayout) itemView.findViewById(R.id.unlock_user_container);
            actionImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is returned while the holder is being removed or rebound. Skipping that
            // case avoids calling items.get with an invalid index.
            if (view.getId() == R.id.unlock_user_container
                    && getAdapterPosition() != RecyclerView.NO_POSITION) {
                adapter.unlockUser(getAdapterPosition());
            }
        }
    }
}
