/*
 * Shows a list of users in a RecyclerView, either from a list the caller supplies or from gallery
 * likes fetched page by page from a web service. onBindViewHolder sorts each row into an error
 * row, a plain user, a company account or an advisor by user_error and company_aux. It then has
 * PrintState paint the row's action button from the user's Relation. Tapping that button may open
 * a chat, clear a lock, or change the follow state locally before Follow or RemoveFollow send the
 * request; on a network error those methods restore the old state. Paging is driven by the page
 * and page_aux counters: binding the last row asks for the next page once the previous request has
 * been answered.
 */
package com.renriza.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.model.Relation;
import com.renriza.model.User;
import com.renriza.singletons.DataUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Being an OnRefreshListener lets the adapter be registered on a SwipeRefreshLayout, but onRefresh
 * only reloads in the gallery-likes mode.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class UsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeRefreshLayout.OnRefreshListener {

    Activity activity;
    // Rows backing the list; Refresh replaces the reference and AutoInitLoad clears or appends to
    // it.
    private List<User> cont;
    // Sent as gallery_id by AutoInitLoad; only the gallery constructor sets it.
    private String item_gallery_id;
    // When true, tapping the action on a followed or pending user opens a chat instead of
    // unfollowing, the cover is made invisible and the separator is shown.
    private boolean blockUnFollow;
    // Page number of the latest request, starting at 1.
    private int page = 1;
    // Count of pages that came back with rows; when it equals page, the latest request has been
    // answered. For example, after page 1 arrives both are 1, so binding the last row moves page
    // to 2 and fetches it.
    private int page_aux = 0;
    // Read when holders are created and bound, so it must be set before the RecyclerView creates
    // rows.
    public boolean isHorizontal = false;
    // True only for the gallery constructor; onRefresh checks it before reloading.
    private boolean isAutoInit = false;
    // Created on the thread that builds the adapter; reload uses it to post the spinner change.
    private Handler handler = new Handler();
    // AutoInitLoad's callback and reload call setRefreshing on this, so it must be assigned before
    // a response can arrive.
    public SwipeRefreshLayout swipeRefresh = null;
    // Height of space_last taken from the first bound vertical row and cached, because rows other
    // than the last get their height set to 0.
    int space_height = 0;
    // Static, so it is shared by every instance; it chooses the like layout, skips the cover image
    // and changes icons in PrintState.
    public static boolean isLikeView;

    // Follow layout of the row most recently bound or clicked; PrintState sets its background in
    // horizontal mode.
    @SuppressLint("StaticFieldLeak")
    private static LinearLayout buttonLayoutFollow;

    // Sends a follow request (type 1). Action calls this before it changes is_following, so
    // previous holds the state from before the tap; on a network error it is put back and the list
    // is redrawn. A successful response only goes through stateResult.
    private void Follow(String user_id) {
        final Relation relation = findRelation(user_id);
        final String previous = relation != null ? relation.is_following : null;
        Ion.with(activity)
                .load("http://service.example/ws/index.php/service/ws/ws_id/15")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", user_id)
                .setBodyParameter("type", "1")
                .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            JSONManager.Companion.stateResult(result);
                        } else if (relation != null) {
                            relation.is_following = previous;
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    // Sends an unfollow request (type 2) with the same rollback as Follow: Action calls it before
    // setting is_following to "0", and an error restores the earlier value.
    private void RemoveFollow(String user_id) {
        final Relation relation = findRelation(user_id);
        final String previous = relation != null ? relation.is_following : null;
        Ion.with(activity)
                .load("http://service.example/ws/index.php/service/ws/ws_id/15")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("user_id", user_id)
                .setBodyParameter("type", "2")
                .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            JSONManager.Companion.stateResult(result);
                        } else if (relation != null) {
                            relation.is_following = previous;
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    // Linear search by user id that returns the relation_aux of the first matching user, or null
    // when no user matches or the match has no relation; user_id must not be null.
    private Relation findRelation(String user_id) {
        for (User u : cont) {
            if (user_id.equals(u.user_id)) {
                return u.relation_aux;
            }
        }
        return null;
    }

    /*Likes de una galería, cargados desde el servicio*/
    public UsersAdapter(Activity activity, String item_gallery_id, boolean blockUnFollow) {
        // isAutoInit is set before the first request so that later pulls on swipeRefresh reload
        // this gallery. The list starts empty and page 1 is requested at once.
        this.isAutoInit = true;
        this.item_gallery_id = item_gallery_id;
        this.activity = activity;
        this.cont = new ArrayList<>();
        this.blockUnFollow = blockUnFollow;
        AutoInitLoad();
    }

    // Uses the caller's list as given. With page 1 and page_aux 0 the last-row check in
    // onBindViewHolder never matches, so no page is fetched unless reload is called.
    public UsersAdapter(List<User> contenido, Activity activity, boolean blockUnFollow) {
        this.activity = activity;
        this.cont = contenido;
        this.blockUnFollow = blockUnFollow;
    }

    // Fetches page number page of the gallery's likes. Rows are appended and page_aux grows. An
    // empty page clears the list only if no page has arrived yet; otherwise page stays ahead of
    // page_aux and paging stops. A result rejected by stateResult leaves the list and counters as
    // they were.
    private void AutoInitLoad() {
        Ion.with(activity)
                .load("http://service.example/ws/index.php/service/ws/ws_id/105")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("data_gallerylike", "1")
                .setBodyParameter("gallery_id", item_gallery_id)
                .setBodyParameter("page", Integer.toString(page))
                .setBodyParameter("tst", StringExtensionsKt.getActualTime(""))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            if (JSONManager.Companion.stateResult(result)) {
                                ArrayList<User> dataUser = JSONManager.Companion.users(result, "data_gallerylike", "tock");
                                // requireNonNull throws if the parser returns null rather than an
                                // empty list.
                                if (Objects.requireNonNull(dataUser).size() > 0) {
                                    page_aux++;
                                    // The list is cleared only when the first page arrives, so
                                    // after reload the old rows stay on screen until new ones
                                    // replace them.
                                    if (page_aux == 1) {
                                        cont.clear();
                                    }
                                    cont.addAll(dataUser);
                                    notifyDataSetChanged();
                                } else if (page_aux == 0) {
                                    cont.clear();
                                    notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Rolls page back so the next bind of the last row retries; for
                            // example page 3 with page_aux 2 becomes 2, then binding makes it 3
                            // again and requests it.
                            page = page_aux;
                        }
                        // The spinner is stopped after success, rejection and network error alike.
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    // Resets both counters so the response is handled as a first page. The spinner is turned on
    // through the handler, so the change runs as a later message on that handler's looper.
    public void reload() {
        page = 1;
        page_aux = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
        AutoInitLoad();
    }

    @Override
    public void onRefresh() {
        if (isAutoInit) {
            reload();
        }
    }

    // Swaps in the caller's list and redraws everything; the paging counters are left untouched.
    public void Refresh(List<User> contenido) {
        this.cont = contenido;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cont.size();
    }

    // Holder for rows whose user_error is set; userError fills it.
    public static class ErrorViewHolder extends RecyclerView.ViewHolder {
        ImageView errorImage;
        SoinRomanTextView errorText;
        SoinMediumTextView errorTitle;

        ErrorViewHolder(View itemView) {
            super(itemView);
            errorImage = itemView.findViewById(R.id.error_image);
            errorText = itemView.findViewById(R.id.error_text);
            errorTitle = itemView.findViewById(R.id.error_title);
        }
    }

    // Holder for user rows; it keeps the adapter so clicks can be forwarded to Action and
    // OpenProfile.
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ImageView cover;
        SoinMediumTextView nickname;
        SoinMediumTextView name;
        SoinRomanTextView actionText;
        SoinMediumTextView followText;
        ImageView actionImage;
        UsersAdapter adapter;
        View contentImageCompany;
        ImageView imageCompany;
        View space_last;
        LinearLayout buttonLayoutFollow;

        /**
         * adapter.isHorizontal is read here, so in horizontal rows the separator is left alone and
         * space_last stays null; onBindViewHolder only touches space_last when not horizontal.
         */
        ViewHolder(View itemView, UsersAdapter adapter, boolean blockUnFollow) {
            super(itemView);
            this.adapter = adapter;
            itemView.setOnClickListener(this);
            image = itemView.findViewById(R.id.image_profile);
            cover = itemView.findViewById(R.id.image_cover);
            cover.setVisibility(blockUnFollow ? View.INVISIBLE : View.VISIBLE);
            if (!adapter.isHorizontal) {
                itemView.findViewById(R.id.separator).setVisibility(blockUnFollow ? View.VISIBLE : View.GONE);
                space_last = itemView.findViewById(R.id.space_last);
            }
            name = itemView.findViewById(R.id.user_name);
            // Selecting the name lets a marquee ellipsize, if the layout sets one, scroll the
            // text.
            name.setSelected(true);
            nickname = itemView.findViewById(R.id.user_nick);
            actionText = itemView.findViewById(R.id.action_text);
            followText = itemView.findViewById(R.id.follow_text);
            buttonLayoutFollow = itemView.findViewById(R.id.layout_user_follow_button);
            actionImage = itemView.findViewById(R.id.action_image);
            contentImageCompany = itemView.findViewById(R.id.content_image_company);
            imageCompany = itemView.findViewById(R.id.image_profile_company);
            image.setOnClickListener(this);
            cover.setOnClickListener(this);
            name.setOnClickListener(this);
            nickname.setOnClickListener(this);
            // Some layouts have no action_text, so it is null-checked here and in PrintState.
            if (actionText != null) {
                actionText.setOnClickListener(this);
            }
            actionImage.setOnClickListener(this);
            contentImageCompany.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Click targets that are not listed below do nothing.
            switch (v.getId()) {
                case R.id.action_text:
                case R.id.action_image:
                    // The static layout is pointed at this row's button before Action runs, so
                    // PrintState styles the tapped row rather than the last bound one.
                    UsersAdapter.buttonLayoutFollow = buttonLayoutFollow;
                    adapter.Action(this.getAdapterPosition(), v);
                    break;
                case R.id.image_cover:
                case R.id.image_profile:
                case R.id.user_name:
                case R.id.user_nick:
                    adapter.OpenProfile(this.getAdapterPosition());
                    break;
            }
        }
    }

    // Type 1 marks an error row and 0 a user row; onBindViewHolder repeats the same user_error
    // test to choose the cast.
    @Override
    public int getItemViewType(int position) {
        return cont.get(position).user_error != null ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Error rows get their own layout. User rows use the like layout when isLikeView is set,
        // otherwise the horizontal or vertical layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131493118, parent, false);
            return new ErrorViewHolder(view);
        }

        View view;
        if (!isLikeView) {
            view = LayoutInflater.from(parent.getContext()).inflate(isHorizontal ? 2131493111 : 2131493114, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(2131493112, parent, false);
        }
        return new ViewHolder(view, this, blockUnFollow);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (cont.get(position).user_error != null) {
            userError((ErrorViewHolder) holder, position);
        } else {
            ViewHolder h = (ViewHolder) holder;
            // Every user-row bind updates the static layout reference that PrintState may style
            // below.
            buttonLayoutFollow = h.buttonLayoutFollow;

            if (!isHorizontal) {
                if (space_height == 0) {
                    space_height = h.space_last.getLayoutParams().height;
                }
                // Only the last row keeps the spacer height; in a list of 5, position 4 gets
                // space_height and positions 0 to 3 get 0.
                h.space_last.getLayoutParams().height = cont.size() - 1 == position ? space_height : 0;
            }

            // No company means a plain user; a user id equal to the company's user id means the
            // company account itself; any other company user is treated as an advisor.
            if (cont.get(position).company_aux == null) {//Es user
                userNatural((ViewHolder) holder, position);
            } else if (cont.get(position).user_id.equals(cont.get(position).company_aux.company_user_id)) {//User Company
                userCompany((ViewHolder) holder, position);
            } else {//Asesor
                userAsesor((ViewHolder) holder, position);
            }
        }

        // Runs for error rows too. The next page is requested only when the last row is bound and
        // the previous request has been answered; while page 2 is pending, page is 2 and page_aux
        // is 1, so binding the last row again sends nothing.
        if (position == getItemCount() - 1) {
            if (page == page_aux) {
                page++;
                this.AutoInitLoad();
            }
        }
    }

    // Title and body come from user_id and user_about; the image is picked by user_error being
    // "1", "2" or anything else.
    private void userError(ErrorViewHolder holder, int position) {
        User d = cont.get(position);
        holder.errorTitle.setText(d.user_id);
        holder.errorText.setText(d.user_about);
        holder.errorImage.setImageDrawable(activity.getResources().getDrawable(
                d.user_error.equals("1") ? 2131231388 :
                        d.user_error.equals("2") ? 2131231387 : 2131231391));
    }

    // Profile and cover images load only when their URL is non-null, and the cover is skipped in
    // like view.
    private void userNatural(ViewHolder holder, int position) {
        holder.contentImageCompany.setVisibility(View.GONE);
        holder.name.setVisibility(View.VISIBLE);
        holder.nickname.setVisibility(View.VISIBLE);
        holder.name.setText(cont.get(position).user_name_full);
        holder.nickname.setText(cont.get(position).user_nickname);

        if (cont.get(position).user_image_profile_url != null) {
            Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(position).user_image_profile_url).intoImageView(holder.image);
        }
        if (cont.get(position).user_image_cover_url != null && !isLikeView) {
            Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(position).user_image_cover_url).intoImageView(holder.cover);
        }
        PrintState(holder.actionImage, holder.actionText, holder.followText, cont.get(position).user_id, cont.get(position).relation_aux);
    }

    // Advisors show the company badge, the privacy-aware name and the role as subtitle.
    private void userAsesor(ViewHolder holder, int position) {
        holder.contentImageCompany.setVisibility(View.VISIBLE);
        holder.nickname.setVisibility(View.VISIBLE);
        holder.name.setVisibility(View.VISIBLE);
        holder.name.setText(cont.get(position).user_name_privacity);
        holder.nickname.setText(cont.get(position).user_role);

        Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(position).user_image_profile_url).intoImageView(holder.image);
        Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(position).company_aux.company_picture_url).intoImageView(holder.imageCompany);
        Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(position).user_image_cover_url).intoImageView(holder.cover);

        PrintState(holder.actionImage, holder.actionText, holder.followText, cont.get(position).user_id, cont.get(position).relation_aux, true);

    }

    // The subtitle is chosen by company_type_id being "3" or anything else; the company's own
    // picture and cover are loaded.
    private void userCompany(ViewHolder holder, int position) {
        holder.contentImageCompany.setVisibility(View.GONE);
        holder.nickname.setVisibility(View.VISIBLE);
        holder.name.setText(cont.get(position).company_aux.company_name);

        holder.nickname.setText(cont.get(position).company_aux.company_type_id.equals("3") ? MyApplication.Companion.getAppContext().getString(2131755706) : MyApplication.Companion.getAppContext().getString(2131755705));
        Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(position).company_aux.company_picture_url).intoImageView(holder.image);
        //noinspection ConstantConditions
        Ion.with(MyApplication.Companion.getAppContext()).load(cont.get(position).company_aux.company_cover_url).intoImageView(holder.cover);
        PrintState(holder.actionImage, holder.actionText, holder.followText, cont.get(position).user_id, cont.get(position).relation_aux, true);
    }

    // Plain users open with profileType 0 and their id as both idProfileUser and idProfileAux.
    // Companies open with profileType 1, the company id and its tabs; only advisors also get
    // idProfileUser.
    private void OpenProfile(int position) {
        User user = cont.get(position);
        Intent intent = new Intent(activity, MainProfileActivity.class);
        if (user.company_aux == null) {//Si no es company (user)
            intent.putExtra("profileType", 0);
            intent.putExtra("idProfileUser", user.user_id);
            intent.putExtra("idProfileAux", user.user_id);
        } else {
            intent.putExtra("profileType", 1);
            if (!user.user_id.equals(user.company_aux.company_user_id)) {//Si es Asesor
                intent.putExtra("idProfileUser", user.user_id);
            }
            intent.putExtra("idProfileCompany", user.company_aux.company_id);
            intent.putExtra("companyTabs", user.company_aux.company_tabs);
        }
        activity.startActivity(intent);
    }


    // Checks are ordered: no relation opens a chat; a lock ("1") is only cleared locally with no
    // request; following or pending either opens a chat (blockUnFollow) or unfollows; anything
    // else follows. The tapped row is then repainted.
    private void Action(int position, View view) {
        if (cont.get(position).relation_aux == null) {//Mandar a chat
            Intent intent = new Intent(activity, ChatConversationActivity.class);
            intent.putExtra("user_id", cont.get(position).user_id);
            intent.putExtra("name", cont.get(position).user_name_privacity);
            intent.putExtra("image", cont.get(position).user_image_profile_url);
            if (cont.get(position).company_aux != null) {
                intent.putExtra("company", cont.get(position).company_aux.company_name);
                intent.putExtra("image_company", cont.get(position).company_aux.company_picture_url);
            }
            activity.startActivity(intent);
        } else if (cont.get(position).relation_aux.is_locked.equals("1")) {//Si esta bloqueado
            // Only the local flag changes; no request is sent.
            cont.get(position).relation_aux.is_locked = "0";
        } else if (cont.get(position).relation_aux.is_following.equals("1") || cont.get(position).relation_aux.is_following.equals("2")) {//Ya lo sigue o tiene solicitud enviada
            if (blockUnFollow) {
                Intent intent = new Intent(activity, ChatConversationActivity.class);
                intent.putExtra("user_id", cont.get(position).user_id);
                intent.putExtra("name", cont.get(position).user_name_privacity);
                intent.putExtra("image", cont.get(position).user_image_profile_url);
                if (cont.get(position).company_aux != null) {
                    intent.putExtra("company", cont.get(position).company_aux.company_name);
                    intent.putExtra("image_company", cont.get(position).company_aux.company_picture_url);
                }
                activity.startActivity(intent);
            } else {
                RemoveFollow(cont.get(position).user_id);
                cont.get(position).relation_aux.is_following = "0";
            }
        } else {
            Follow(cont.get(position).user_id);
            // Follow runs first so it captures the old value for rollback. A public profile
            // (privacity "0") becomes followed ("1") and any other becomes pending ("2").
            cont.get(position).relation_aux.is_following = cont.get(position).user_privacity_profile.equals("0") ? "1" : "2";
        }
        // The three views are found from the clicked view's grandparent, so action_image,
        // action_text and follow_text must all lie under that container. isCompany falls back to
        // false.
        PrintState((ImageView) (((View) view.getParent().getParent()).findViewById(R.id.action_image)), (SoinRomanTextView) (((View) view.getParent().getParent()).findViewById(R.id.action_text)), (SoinMediumTextView) (((View) view.getParent().getParent()).findViewById(R.id.follow_text)), cont.get(position).user_id, cont.get(position).relation_aux);
    }

    // Same as the full PrintState with isCompany false.
    private void PrintState(ImageView actionImage, SoinRomanTextView actionText, SoinMediumTextView followText, String id, Relation aux) {
        PrintState(actionImage, actionText, followText, id, aux, false);
    }

    // Checks run in order: the signed-in user's own row hides the action image; then no relation,
    // locked, following "1", pending "2", and any other value is shown as not followed. followText
    // is used without a null check in several branches, so layouts reaching them need follow_text.
    @SuppressLint("SetTextI18n")
    private void PrintState(ImageView actionImage, SoinRomanTextView actionText, SoinMediumTextView followText, String id, Relation aux, boolean isCompany) {
        actionImage.setVisibility(View.VISIBLE);
        if (id.equals(DataUser.Companion.getInstance().getUserId())) {
            actionImage.setVisibility(View.GONE);
            actionImage.setImageResource(2131231022);
            if (actionText != null) {
                actionText.setTextColor(activity.getResources().getColor(2131099878));
            }
        } else if (aux == null) {
            actionImage.setImageResource(2131230899);
        } else if (aux.is_locked.equals("1")) {
            actionImage.setImageResource(2131230866);
            if (actionText != null) {
                actionText.setTextColor(activity.getResources().getColor(2131099878));
            }
        } else if (aux.is_following.equals("1")) {
            // In like view the following state only swaps the icon, chosen by blockUnFollow, and
            // sets no follow text.
            if (!isLikeView) {
                if (blockUnFollow) {
                    actionImage.setImageResource(2131230899);
                } else {
                    actionImage.setVisibility(View.VISIBLE);
                    actionImage.setImageResource(2131231469);
                    followText.setText(2131755228);
                }
                // In horizontal mode the static buttonLayoutFollow is styled, which is the row
                // just bound or clicked.
                if (isHorizontal) {
                    buttonLayoutFollow.setBackground(activity.getResources().getDrawable(2131231047));
                    if (actionText != null) {
                        actionText.setText(activity.getString(2131755228));
                    }
                }
            } else {
                actionImage.setImageResource(blockUnFollow ? 2131230898 : 2131231154);
                if (isHorizontal) {
                    buttonLayoutFollow.setBackground(activity.getResources().getDrawable(2131231047));
                }
            }
        } else if (aux.is_following.equals("2")) {
            actionImage.setVisibility(View.VISIBLE);
            actionImage.setImageResource(2131231485);
            // The pending state uses a fixed literal label instead of a string resource.
            followText.setText("Pendiente");
            if (isHorizontal) {
                buttonLayoutFollow.setBackground(activity.getResources().getDrawable(2131231045));
                if (actionText != null) {
                    actionText.setText("Pendiente");
                }
            }
        } else {
            actionImage.setVisibility(View.VISIBLE);
            actionImage.setImageResource(2131231485);
            followText.setText(2131755223);
            if (isHorizontal) {
                buttonLayoutFollow.setBackground(activity.getResources().getDrawable(2131231045));
                if (actionText != null) {
                    actionText.setText(activity.getString(2131755223));
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
