/*
 * Shows a profile's pictures in a swipeable slideshow whose first page is the profile picture,
 * followed by the gallery entries held by the hosting MainProfileActivity. onCreateView builds a
 * local list, wires the controls and the adapter, and initView keeps the page counter, description
 * and like count in step with the selected page. When the viewed profile is the current user's
 * own, an options panel lets the user delete an entry, edit its description, or hand it to the
 * activity's upload flow as profile or banner picture. When the profile belongs to someone else,
 * the like button toggles likes. Server calls go through Ion with DataUser's service parameters,
 * and their callbacks update the local list and the views.
 */
package com.renriza.fragments.profiles;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.adapters.LazySlideShowAdapter;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanEditText;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.kotlin.fragment.gallery.LikesItemGalleryFragment;
import com.renriza.model.Gallery;
import com.renriza.singletons.DataUser;
import com.renriza.utils.Alert;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class GallerySlideShowFragment extends Fragment implements View.OnClickListener {

    /**
     * Page index i shows userGalleryTemporal.get(i), so page 0 is the profile picture and gallery
     * entry k sits on page k + 1.
     */
    public ViewPager slideShow;
    View view;
    SoinRomanEditText pictureDescriptionEdit;
    /**
     * Local list with the profile picture inserted at index 0. Every handler reads and changes
     * entries here by the pager's current index.
     */
    List<Gallery> userGalleryTemporal;
    SoinRomanTextView picturesNumber;
    SoinRomanTextView pictureUser;
    SoinMediumTextView pictureDescription;
    SoinMediumTextView picutreLikeCount;
    ImageView imageUser;
    LazySlideShowAdapter mLazySlideShowAdapter;
    ImageView likeGallery;
    private static int currentPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_gallery_slideshow, container, false);
        // A new list is filled so that inserting the profile entry and removing deleted entries
        // leave the activity's list at its own length. The Gallery objects are the same instances,
        // though, so description and like edits change them in both lists.
        userGalleryTemporal = new ArrayList<>();
        // Placeholder entry for the profile picture, carrying the profile URL and no description.
        Gallery tmp = new Gallery();
        tmp.gallery_image_url = ((MainProfileActivity) getActivity()).urlProfileToRequest;
        tmp.gallery_description = "";
        userGalleryTemporal.addAll(((MainProfileActivity) getActivity()).userGallery);

        // Icon font applied to every icon label below. Each label holds a single character that
        // this font draws as the icon.
        Typeface myTypeface = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");

        // The placeholder is inserted only after addAll, so the profile picture lands at index 0,
        // ahead of all gallery entries.
        userGalleryTemporal.add(0, tmp);
        picturesNumber = view.findViewById(R.id.profile_banner_name);

        pictureDescription = view.findViewById(R.id.profile_image_description);
        pictureDescriptionEdit = view.findViewById(R.id.profile_image_description_edit);
        pictureUser = view.findViewById(R.id.profile_image_user);
        picutreLikeCount = view.findViewById(R.id.profile_gallery_like_text);
        imageUser = view.findViewById(R.id.profile_image_user_image);
        likeGallery = view.findViewById(R.id.profile_gallery_like_icon);

        // Every button routes to onClick, which switches on the view id.
        view.findViewById(R.id.button_profile_back).setOnClickListener(this);
        view.findViewById(R.id.profile_gallery_like_icon_container).setOnClickListener(this);
        view.findViewById(R.id.profile_gallery_options_icon_container).setOnClickListener(this);
        view.findViewById(R.id.delete_gallery).setOnClickListener(this);
        view.findViewById(R.id.edit_gallery_description).setOnClickListener(this);
        view.findViewById(R.id.close_gallery_options).setOnClickListener(this);
        view.findViewById(R.id.button_post).setOnClickListener(this);
        view.findViewById(R.id.chose_gallery_as_banner).setOnClickListener(this);
        view.findViewById(R.id.chose_gallery_as_profile).setOnClickListener(this);

        TextView backIcon = view.findViewById(R.id.button_back_image);
        backIcon.setTypeface(myTypeface);
        backIcon.setText("\ue9f7");

        TextView optionsIcon = view.findViewById(R.id.profile_gallery_options_icon);
        optionsIcon.setTypeface(myTypeface);
        optionsIcon.setText("\ue920");

        TextView editIcon = view.findViewById(R.id.edit_gallery_description_icon);
        editIcon.setTypeface(myTypeface);
        editIcon.setText("\ue913");

        TextView profileIcon = view.findViewById(R.id.chose_gallery_as_profile_icon);
        profileIcon.setTypeface(myTypeface);
        profileIcon.setText("\ue903");

        TextView bannerIcon = view.findViewById(R.id.chose_gallery_as_banner_icon);
        bannerIcon.setTypeface(myTypeface);
        bannerIcon.setText("\ue921");

        TextView deleteIcon = view.findViewById(R.id.delete_gallery_icon);
        deleteIcon.setTypeface(myTypeface);
        deleteIcon.setText("\ue9e4");

        TextView closeIcon = view.findViewById(R.id.close_gallery_options_icon);
        closeIcon.setTypeface(myTypeface);
        closeIcon.setText("\ue9e1");

        slideShow = view.findViewById(R.id.gallery_slideshow);
        // The options button is shown only when the viewed profile id equals DataUser's id. This
        // limits delete, edit and set-as-profile or banner to the profile's owner.
        view.findViewById(R.id.profile_gallery_options_icon_container).setVisibility(((MainProfileActivity) getActivity()).idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId()) ? View.VISIBLE : View.GONE);
        // The small avatar loads index 0, which is the profile picture URL set above.
        Ion.with(getContext()).load(userGalleryTemporal.get(0).gallery_image_url).withBitmap().intoImageView(imageUser);

        // The adapter is built over userGalleryTemporal. Delete and edit change that list and then
        // call notifyDataSetChanged.
        mLazySlideShowAdapter = new LazySlideShowAdapter(MyApplication.Companion.getAppContext(), userGalleryTemporal);
        slideShow.setAdapter(mLazySlideShowAdapter);

        // initView runs after the adapter is set, because it moves the pager to the starting page.
        initView();

        return view;
    }

    private void initView() {
        pictureUser.setText(getString(R.string.activity_profile_your_stock) + ((MainProfileActivity) getActivity()).nameProfileToRequest);
        // Only page selection is handled. Each selected page refreshes the counter, the like
        // control, the description and the like count from the entry at that index.
        slideShow.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The counter is 1-based and counts the profile slot. On position 2 of a 5-entry
                // list it reads 3, then the of-separator string, then 5.
                picturesNumber.setText(((position + 1) + getString(R.string.of_without_spaces) + userGalleryTemporal.size()));
                // The profile slot on page 0 has no gallery entry to like, so the like control is
                // hidden there.
                view.findViewById(R.id.profile_gallery_like_icon_container).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                pictureDescription.setText(userGalleryTemporal.get(position).gallery_description);
                pictureDescription.setVisibility(pictureDescription.getText().equals("") ? View.GONE : View.VISIBLE);
                picutreLikeCount.setText(userGalleryTemporal.get(position).gallery_like_count);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The activity's currentItem indexes its own gallery, which has no profile slot, so 1 is
        // added: gallery item 0 opens on page 1.
        slideShow.setCurrentItem(((MainProfileActivity) getActivity()).currentItem + 1);
    }

    /**
     * Each action works on the entry at slideShow.getCurrentItem(), so like, delete, edit and
     * set-as all target the page on screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_gallery_like_icon_container:
                likeGallery(slideShow.getCurrentItem());
                break;
            case R.id.button_profile_back:
                getActivity().onBackPressed();
                break;
            case R.id.profile_gallery_options_icon_container:
                view.findViewById(R.id.gallery_options).setVisibility(View.VISIBLE);
                break;
            case R.id.close_gallery_options:
                view.findViewById(R.id.gallery_options).setVisibility(View.GONE);
                break;
            case R.id.delete_gallery:
                deleteGallery(slideShow.getCurrentItem());
                break;
            // Switches into edit mode: the options, icons and read-only description are hidden,
            // and the edit field appears prefilled with the current description while the keyboard
            // is forced open. editGallery reverses these views only when the server reports
            // success.
            case R.id.edit_gallery_description: {
                view.findViewById(R.id.gallery_options).setVisibility(View.GONE);
                view.findViewById(R.id.profile_gallery_options_icon_container).setVisibility(View.GONE);
                view.findViewById(R.id.icons_container).setVisibility(View.GONE);
                pictureDescription.setVisibility(View.GONE);

                view.findViewById(R.id.button_post).setVisibility(View.VISIBLE);
                pictureDescriptionEdit.setVisibility(View.VISIBLE);
                pictureDescriptionEdit.requestFocus();
                pictureDescriptionEdit.setText(pictureDescription.getText().toString());
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            }
            // Posts the edited description for the current page. If the request fails, the edit
            // field stays open.
            case R.id.button_post: {
                editGallery(slideShow.getCurrentItem());
                break;
            }
            // Sets the activity's flags and hands it the current image URL as outputUri, then
            // starts its upload flow. This case and the banner case differ only in editPhotoType:
            // 0 here, 2 there.
            case R.id.chose_gallery_as_profile:
                ((MainProfileActivity) getActivity()).galeryTaken = true;
                ((MainProfileActivity) getActivity()).photoType = true;
                ((MainProfileActivity) getActivity()).editPhotoType = 0;
                ((MainProfileActivity) getActivity()).outputUri = userGalleryTemporal.get(slideShow.getCurrentItem()).gallery_image_url;
                ((MainProfileActivity) getActivity()).fromGalleryOptions = true;

                ((MainProfileActivity) getActivity()).goToUpload();
                break;
            // Same flags and URL hand-off as the profile case, with editPhotoType 2.
            case R.id.chose_gallery_as_banner:
                ((MainProfileActivity) getActivity()).galeryTaken = true;
                ((MainProfileActivity) getActivity()).fromGalleryOptions = true;
                ((MainProfileActivity) getActivity()).photoType = true;
                ((MainProfileActivity) getActivity()).editPhotoType = 2;

                ((MainProfileActivity) getActivity()).outputUri = userGalleryTemporal.get(slideShow.getCurrentItem()).gallery_image_url;

                ((MainProfileActivity) getActivity()).goToUpload();
                break;
        }
    }

    /**
     * On someone else's profile this toggles the like on the entry at position. On the user's own
     * profile it opens the list of likes for that entry instead.
     */
    public void likeGallery(final int position) {
        final Gallery tmp = userGalleryTemporal.get(position);
        if (!((MainProfileActivity) getActivity()).idProfileToRequest.equals(DataUser.Companion.getInstance().getUserId())) {
            // Sends action 3 when the entry's flag is "0" and 4 otherwise. The callback only logs
            // the result, and the local state and views below change at once, whatever the
            // outcome.
            Ion.with(MyApplication.Companion.getAppContext())
                    .load("http://backend.example/ws/index.php/service/ws/ws_id/80")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("gallery_id", tmp.gallery_id)
                    .setBodyParameter("action", tmp.gallery_is_like.equals("0") ? "3" : "4")
                    .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                @Override
                public void onCompleted(Exception e, JsonObject result) {
                    if (e == null) {
                        Log.d("TOCKT: RESULT", result.toString());
                    } else {
                        e.printStackTrace();
                    }
                }
            });
            // Branches on the flag before the toggle. An entry that was "1" gets the filled heart
            // with a translucent white filter; otherwise the filter is cleared and the like
            // animation plays.
            if (tmp.gallery_is_like.equals("1")) {
                likeGallery.setImageResource(R.drawable.ic_heart_filled);
                likeGallery.setColorFilter(0xA4FFFFFF);
            } else {
                likeGallery.clearColorFilter();
                // The cast below needs animation_like to be an animation drawable, so that
                // getDrawable returns an AnimationDrawable.
                likeGallery.setImageResource(R.drawable.animation_like);
                ((AnimationDrawable) likeGallery.getDrawable()).start();
            }
            // tmp is the same object as userGalleryTemporal.get(position), so the count changes
            // first while the flag still holds its old value. For example, a count of "5" with
            // flag "0" becomes "6", and the next line sets the flag to "1". The count must parse
            // as an integer, or parseInt throws.
            userGalleryTemporal.get(position).gallery_like_count = "" + (Integer.parseInt(userGalleryTemporal.get(position).gallery_like_count) + (tmp.gallery_is_like.equals("1") ? -1 : 1));
            userGalleryTemporal.get(position).gallery_is_like = tmp.gallery_is_like.equals("1") ? "0" : "1";
            picutreLikeCount.setText(userGalleryTemporal.get(position).gallery_like_count);
        } else {
            // On the user's own profile, the likes list for this entry is opened through the
            // activity.
            LikesItemGalleryFragment likes = new LikesItemGalleryFragment();
            likes.setItemGalleryId(tmp.gallery_id);
            ((MainProfileActivity) getActivity()).OpenView(likes);
        }
    }

    /**
     * Shows the loader and asks the server to delete the entry at position. On a ws_result of OK
     * it drops the entry from the local list, hides the options and goes back. Any error or other
     * result hides the loader and shows the error toast.
     */
    public void deleteGallery(final int position) {
        view.findViewById(R.id.loader_gallery_options).setVisibility(View.VISIBLE);
        final Gallery tmp = userGalleryTemporal.get(position);
        // Sends action 0 with the id encoded by toBase64. editGallery calls the same service with
        // action 1.
        Ion.with(this)
                .load("http://backend.example/ws/index.php/service/ws/ws_id/149")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("action", "0")
                .setBodyParameter("gallery_id", toBase64(tmp.gallery_id))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            Log.e("TOCKT", result.toString());
                            if (result.get("ws_result").getAsString().equals("OK")) {
                                view.findViewById(R.id.loader_gallery_options).setVisibility(View.GONE);
                                // position was captured when delete was pressed, so the removal
                                // targets that entry even if the page has changed since.
                                userGalleryTemporal.remove(position);
                                // Called after the removal so the adapter's count matches the
                                // shorter list.
                                mLazySlideShowAdapter.notifyDataSetChanged();
                                view.findViewById(R.id.gallery_options).setVisibility(View.GONE);
                                getActivity().onBackPressed();
                            } else {
                                view.findViewById(R.id.loader_gallery_options).setVisibility(View.GONE);
                                Alert.INSTANCE.toast(getString(R.string.error_toast));
                            }
                        } else {
                            view.findViewById(R.id.loader_gallery_options).setVisibility(View.GONE);
                            Alert.INSTANCE.toast(getString(R.string.error_toast));
                        }
                    }
                });
    }

    /**
     * Sends the edited text for the entry at position. When the nested result_gallery result is 1,
     * it stores the text in the entry, refreshes the description and adapter, and leaves edit
     * mode. Otherwise the edit field stays open and the error toast is shown.
     */
    public void editGallery(final int position) {
        view.findViewById(R.id.loader_gallery_options).setVisibility(View.VISIBLE);
        final Gallery tmp = userGalleryTemporal.get(position);
        // Both the id and the new description are encoded with toBase64.
        Ion.with(this)
                .load("http://backend.example/ws/index.php/service/ws/ws_id/149")
                .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("action", "1")
                .setBodyParameter("gallery_id", toBase64(tmp.gallery_id))
                .setBodyParameter("gallery_description", toBase64(pictureDescriptionEdit.getText().toString()))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        if (e == null) {
                            Log.e("TOCKT", result.toString());
                            if (result.get("ws_response").getAsJsonObject().get("result_gallery").getAsJsonObject().get("result").getAsInt() == 1) {
                                view.findViewById(R.id.loader_gallery_options).setVisibility(View.GONE);
                                // The saved text is read from the edit field when the callback
                                // runs.
                                userGalleryTemporal.get(position).gallery_description = pictureDescriptionEdit.getText().toString();
                                pictureDescription.setText(pictureDescriptionEdit.getText().toString());
                                mLazySlideShowAdapter.notifyDataSetChanged();
                                view.findViewById(R.id.profile_gallery_options_icon_container).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.icons_container).setVisibility(View.VISIBLE);
                                pictureDescription.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.button_post).setVisibility(View.GONE);
                                pictureDescriptionEdit.setVisibility(View.GONE);
                                // Hides the keyboard that the edit case forced open.
                                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            } else {
                                view.findViewById(R.id.loader_gallery_options).setVisibility(View.GONE);
                                Alert.INSTANCE.toast(getString(R.string.error_toast));
                            }
                        } else {
                            view.findViewById(R.id.loader_gallery_options).setVisibility(View.GONE);
                            Alert.INSTANCE.toast(getString(R.string.error_toast));
                        }
                    }
                });
    }

    /**
     * Encodes the UTF-8 bytes as Base64, then swaps "/" for "," and "+" for ".". For example,
     * "~~~" encodes to "fn5+" and is sent as "fn5.".
     */
    private String toBase64(String word) {
        byte[] data = new byte[0];
        try {
            data = word.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the output on one line with no newlines; "=" padding is kept.
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        return base64.replace("/", ",").replace("+", ".");
    }
}
