/*
 * A RecyclerView adapter that shows a list of User entries in one of two modes: pending follow
 * requests, fetched from the service when the adapter is built, or an activity feed list supplied
 * by the caller. Binding runs printState to fill a row's text, icons and visibility, then
 * hidenItem to collapse some feed rows. Taps reach ViewHolder.onClick, which calls OpenProfile or
 * Action. Action either posts a follow, unfollow, accept or reject request to service 15 with type
 * codes 1 to 4, or opens another screen, then repaints the tapped row. The adapter, its network
 * callbacks and Refresh all share cont; each change ends in notifyDataSetChanged or a direct
 * repaint.
 */
package com.renriza.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.makeramen.roundedimageview.RoundedImageView;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.activitys.TockActivity;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesAdapter extends RecyclerView.Adapter<ActivitiesAdapter.ViewHolder> {
    /**
     * Used as the Ion context for the POST requests, to start activities, and inside printState as
     * this.activity for string resources, because printState's own activity parameter is a
     * TextView.
     */
    Activity activity;
    /**
     * Chooses request mode or feed mode for both binding and Action; only the first constructor
     * sets it.
     */
    private boolean isRequestFollow = false;
    /**
     * ViewHolder.onClick sets this to "accept" or "reject" just before calling Action, which reads
     * it only in request mode; it keeps its last value, and any other value makes Action do
     * nothing.
     */
    private String request = "";
    /**
     * Backing list, replaced whole by loadRequestsFollow, Refresh or the second constructor;
     * Action and the Follow callback change fields of its entries in place.
     */
    private List<User> cont = new ArrayList<>();

    /**
     * GETs pending follow requests from service 111, with uid and token in the path. On success it
     * replaces cont with the users parsed under "data_requests" and redraws every row; on an
     * exception cont stays as it was. It runs at construction and again after each successful
     * accept or reject, so the handled request drops out of the list.
     */
    private void loadRequestsFollow() {
        String url = "https://service.example/ws/index.php/service/ws/ws_id/" + 111 + "/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() + "/vrs/2/data_requests/" + 1 + "/user_id/" + DataUser.Companion.getInstance().getUserId();
        Ion.with(MyApplication.appContext)
                .load(url).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null) {
                    cont = JSONManager.Companion.users(result, "data_requests", "user");
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts a follow (type 1) with DataUser's session params plus vrs, user_id and a timestamp.
     * Action has already set is_following before this call. If the call throws or stateResult
     * reports failure, the callback resets is_following to "0" on every entry with this user_id
     * and redraws the list; on success that earlier value stays.
     */
    private void Follow(String user_id) {
        Ion.with(activity).load("https://service.example/ws/index.php/service/ws/ws_id/15").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2").setBodyParameter("user_id", user_id).setBodyParameter("type", "1").setBodyParameter("tst", StringExtensionsKt.getActualTime("")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject resp) {
                if (e == null && JSONManager.Companion.stateResult(resp))
                    return;
                for (User u : cont) {
                    if (user_id.equals(u.user_id) && u.relation_aux != null)
                        u.relation_aux.is_following = "0";
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Posts an unfollow (type 2). Action has already set is_following to "0". The response is
     * parsed only when there is no exception, and nothing is rolled back.
     */
    private void RemoveFollow(String user_id) {
        Ion.with(activity).load("https://service.example/ws/index.php/service/ws/ws_id/15").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2").setBodyParameter("user_id", user_id).setBodyParameter("type", "2").setBodyParameter("tst", StringExtensionsKt.getActualTime("")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject resp) {
                if (e == null) {
                    JSONManager.Companion.stateResult(resp);
                }
            }
        });
    }

    /**
     * Posts acceptance (type 3) of a follow request; only a successful stateResult reloads the
     * request list.
     */
    private void acceptRequest(String user_id) {
        Ion.with(activity).load("https://service.example/ws/index.php/service/ws/ws_id/15").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2").setBodyParameter("user_id", user_id).setBodyParameter("type", "3").setBodyParameter("tst", StringExtensionsKt.getActualTime("")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject resp) {
                if (e == null) {
                    if (JSONManager.Companion.stateResult(resp))
                        loadRequestsFollow();
                }
            }
        });
    }

    /**
     * Posts rejection (type 4) of a follow request; as with acceptance, only success triggers a
     * reload.
     */
    private void rejectRequest(String user_id) {
        Ion.with(activity).load("https://service.example/ws/index.php/service/ws/ws_id/15").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2").setBodyParameter("user_id", user_id).setBodyParameter("type", "4").setBodyParameter("tst", StringExtensionsKt.getActualTime("")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject resp) {
                if (e == null) {
                    if (JSONManager.Companion.stateResult(resp))
                        loadRequestsFollow();
                }
            }
        });
    }

    /**
     * Request mode. The fetch starts at once, so getItemCount returns 0 until its callback fills
     * cont.
     */
    public ActivitiesAdapter(Activity activity, boolean isRequestFollow) {
        this.isRequestFollow = isRequestFollow;
        this.activity = activity;
        loadRequestsFollow();
    }

    /**
     * Feed mode. It keeps the caller's list reference, and isRequestFollow stays false.
     */
    public ActivitiesAdapter(List<User> cont, Activity activity) {
        this.activity = activity;
        this.cont = cont;
    }

    /**
     * Replaces the list and redraws every row without changing the mode.
     */
    public void Refresh(List<User> cont) {
        this.cont = cont;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_adapter, parent, false);
        // The holder gets this adapter so its click handler can reach the private Action and
        // OpenProfile and read isRequestFollow.
        return new ViewHolder(v, this, cont);
    }

    @Override
    public void onBindViewHolder(ViewHolder h, int i) {
        // printState runs before hidenItem. hidenItem first restores visibility and layout params,
        // because a recycled holder may have been collapsed for an earlier row.
        printState(h.acceptRequest, h.rejectRequest, h.actionImage, h.timeCreate, h.privatename, h.activity, h.action_text, h.image, h.imageFollowed, h.go_icon, h.action_container, h.requestAction, i);
        h.hidenItem(i);
    }

    public Spanned html(String txtHtml) {
        return Html.fromHtml(txtHtml);
    }

    /**
     * Every view is set in each branch because holders are recycled and keep the last row's state.
     * Here activity is the TextView parameter and this.activity is the screen.
     */
    @SuppressLint("SetTextI18n")
    private void printState(TextView acceptRequest, TextView rejectRequest, AppCompatImageView actionImage, TextView timeCreate, TextView privatename, TextView activity, TextView action_text, RoundedImageView image, RoundedImageView imageFollowed, TextView go_icon, RelativeLayout action_container, LinearLayout request_action, int i) {
        privatename.setText(cont.get(i).user_name_privacity);
        privatename.setTextColor(Color.WHITE);
        image.setBorderColor(0xFF009BA4);
        // Request mode hides the feed action area and shows accept and reject glyphs, drawn with
        // the icomoon font applied in ViewHolder.
        if (isRequestFollow) {
            action_container.setVisibility(View.GONE);
            request_action.setVisibility(View.VISIBLE);
            privatename.setTextSize(14);
            activity.setText(html("<font color=#c0ccdb '>Quiere seguirte</font>"));
            activity.setTextSize(12);
            acceptRequest.setText("\uea2b");
            rejectRequest.setText("\uea2c");
            acceptRequest.setTextSize(60);
            rejectRequest.setTextSize(60);
            // String.replace turns every "https" in the URL into "http" before Ion loads it into
            // the avatar.
            Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(i).user_image_profile_url.replace("https", "http")).intoImageView(image);
        } else {
            action_container.setVisibility(View.VISIBLE);
            request_action.setVisibility(View.GONE);
            go_icon.setVisibility(View.VISIBLE);
            action_text.setVisibility(View.VISIBLE);
            imageFollowed.setVisibility(View.GONE);
            actionImage.setVisibility(View.GONE);
            // getDate returns an array. The first element is shown when it is non-empty; otherwise
            // the second is.
            String[] elapsedTime = cont.get(i).relation_aux.getDate();
            if (!elapsedTime[0].equals("")) {
                timeCreate.setText(elapsedTime[0]);
            } else {
                timeCreate.setText(elapsedTime[1]);
            }
            // activity_type_id picks the text and icons. An id other than 1, 2, 3, 5 or 6 keeps
            // the defaults set above and leaves the activity text unchanged.
            switch (cont.get(i).relation_aux.activity_type_id) {
                case "1":
                    go_icon.setVisibility(View.GONE);
                    actionImage.setVisibility(View.VISIBLE);

                    activity.setText(html("<font color=#c0ccdb>" + this.activity.getString(R.string.siguiendo) + "</font>" + "<font color=#c0ccdb> " + this.activity.getString(R.string.te_sigue) + "</font>"));

                    // These are the same is_following values Action writes: "1" shows the accept
                    // icon with unfollow text, "2" shows "Pendiente", and anything else shows the
                    // follow icon with follow-back text.
                    switch (cont.get(i).relation_aux.is_following) {
                        case "1":
                            actionImage.setImageResource(R.drawable.ic_list_profile_accept);
                            action_text.setText(R.string.unfollow);
                            break;

                        case "2":
                            actionImage.setImageResource(R.drawable.ic_list_profile_accept);
                            action_text.setText("Pendiente");
                            break;

                        default:
                            actionImage.setImageResource(R.drawable.ic_follow);
                            action_text.setText(R.string.follow_back_string);
                            break;
                    }
                    break;
                case "2":
                    activity.setText(html("<font color=#c0ccdb '>" + this.activity.getString(R.string.tiene_un_nuevo_tock) + "</font>" + "<font color=#c0ccdb> tock </font>"));
                    go_icon.setText("\ue9f3");
                    go_icon.setTextColor(Color.parseColor("#1cabe2"));
                    action_text.setVisibility(View.GONE);
                    break;
                case "3":
                    activity.setText(html("<font color=#c0ccdb '>" + this.activity.getString(R.string.ambos_son_tus_amigos) + "</font>" + "<font color=#c0ccdb> " + this.activity.getString(R.string.enhorabuena) + "</font>"));
                    go_icon.setText("\uea06");
                    go_icon.setTextColor(Color.parseColor("#1cabe2"));
                    action_text.setVisibility(View.GONE);
                    break;
                case "5":
                    //User followed
                    activity.setText(html("<font color=#c0ccdb '>" + this.activity.getString(R.string.ha_empezado_a_deguir) + "</font>" + "<font color=#c0ccdb> " + cont.get(i).relation_aux.relation_user_name + "</font>"));
                    // Type 5 swaps the action area for the followed user's avatar, loaded from
                    // relation_aux and not from the row's own user.
                    action_container.setVisibility(View.GONE);
                    imageFollowed.setVisibility(View.VISIBLE);
                    Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(i).relation_aux.relation_user_image_profile_url.replace("https", "http")).intoImageView(imageFollowed);
                    break;

                case "6":
                    privatename.setTextColor(Color.WHITE);
                    image.setBorderColor(0xFF7D7D7D);
                    activity.setText(html("<font color=#c0ccdb '>" + this.activity.getString(R.string.ha_publicado_nuevo_tock_llamado) + "</font>" + "<font color=#c0ccdb> " + cont.get(i).relation_aux.relation_tock_count + " " + this.activity.getString(R.string.subtocks) + "</font>"));
                    go_icon.setText("\ue907");
                    go_icon.setTextColor(Color.parseColor("#1cabe2"));
                    action_text.setVisibility(View.GONE);
                    break;
            }

            // In feed mode every type ends by loading the row user's avatar into image.
            Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(i).user_image_profile_url.replace("https", "http")).intoImageView(image);
        }
    }

    /**
     * Runs the tap's effect, then repaints the row at once without waiting for the network.
     * Example: type "1", is_following "0", user_privacity_profile "1" sets is_following to "2",
     * posts a follow, and the repaint shows "Pendiente".
     */
    private void Action(int i, View v) {
        if (isRequestFollow) {
            switch (request) {
                case "accept":
                    acceptRequest(cont.get(i).user_id);
                    break;

                case "reject":
                    rejectRequest(cont.get(i).user_id);
                    break;

                default:
                    break;
            }
        } else {

            switch (cont.get(i).relation_aux.activity_type_id) {
                case "1":
                    // Any value other than "1" or "2" counts as not following, so the tap follows;
                    // otherwise it unfollows.
                    if (!cont.get(i).relation_aux.is_following.equals("1") && !cont.get(i).relation_aux.is_following.equals("2")) {
                        //follow
                        if (cont.get(i).user_privacity_profile.equals("1"))
                            cont.get(i).relation_aux.is_following = "2";
                        else
                            cont.get(i).relation_aux.is_following = "1";

                        // Posted after the local change; Follow's callback resets the value to "0"
                        // if the request fails.
                        Follow(cont.get(i).user_id);
                    } else {
                        // Unfollow
                        cont.get(i).relation_aux.is_following = "0";
                        // Unfollow has already been applied locally; RemoveFollow does not restore
                        // the old value.
                        RemoveFollow(cont.get(i).user_id);
                    }
                    break;
                case "2":
                    //new tock
                    Intent goToCommentsAcitivity=new Intent(activity, TockActivity.class);
                    // Type 2 opens TockActivity with only the tock id, while type 3 also passes
                    // userFrom "activities".
                    goToCommentsAcitivity.putExtra("tock_id", cont.get(i).relation_aux.activity_tock_id);
                    activity.startActivity(goToCommentsAcitivity);
                    break;
                case "3":
                    Intent intent = new Intent(activity, TockActivity.class);
                    intent.putExtra("userFrom", "activities");
                    intent.putExtra("tock_id", cont.get(i).relation_aux.activity_tock_id);
                    activity.startActivity(intent);
                    break;
                case "5":
                    //User followed
                    Intent intentExtra = new Intent(activity, MainProfileActivity.class);
                    intentExtra.putExtra("profileType", 0);
                    // Type 5 opens the profile of relation_user_id, the followed user, and not the
                    // row's user.
                    intentExtra.putExtra("idProfileUser", cont.get(i).relation_aux.relation_user_id);
                    activity.startActivity(intentExtra);
                    break;
                case "6":
                    OpenProfile(i);
                    break;
            }
        }
        // Finds the row's views by searching from the tapped view's grandparent, which relies on
        // the layout putting clickable views two levels below a container holding these ids, then
        // calls printState with them.
        printState((TextView) ((View) v.getParent().getParent()).findViewById(R.id.accept_request),
                (TextView) ((View) v.getParent().getParent()).findViewById(R.id.reject_request),
                (AppCompatImageView) ((View) v.getParent().getParent()).findViewById(R.id.action_image),
                (TextView) ((View) v.getParent().getParent()).findViewById(R.id.time_create),
                (TextView) ((View) v.getParent().getParent()).findViewById(R.id.private_name),
                (TextView) ((View) v.getParent().getParent()).findViewById(R.id.text_activity),
                (TextView) ((View) v.getParent().getParent()).findViewById(R.id.action_text),
                (RoundedImageView) ((View) v.getParent().getParent()).findViewById(R.id.image),
                (RoundedImageView) ((View) v.getParent().getParent()).findViewById(R.id.image_followed),
                (TextView) ((View) v.getParent().getParent()).findViewById(R.id.go_icon),
                (RelativeLayout) ((View) v.getParent().getParent()).findViewById(R.id.action_container),
                (LinearLayout) ((View) v.getParent().getParent()).findViewById(R.id.request_action),
                i);
    }

    /**
     * Opens MainProfileActivity for the row's own user_id with profileType 0; feed type 6 and taps
     * on the avatar or name both come here.
     */
    private void OpenProfile(int i) {
        User user = cont.get(i);

        Intent intent = new Intent(activity, MainProfileActivity.class);
        intent.putExtra("profileType", 0);
        intent.putExtra("idProfileUser", user.user_id);
        activity.startActivity(intent);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Caches the row's views, makes itself the click listener for the row and its tappable
     * children, and applies the icon font. It forwards each tap to the adapter by position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView image, imageFollowed;
        TextView go_icon, action_text, privatename, activity, timeCreate, dayCreate;
        RelativeLayout action_container;
        AppCompatImageView actionImage;
        LinearLayout requestAction;
        TextView acceptRequest, rejectRequest;
        ActivitiesAdapter adapter;
        List<User> cont;
        /**
         * Loaded from assets each time a holder is created.
         */
        Typeface custom_font;
        /**
         * Saved at creation so hidenItem can restore the row's size after collapsing it to 0×0.
         */
        ViewGroup.LayoutParams params;

        ViewHolder(View v, ActivitiesAdapter adapter, List<User> cont) {
            super(v);
            this.adapter = adapter;
            v.setOnClickListener(this);
            image = v.findViewById(R.id.image);

            imageFollowed = v.findViewById(R.id.image_followed);
            go_icon = v.findViewById(R.id.go_icon);
            action_text = v.findViewById(R.id.action_text);
            privatename = v.findViewById(R.id.private_name);
            activity = v.findViewById(R.id.text_activity);
            timeCreate = v.findViewById(R.id.time_create);
            dayCreate = v.findViewById(R.id.day_create);
            action_container = v.findViewById(R.id.action_container);
            actionImage = v.findViewById(R.id.action_image);

            requestAction = v.findViewById(R.id.request_action);
            acceptRequest = v.findViewById(R.id.accept_request);
            rejectRequest = v.findViewById(R.id.reject_request);

            go_icon.setOnClickListener(this);
            actionImage.setOnClickListener(this);
            image.setOnClickListener(this);
            privatename.setOnClickListener(this);
            imageFollowed.setOnClickListener(this);
            acceptRequest.setOnClickListener(this);
            rejectRequest.setOnClickListener(this);

            custom_font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
            go_icon.setTypeface(custom_font);
            acceptRequest.setTypeface(custom_font);
            rejectRequest.setTypeface(custom_font);
            this.cont = cont;
            params = v.getLayoutParams();
        }

        // Collapses follow activities of users that are not followers
        void hidenItem(int i) {
            // Visibility and size are reset on every bind before the check, so a recycled holder
            // does not stay hidden.
            itemView.setVisibility(View.VISIBLE);
            itemView.setLayoutParams(params);
            if (!adapter.isRequestFollow) {
                // In feed mode, a type "1" row whose is_followers is not "1" is hidden. The row is
                // made GONE and given 0×0 layout params so it takes no space in the list.
                if (adapter.cont.get(i).relation_aux.activity_type_id.equals("1")) {
                    if (!adapter.cont.get(i).relation_aux.is_followers.equals("1")) {
                        itemView.setVisibility(View.GONE);
                        itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_image:
                case R.id.go_icon:
                case R.id.image_followed:
                    adapter.Action(getAdapterPosition(), v);
                    break;

                case R.id.image:
                case R.id.private_name:
                    adapter.OpenProfile(getAdapterPosition());
                    break;

                // request is set before Action because Action chooses between accept and reject by
                // reading it.
                case R.id.accept_request:
                    adapter.request = "accept";
                    adapter.Action(getAdapterPosition(), v);
                    break;

                case R.id.reject_request:
                    adapter.request = "reject";
                    adapter.Action(getAdapterPosition(), v);
                    break;
            }
        }
    }
}
