/*
 * Feeds a RecyclerView with a list of Tock posts, picking a row layout from each tock's content
 * type and filling it from the tock's fields. getItemViewType turns the type string, or the award
 * flag, into a view type, and onCreateViewHolder inflates the matching holder. onBindViewHolder
 * runs viewSimple for every positive type before the photo, video or other specialised binder, so
 * the header, lifetime bar and thematic badge are shared code. Holders send taps back through
 * adapter methods that look up the tock by adapter position, then start other activities or call
 * web services. The posts list, the photoResult bitmap and the company_id/userFrom fields are
 * shared state, changed both during binding and by the click handlers.
 */
package com.renriza.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fivehundredpx.android.blur.BlurringView;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.FilterThematicTocksActivity;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.activitys.MediaFullScreenActivity;
import com.renriza.activitys.MediaVideoActivity;
import com.renriza.activitys.MenuTockActivity;
import com.renriza.activitys.PostTockActivity2;
import com.renriza.activitys.ViewAndLikeActivity;
import com.renriza.compressor.Compressor;
import com.renriza.costumview.VideoList;
import com.renriza.customviews.OpenRegularExpandableTextView;
import com.renriza.customviews.OpenSemiboldTextView;
import com.renriza.customviews.SoinMediumTextView;
import com.renriza.customviews.SoinRomanTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.chat.ChatConversationActivity;
import com.renriza.model.DataManager;
import com.renriza.model.Place;
import com.renriza.model.tock.Tock;
import com.renriza.singletons.DataLocation;
import com.renriza.singletons.DataUser;
import com.renriza.unity.UnityPlayerActivity;
import com.renriza.utils.Alert;
import com.renriza.utils.IconFont;
import com.renriza.viewholders.AskingQuestionsMultipleChoiceViewHolder;
import com.renriza.viewholders.AskingWithInputTextViewHolder;
import com.renriza.viewholders.FlightStatusViewHolder;
import com.renriza.viewholders.TermsAndConditionsViewHolder;
import com.renriza.viewholders.ThematicsOfZone;
import com.renriza.viewholders.TockPermissionsViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Also acts as the action listener for the terms-and-conditions and permissions rows, so those
 * holders call back here to send a code, accept, reject or open the terms. Rows of types -7, -8,
 * -9, -11, -13 and -14 are bound by static helpers on holder classes declared elsewhere; the other
 * holders are nested in this class.
 */
public class TocksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        TermsAndConditionsViewHolder.ActionsTermsAndConditions,
        TockPermissionsViewHolder.ActionsTockPermissions {

    /**
     * Host activity: it supplies resources and strings and the display size for the port web view,
     * and it is the context most click handlers start new activities from.
     */
    Activity activity;
    /**
     * Backing list, read by position in every binder and handler. The adapter keeps the list
     * object it is given, so Refresh, Delete, the terms handlers and reportAward all change what
     * the RecyclerView shows after their notify call.
     */
    public List<Tock> posts;
    /**
     * When true, the last row shows the animated loading image in space_last; viewSimple checks
     * this flag only for the final position.
     */
    public boolean show_loader_page = true;
    /**
     * Controls whether the alternative and normal type labels are shown; the alert label ignores
     * this flag and stays visible.
     */
    public boolean show_all_type_tock = true;
    /**
     * Layout height of space_last taken from the first simple row ever bound; 0 means it has not
     * been captured yet. Later binds give that height back to the last row and collapse the spacer
     * to 0 on every other row.
     */
    int space_height = 0;
    /**
     * Overwritten by viewSimple for each tock whose thematic badge is shown, then copied onto that
     * tock as tock.company_id, which OpenThematic passes on.
     */
    public String company_id;
    /**
     * Set together with company_id: "company" when the tock has a company, "home" otherwise;
     * copied to tock.userFrom for OpenThematic.
     */
    public String userFrom;
    /**
     * Scratch bitmap shared by all rows. viewPhoto and viewVideo reset or refill it for each
     * uploading tock, then show it under a blur whose strength depends on upload progress.
     */
    private Bitmap photoResult;

    /**
     * Keeps both references without copying; no row is built until the RecyclerView asks for one.
     */
    public TocksAdapter(Activity activity, List<Tock> posts) {
        this.activity = activity;
        this.posts = posts;
    }

    /**
     * Swaps in a new list and redraws every row; from then on the adapter no longer touches the
     * previous list object.
     */
    public void Refresh(List<Tock> posts) {
        this.posts = posts;
        notifyDataSetChanged();
    }

    /**
     * Removes the item and redraws the whole list rather than animating a single removal, so every
     * visible holder is rebound and the items after this index move up by one.
     */
    public void Delete(int position) {
        posts.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An award flag of "1" in other takes priority over the content type and yields -4.
        // Otherwise the type string is parsed, so "2" gives 2 for a photo row; a non-numeric type
        // makes parseInt throw NumberFormatException.
        if (posts.get(position).other != null) {
            if (posts.get(position).other.is_awards != null && posts.get(position).other.is_awards.equals("1"))
                return -4;
            else
                return Integer.parseInt(posts.get(position).tock_content_type_id);
        } else {
            return Integer.parseInt(posts.get(position).tock_content_type_id);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v;
        // Type 6 shares the video layout with type 3, so both get a VideoViewHolder;
        // onBindViewHolder likewise rewrites a tock's "6" to "3".
        viewType = viewType == 6 ? 3 : viewType;

        // Each case inflates its layout without attaching it to the parent, as RecyclerView
        // requires. Types with no case fall back to the simple text layout.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_simple, parent, false);
                return new SimpleViewHolder(v, this);
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_photo, parent, false);
                return new PhothoViewHolder(v, this);
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_video, parent, false);
                return new VideoViewHolder(v, this);
            // Types -1 and -2 share the weather layout and holder.
            case -1:
            case -2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_weather, parent, false);
                return new WeatherViewHolder(v);
            case -3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_port_navigation, parent, false);
                return new PortNavigationViewHolder(v, this);
            case -4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_award, parent, false);
                return new AwardViewHolder(v);
            case -5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_error, parent, false);
                return new ErrorViewHolder(v);
            case -6:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_interactive, parent, false);
                return new InteractiveViewHolder(v);
            case -7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_terms_and_conditions, parent,
                        false);
                // The terms holder receives this adapter twice: as a constructor argument and as
                // the actions listener whose callbacks are acceptTermsAndConditions,
                // rejectopenTermsAndConditions and openTermsAndConditions.
                TermsAndConditionsViewHolder termsAndConditionsViewHolder = new TermsAndConditionsViewHolder(v, this);
                termsAndConditionsViewHolder.setActionsListener(this);
                return termsAndConditionsViewHolder;
            case -8:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_asking_questions_multiple_choice, parent,
                        false);
                return new AskingQuestionsMultipleChoiceViewHolder(v, this);
            case -9:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_flight_status, parent, false);
                return new FlightStatusViewHolder(v, this);
            case -11:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_asking_with_input_text, parent, false);
                return new AskingWithInputTextViewHolder(v, this);
            case -12:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_motivational_image, parent, false);
                return new TocksAdapter.MotivationalViewHolder(v);
            case -13:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_interest, parent, false);
                return new ThematicsOfZone(v, this);
            case -14:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_tock_permissions, parent, false);
                // Registered as the listener in the same way, so a code sent from this row arrives
                // at sendCode.
                TockPermissionsViewHolder tockPermissionsViewHolder = new TockPermissionsViewHolder(v,this);
                tockPermissionsViewHolder.setActionsListener(this);
                return tockPermissionsViewHolder;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tock_type_simple, parent, false);
                return new SimpleViewHolder(v, this);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Must match the test in getItemViewType: only rows flagged as awards were given an
        // AwardViewHolder, so this cast holds only under that same condition.
        if (posts.get(position).other != null && "1".equals(posts.get(position).other.is_awards)) {
            viewAward((AwardViewHolder) holder, position);
        } else {
            // Every positive type is bound first as a simple row. The photo and video holders
            // extend SimpleViewHolder, so the cast also holds for types 2, 3 and 6. The binders
            // below then override parts such as the content_user background.
            if (Integer.parseInt(posts.get(position).tock_content_type_id) > 0)
                viewSimple((SimpleViewHolder) holder, position);

            // Turns type 6 into 3 in the model itself, so this switch and later getItemViewType
            // calls treat the tock as video. A tock that arrives with "6" holds "3" from its first
            // bind on.
            posts.get(position).tock_content_type_id = posts.get(position).tock_content_type_id.equals("6") ? "3" : posts.get(position).tock_content_type_id;
            switch (Integer.parseInt(posts.get(position).tock_content_type_id)) {
                case 2:
                    // A photo tock with a null or empty URL is removed from the list instead of
                    // shown; otherwise viewMedia adds the poster row and viewPhoto loads the
                    // picture.
                    if (posts.get(position).tock_content_url != null) {
                        if (!posts.get(position).tock_content_url.equals("")) {
                            viewMedia((MediaViewHolder) holder, position);
                            viewPhoto((PhothoViewHolder) holder, position);
                        } else {
                            Delete(position);
                        }
                    } else {
                        Delete(position);
                    }
                    break;
                case 3:
                    viewMedia((MediaViewHolder) holder, position);
                    viewVideo((VideoViewHolder) holder, position);
                    break;

                case -5:
                    viewError((ErrorViewHolder) holder, position);
                    break;

                case -6:
                    viewInteractive((InteractiveViewHolder) holder);
                    break;

                case -12:
                    viewMotivational((MotivationalViewHolder) holder, position);
                    break;

                // The port row does not use the tock at all and always shows the same page.
                case -3:
                    viewPortNavigation((PortNavigationViewHolder) holder);
                    break;

                case -2:
                    viewWeather((WeatherViewHolder) holder, position);
                    break;

                // The permission, terms, question, flight and thematic rows are bound by static
                // helpers that receive the position and the parts of the tock they need.
                case -14:
                    TockPermissionsViewHolder.viewTockPermissionsView((TockPermissionsViewHolder) holder, position, posts.get(position).company, activity);
                    break;

                case -7:
                    TermsAndConditionsViewHolder.viewTermsAndConditions((TermsAndConditionsViewHolder) holder, position, posts.get(position).company, activity);
                    break;

                case -11:
                    AskingWithInputTextViewHolder.view((AskingWithInputTextViewHolder) holder, position, posts.get(position).data_tock_interactive, activity);
                    break;

                case -8:
                    AskingQuestionsMultipleChoiceViewHolder.view((AskingQuestionsMultipleChoiceViewHolder) holder, position, posts.get(position).data_tock_interactive, activity);
                    break;

                case -9:
                    FlightStatusViewHolder.view((FlightStatusViewHolder) holder, position, posts.get(position), activity);
                    break;

                case -13:
                    ThematicsOfZone.view((ThematicsOfZone) holder, position, posts.get(position), activity, posts.get(position).company_id);
                    break;

            }
        }
    }

    /**
     * Sets up the web view with JavaScript on, no zoom controls and 130% text, then scales the
     * page to the screen. The initial scale is width × 96 / 720 percent, so a 1080-pixel-wide
     * display gives 144. The container is made 76% of the width tall before the fixed page is
     * loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void viewPortNavigation(final PortNavigationViewHolder portNavigationViewHolder) {

        WebSettings webSettings = portNavigationViewHolder.webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setTextZoom(130);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float zoom = ((size.x * 96f) / 720);

        float sizeFloat = (0.76f * size.x); //Resize webview
        // The cast truncates to whole pixels: 0.76 × 1080 = 820.8 becomes 820.
        int sizeInt = (int) sizeFloat;

        portNavigationViewHolder.content_webview.getLayoutParams().height = sizeInt;
        portNavigationViewHolder.webview.setInitialScale((int) zoom);
        portNavigationViewHolder.webview.loadUrl("http://www.sprbun.com/sprbunold/informacion-para-comercio-exterior/situacion_portuaria/muelle.php");
    }

    /**
     * Reuses tock fields as text: tock_id becomes the title and tock_content the body, which is
     * how rejectopenTermsAndConditions builds its message. A tock_type_id of "0" picks the first
     * error image and any other value picks the second.
     */
    private void viewError(ErrorViewHolder errorViewHolder, int position) {
        Tock tock = posts.get(position);

        errorViewHolder.errorTitle.setText(tock.tock_id);
        errorViewHolder.errorText.setText(tock.tock_content);
        errorViewHolder.errorImage.setImageDrawable(tock.tock_type_id.equals("0") ? activity.getResources().getDrawable(R.drawable.tock_image_selector_1) : activity.getResources().getDrawable(R.drawable.tock_image_selector_2));
    }

    /**
     * Steps through three images on taps. The first tap hides image 1 and shows image 2, and the
     * next shows image 3; image 3 has no listener, so the sequence stops there. Listeners are
     * replaced on each bind.
     */
    private void viewInteractive(final InteractiveViewHolder postViewHolder) {

        postViewHolder.interactiveImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postViewHolder.interactiveImage1.setVisibility(View.GONE);
                postViewHolder.interactiveImage2.setVisibility(View.VISIBLE);
            }
        });

        postViewHolder.interactiveImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postViewHolder.interactiveImage2.setVisibility(View.GONE);
                postViewHolder.interactiveImage3.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Loads the motivation image at full size (smartSize off) after stripping double quotes from
     * the URL. requireNonNull throws NullPointerException when the URL is missing, so null is
     * never passed to Ion.
     */
    private void viewMotivational(final MotivationalViewHolder motivationalViewHolder, int position) {
        Tock tock = posts.get(position);

        Ion.with(MyApplication.Companion.getAppContext())
                .load(Objects.requireNonNull(tock.data_motivation.getUrl()).replace("\"", ""))
                .withBitmap()
                .smartSize(false)
                .intoImageView(motivationalViewHolder.MotivationalImage);

    }

    /**
     * Strips embedded double quote marks from both the image URL and the text, so a JSON-quoted
     * value is shown without its quotes.
     */
    private void viewWeather(WeatherViewHolder weatherViewHolder, int position) {
        Tock tock = posts.get(position);

        Ion.with(MyApplication.Companion.getAppContext())
                .load(tock.weather_content_url.replace("\"", ""))
                .withBitmap()
                .smartSize(false).intoImageView(weatherViewHolder.weather_image);
        weatherViewHolder.weather_text.setText(tock.weather_content.replace("\"", ""));

    }

    /**
     * Shows the award image and text. Tapping the option area calls reportAward, which removes the
     * row once its request completes.
     */
    private void viewAward(AwardViewHolder awardViewHolder, final int position) {
        Tock tock = posts.get(position);
        Ion.with(MyApplication.Companion.getAppContext())
                .load(tock.getTock_url_content())
                .withBitmap()
                .smartSize(true)
                .intoImageView(awardViewHolder.awardImage);

        awardViewHolder.awardText.setText(tock.getTock_content());

        awardViewHolder.awardOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportAward(position);
            }
        });

    }

    /**
     * Runs after viewSimple for photo rows (and, through onBindViewHolder, for video rows) and
     * restores the rounded white header that viewSimple made transparent. The extra poster row
     * appears only when the poster has a company id and is not that company's own user. It shows
     * that person's picture, privacy name and role.
     */
    private void viewMedia(MediaViewHolder mediaViewHolder, int position) {
        Tock tock = posts.get(position);

        mediaViewHolder.content_user.setBackgroundResource(R.drawable.rounded_top_right_white);
        if (tock.user.user_company_id != null) {
            if (!tock.user.user_id.equals(tock.company.company_user_id)) {
                mediaViewHolder.content_user_aux.setVisibility(View.VISIBLE);
                // The profile URL is switched from https to http before loading, as in the other
                // avatar loads in this adapter.
                Ion.with(MyApplication.Companion.getAppContext())
                        .load(tock.user.user_image_profile_url.replace("https", "http"))
                        .withBitmap()
                        .smartSize(true)
                        .intoImageView(mediaViewHolder.image_user_aux);

                mediaViewHolder.name_user_aux.setText(tock.user.user_name_privacity);
                mediaViewHolder.role_user_aux.setText(tock.user.user_role);
            } else {
                mediaViewHolder.content_user_aux.setVisibility(View.GONE);
            }
        } else {
            mediaViewHolder.content_user_aux.setVisibility(View.GONE);
        }

    }

    /**
     * Follows one of three paths. A tock still being uploaded (sendeingTock) is shown from its
     * local file under a blur that fades as progress rises. An image whose URL contains tockall is
     * fetched over http with downsampling, and any other URL is loaded at full size. The loader
     * image animates on Lollipop and later and is static before that.
     */
    private void viewPhoto(final PhothoViewHolder postViewHolder, int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postViewHolder.loader.setImageResource(R.drawable.anim_loading);
            Drawable drawable = postViewHolder.loader.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } else {
            postViewHolder.loader.setImageResource(R.drawable.loading);
        }

        postViewHolder.content_user.setBackgroundResource(R.drawable.rounded_top_right_white);

        Tock tock = posts.get(position);

        // A photo with tock_ra "1" gets the special button image; its button is shown and the
        // photo menu hidden.
        if (tock.tock_ra != null) {
            if (tock.tock_ra.equals("1")) {
                postViewHolder.youtubeImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.tock_image_selector_9));
                postViewHolder.youtubeButton.setVisibility(View.VISIBLE);
                postViewHolder.menuPhoto.setVisibility(View.GONE);
            }
        }

        if (tock.sendeingTock) {
            // Reset before each upload preview. In the Ion branch it stays null until the callback
            // runs, and that callback also sets the image view itself.
            photoResult = null;
            File file = new File(tock.getTock_url_content().replace("file://", ""));

            // When MainActivity.photoTaken is set, the file is compressed synchronously to at most
            // 1040 pixels high at quality 99, so photoResult is ready for the blur steps below.
            // Otherwise Ion decodes the file in the background.
            if (MainActivity.photoTaken) {
                photoResult = new Compressor.Builder(activity)
                        .setMaxHeight(1040)
                        .setQuality(99)
                        .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath())
                        .build()
                        .compressToBitmap(file);
            } else {
                Ion.with(activity)
                        .load(file)
                        .asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap result) {
                                if (e == null) {
                                    photoResult = result;
                                    (tock.progress >= 0 && tock.progress <= 99 ? postViewHolder.image_tock_blur : postViewHolder.image_tock).setImageBitmap(result);
                                    postViewHolder.blurringView.invalidate();
                                }
                            }
                        });
            }
            // The blur radius drops as the upload advances: 0–25 gives 20, 26–50 gives 15, 51–75
            // gives 10 and 76–99 gives 5. Any other value, such as 100, hides the blur overlay and
            // the progress bar and shows the bitmap sharp. For example, progress 60 blurs with
            // radius 10.
            postViewHolder.progressLoader.setProgress(tock.progress);
            if (tock.progress >= 0 && tock.progress <= 25) {
                postViewHolder.image_tock_blur.setImageBitmap(photoResult);
                postViewHolder.blurringView.setBlurredView(postViewHolder.image_tock_blur);
                postViewHolder.blurringView.setBlurRadius(20);
            } else if (tock.progress > 25 && tock.progress <= 50) {
                postViewHolder.image_tock_blur.setImageBitmap(photoResult);
                postViewHolder.blurringView.setBlurredView(postViewHolder.image_tock_blur);
                postViewHolder.blurringView.setBlurRadius(15);
            } else if (tock.progress > 50 && tock.progress <= 75) {
                postViewHolder.image_tock_blur.setImageBitmap(photoResult);
                postViewHolder.blurringView.setBlurredView(postViewHolder.image_tock_blur);
                postViewHolder.blurringView.setBlurRadius(10);
            } else if (tock.progress > 75 && tock.progress <= 99) {
                postViewHolder.image_tock_blur.setImageBitmap(photoResult);
                postViewHolder.blurringView.setBlurredView(postViewHolder.image_tock_blur);
                postViewHolder.blurringView.setBlurRadius(5);
            } else {
                postViewHolder.blurringView.setVisibility(View.GONE);
                postViewHolder.image_tock_blur.setVisibility(View.GONE);
                postViewHolder.image_tock.setImageBitmap(photoResult);
                postViewHolder.progressLoader.setVisibility(View.GONE);
            }
        } else {
            // Images whose URL contains tockall are fetched over http with smartSize on. The
            // completion callback hides the progress bar whether or not loading failed.
            if (tock.getTock_url_content().contains("tockall")) {
                Future<ImageView> futureImageView = Ion.with(MyApplication.Companion.getAppContext())
                        .load(tock.getTock_url_content().replace("https", "http"))
                        .progress(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                // Integer percentage from the byte counts: 512000 of 2048000 bytes
                                // gives 25.
                                int percent = (int) (downloaded * 100 / total);
                                postViewHolder.progressLoader.setProgress(percent);
                            }
                        })
                        .withBitmap()
                        .smartSize(true)
                        .intoImageView(postViewHolder.image_tock);

                tock.getTock_url_content().contains(".gif");

                futureImageView.setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                        postViewHolder.progressLoader.setVisibility(View.GONE);
                    }
                });
            } else {
                // Other image URLs are loaded unchanged and without downsampling; the progress bar
                // is hidden on completion, whether it succeeded or failed.
                Ion.with(MyApplication.Companion.getAppContext())
                        .load(tock.getTock_url_content())
                        .progress(new ProgressCallback() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                int percent = (int) (downloaded * 100 / total);
                                postViewHolder.progressLoader.setProgress(percent);
                            }
                        })
                        .withBitmap()
                        .smartSize(false)
                        .intoImageView(postViewHolder.image_tock)
                        .setCallback(new FutureCallback<ImageView>() {
                            @Override
                            public void onCompleted(Exception e, ImageView result) {
                                postViewHolder.progressLoader.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * Builds a still preview for the video, then hands the stream to the VideoList player. An
     * uploading tock takes its preview from a YouTube thumbnail or from a frame of the local file,
     * blurred by progress; a finished tock loads a thumbnail image. After either path, a
     * non-YouTube URL goes through the application's proxy into the player. A YouTube link instead
     * hides the player and shows the custom controls.
     */
    private void viewVideo(final VideoViewHolder postViewHolder, int position) {
        postViewHolder.progressLoader.setVisibility(View.VISIBLE);
        postViewHolder.tockVideoVolume.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            postViewHolder.loader.setImageResource(R.drawable.anim_loading);
            Drawable drawable = postViewHolder.loader.getDrawable();
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }
        } else {
            postViewHolder.loader.setImageResource(R.drawable.loading);
        }

        postViewHolder.content_user.setBackgroundResource(R.drawable.rounded_top_right_white);

        Tock tock = posts.get(position);

        if (tock.sendeingTock) {

            // A youtu.be link ends in the video id, so the last path segment builds the thumbnail
            // URL; a link ending in /abc123 yields the 0.jpg thumbnail for abc123. This callback
            // only stores photoResult and does not touch any view.
            if (tock.getTock_url_content().contains("youtu.be")) {

                String[] cortado = tock.getTock_url_content().split("/");
                if (cortado.length > 0) {

                    String youtubeUrl = "https://img.youtube.com/vi/" + cortado[cortado.length - 1] + "/0.jpg";

                    Ion.with(MyApplication.Companion.getAppContext())
                            .load(youtubeUrl)
                            .withBitmap()
                            .smartSize(true)
                            .asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap result) {
                                    if (e == null) {
                                        photoResult = result;
                                    }
                                }
                            });
                }
            } else {
                MediaMetadataRetriever mMdr = new MediaMetadataRetriever();
                mMdr.setDataSource(Uri.parse(tock.getTock_url_content().replace("file://", "")).toString());
                photoResult = mMdr.getFrameAtTime(1000);
                // release is wrapped because it is declared to throw the checked IOException.
                try {
                    mMdr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Uses the same progress steps and radii as viewPhoto (20, 15, 10, 5) and draws
            // photoResult into image_tock; outside 0–99 the blur is hidden and playback is
            // prepared at once.
            postViewHolder.progressLoader.setProgress(tock.progress);
            if (tock.progress >= 0 && tock.progress <= 25) {
                postViewHolder.image_tock.setImageBitmap(photoResult);
                postViewHolder.blurringView.setBlurredView(postViewHolder.image_tock);
                postViewHolder.blurringView.setBlurRadius(20);
            } else if (tock.progress > 25 && tock.progress <= 50) {
                postViewHolder.image_tock.setImageBitmap(photoResult);
                postViewHolder.blurringView.setBlurredView(postViewHolder.image_tock);
                postViewHolder.blurringView.setBlurRadius(15);
            } else if (tock.progress > 50 && tock.progress <= 75) {
                postViewHolder.image_tock.setImageBitmap(photoResult);
                postViewHolder.blurringView.setBlurredView(postViewHolder.image_tock);
                postViewHolder.blurringView.setBlurRadius(10);
            } else if (tock.progress > 75 && tock.progress <= 99) {
                postViewHolder.image_tock.setImageBitmap(photoResult);
                postViewHolder.blurringView.setBlurredView(postViewHolder.image_tock_blur);
                postViewHolder.blurringView.setBlurRadius(5);
            } else {
                postViewHolder.blurringView.setVisibility(View.GONE);
                postViewHolder.image_tock.setImageBitmap(photoResult);
                postViewHolder.progressLoader.setVisibility(View.GONE);
                // A finished upload gets its player source here; the block at the end of the
                // method also runs for it.
                String proxyUrl = MyApplication.Companion.getProxy().getProxyUrl(tock.getTock_url_content());

                try {
                    if (!tock.getTock_url_content().contains("youtu")) {
                        postViewHolder.video_tock.setDataSource(proxyUrl);
                        postViewHolder.video_tock.setOneEventVideolistListener(new VideoList.eventVideoList() {
                            @Override
                            public void OnVideoIsReady() {
                                postViewHolder.loader.setVisibility(View.GONE);
                            }
                        });
                        postViewHolder.progressLoader.setVisibility(View.GONE);
                    } else {
                        postViewHolder.video_tock.setVisibility(View.INVISIBLE);
                        postViewHolder.video_controls.setVisibility(View.VISIBLE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    postViewHolder.loader.setVisibility(View.GONE);
                }


            }
        } else {
            // Finished tocks: a tockall video has a still image at the same URL with .mp4 replaced
            // by .jpg, so clip.mp4 becomes clip.jpg.
            if (tock.getTock_url_content().contains("tockall")) {
                Ion.with(MyApplication.Companion.getAppContext())
                        .load(tock.getTock_url_content().replace(".mp4", ".jpg"))
                        .withBitmap()
                        .smartSize(false)
                        .intoImageView(postViewHolder.image_tock);
            } else {
                // A YouTube link shows the YouTube button, hides the volume toggle, and loads the
                // thumbnail built from the last path segment while the bar shows download
                // progress.
                if (tock.getTock_url_content().contains("youtu")) {

                    postViewHolder.youtubeButton.setVisibility(View.VISIBLE);
                    postViewHolder.tockVideoVolume.setVisibility(View.GONE);
                    String[] cortado = tock.getTock_url_content().split("/");
                    if (cortado.length > 0) {

                        String youtubeUrl = "https://img.youtube.com/vi/" + cortado[cortado.length - 1] + "/0.jpg";
                        Ion.with(MyApplication.Companion.getAppContext())
                                .load(youtubeUrl)
                                .progress(new ProgressCallback() {
                                    @Override
                                    public void onProgress(long downloaded, long total) {
                                        int percent = (int) (downloaded * 100 / total);
                                        postViewHolder.progressLoader.setProgress(percent);
                                    }
                                })
                                .withBitmap()
                                .smartSize(true)
                                .intoImageView(postViewHolder.image_tock)
                                .setCallback(new FutureCallback<ImageView>() {
                                    @Override
                                    public void onCompleted(Exception e, ImageView result) {
                                        postViewHolder.progressLoader.setVisibility(View.GONE);
                                    }
                                });
                    }
                } else {
                    // Any other video URL is loaded as an image into the preview; the callback is
                    // empty, so a failed load leaves the preview blank.
                    Ion.with(MyApplication.Companion.getAppContext())
                            .load(tock.getTock_url_content())
                            .withBitmap()
                            .smartSize(true)
                            .intoImageView(postViewHolder.image_tock)
                            .setCallback(new FutureCallback<ImageView>() {
                                @Override
                                public void onCompleted(Exception e, ImageView result) {
                                }
                            });
                }
            }
        }

        // Runs for every video row, whatever its upload state. A non-YouTube URL is played through
        // the proxy URL, and the loader is hidden once VideoList reports the video ready. A
        // YouTube URL hides the player and shows video_controls. An IOException from setDataSource
        // hides the loader and leaves the preview in place.
        String proxyUrl = MyApplication.Companion.getProxy().getProxyUrl(tock.getTock_url_content());

        try {
            if (!tock.getTock_url_content().contains("youtu")) {
                postViewHolder.video_tock.setDataSource(proxyUrl);
                postViewHolder.video_tock.setOneEventVideolistListener(new VideoList.eventVideoList() {
                    @Override
                    public void OnVideoIsReady() {
                        postViewHolder.loader.setVisibility(View.GONE);
                    }
                });
                postViewHolder.progressLoader.setVisibility(View.GONE);
            } else {
                postViewHolder.video_tock.setVisibility(View.INVISIBLE);
                postViewHolder.video_controls.setVisibility(View.VISIBLE);
            }


        } catch (IOException e) {
            e.printStackTrace();
            postViewHolder.loader.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the parts shared by every positive content type: age label, remaining-lifetime bar,
     * poster name and picture, text, company color, thematic badge, like/view/chat counters and
     * type label. It also records the company_id/userFrom that OpenThematic uses later, and it
     * manages the loading image on the last row.
     */
    @SuppressLint({"StringFormatMatches", "SetTextI18n"})
    private void viewSimple(SimpleViewHolder simpleViewHolder, int position) {

        // Hidden first and shown again only when there is text to show, because holders are
        // recycled.
        simpleViewHolder.content_tock.setVisibility(View.GONE);

        Tock tock = posts.get(position);

        if (space_height == 0) {
            space_height = simpleViewHolder.space_last.getLayoutParams().height;
        }
        // Only the last row keeps the spacer height and all others collapse it to 0; with 10
        // posts, only position 9 keeps it.
        simpleViewHolder.space_last.getLayoutParams().height = posts.size() - 1 == position ? space_height : 0;

        // The loading image on the last row appears only while show_loader_page is true; otherwise
        // the spacer is invisible but still takes its height.
        if (posts.size() - 1 == position && show_loader_page) {
            simpleViewHolder.space_last.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                simpleViewHolder.space_last.setImageResource(R.drawable.anim_loading);
                Drawable drawable = simpleViewHolder.space_last.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            } else {
                simpleViewHolder.space_last.setImageResource(R.drawable.loading);
            }
        } else {
            simpleViewHolder.space_last.setVisibility(View.INVISIBLE);
        }

        simpleViewHolder.content_user.setBackgroundColor(Color.parseColor("#00000000"));

        // Age steps by seconds since creation: under 60 uses simple_tock_create and under 3600
        // shows minutes. Then come one hour, several hours, one day and several days; a week or
        // more shows the creation date. For example 5400 s gives hours_one with 1, 10800 s gives
        // hours_many with 3, and 90000 s gives days_one with 90000 / 60 / 1440 = 1.
        long secondCreate = tock.getDateCreatedSeconds();
        if (secondCreate < 60) {

            simpleViewHolder.create_mins.setText((activity.getString(R.string.simple_tock_create)));

        } else if (secondCreate < 3600) {

            simpleViewHolder.create_mins.setText(String.format(MyApplication.Companion.getAppContext().getString(R.string.simple_tock_created_minutes), secondCreate / 60));

        } else if (secondCreate >= 3600 && secondCreate < 7200) {

            simpleViewHolder.create_mins.setText(String.format(MyApplication.Companion.getAppContext().getString(R.string.simple_tock_created_hours_one), secondCreate / 60 / 60));

        } else if (secondCreate >= 7200 && secondCreate < 86400) {

            simpleViewHolder.create_mins.setText(String.format(MyApplication.Companion.getAppContext().getString(R.string.simple_tock_created_hours_many), secondCreate / 60 / 60));

        } else if (secondCreate >= 86400 && secondCreate < 172800) {

            simpleViewHolder.create_mins.setText(String.format(MyApplication.Companion.getAppContext().getString(R.string.simple_tock_created_days_one), secondCreate / 60 / 1440));

        } else if (secondCreate >= 172800 && secondCreate < 604800) {

            simpleViewHolder.create_mins.setText(String.format(MyApplication.Companion.getAppContext().getString(R.string.simple_tock_created_days_many), secondCreate / 60 / 1440));

        } else if (secondCreate >= 604800) {

            simpleViewHolder.create_mins.setText(tock.getDateCreated());
        }

        // Remaining lifetime is 100 minus the truncated percentage of the duration already
        // elapsed. A tock 1800 s old with a 7200 s duration gives 0.25, then 25, so 75 remains:
        // progressBar shows 75 and progressBar_aux 25. Exactly 0 remaining shows 1 and 99 so a
        // sliver stays visible. Past the duration the value is negative and the bars show 0 and
        // 100.
        double current = tock.getDateCreatedSeconds();
        double duration = tock.duration.getDurationSeconds();
        double calc = current / duration;
        int percent = (int) (calc * 100);
        percent = (100 - percent);

        if (percent > 0) {
            simpleViewHolder.progressBar.setProgress(percent);
            simpleViewHolder.progressBar_aux.setProgress(100 - percent);
        } else if (percent == 0) {
            simpleViewHolder.progressBar.setProgress(1);
            simpleViewHolder.progressBar_aux.setProgress(99);
        } else {
            simpleViewHolder.progressBar.setProgress(0);
            simpleViewHolder.progressBar_aux.setProgress(100);
        }

        // Company posters show the company picture (when one is set) and the company name;
        // personal posters show their profile picture and privacy name.
        if (tock.user.user_company_id != null) {

            if (tock.company.company_picture_url != null) {
                Ion.with(MyApplication.Companion.getAppContext())
                        .load(tock.company.company_picture_url.replace("https", "http"))
                        .withBitmap()
                        .smartSize(true)
                        .intoImageView(simpleViewHolder.image_user);
            }

            String nombre = tock.company.company_name;
            // Names of 24 characters or more are cut to 21 characters plus "...", 24 in all; a
            // 30-character name shows its first 21.
            String header = (nombre.length() >= 24) ? nombre.substring(0, 21) + "..." : nombre;
            simpleViewHolder.name_user.setText(header);
        } else {
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(tock.user.user_image_profile_url.replace("https", "http"))
                    .withBitmap()
                    .smartSize(true)
                    .intoImageView(simpleViewHolder.image_user);

            String nombre = tock.user.user_name_privacity;
            String header = (nombre.length() >= 24) ? nombre.substring(0, 21) + "..." : nombre;
            simpleViewHolder.name_user.setText(header);
        }


        // A subsidiary name, when present, replaces whichever name was just set, with the same
        // truncation.
        if (tock.companysubsidiary != null) {
            String nombre = tock.companysubsidiary.companysubsidiary_name;
            String header = (nombre.length() >= 24) ? nombre.substring(0, 21) + "..." : nombre;
            simpleViewHolder.name_user.setText(header);
        }

        // The go-to button appears only for tocks tied to a place (tock_place_id other than "0"),
        // and tapping it runs GoTo.
        if (!tock.tock_place_id.equals("0")) {
            simpleViewHolder.go_to.setVisibility(View.VISIBLE);
            simpleViewHolder.goToIcon.setText("\uE923");
        } else {
            simpleViewHolder.go_to.setVisibility(View.GONE);
        }

        // Text that is neither empty nor a lone "." is shown as HTML with clickable links and
        // sized by sizeTextContent. For type 1 rows, empty or "." text is still shown, so a
        // text-only tock keeps its content area.
        if (!tock.getTock_content().isEmpty() && !tock.getTock_content().equals(".")) {
            simpleViewHolder.content_tock.setVisibility(View.VISIBLE);
            simpleViewHolder.text_content.setMovementMethod(LinkMovementMethod.getInstance());
            simpleViewHolder.text_content.setText(fromHtml(tock.getTock_content()));
            sizeTextContent(simpleViewHolder.text_content, tock.getTock_content(), posts.get(position).tock_content_type_id);
        } else {
            if (Integer.parseInt(posts.get(position).tock_content_type_id) == 1) {
                //errorSimpleText
                if (tock.getTock_content().equals(".") || tock.getTock_content().isEmpty()) {
                    simpleViewHolder.content_tock.setVisibility(View.VISIBLE);
                    simpleViewHolder.text_content.setText(fromHtml(tock.getTock_content()));
                    sizeTextContent(simpleViewHolder.text_content, tock.getTock_content(), posts.get(position).tock_content_type_id);
                }
            }
        }

        // The avatar ring color is the company color with any # removed and one added back, so
        // "FF8800" and "#FF8800" both give #FF8800. A missing, empty or "#" color falls back to
        // white. mutate() keeps the color change from spreading to other views that share the
        // drawable.
        if (tock.company != null && tock.company.company_color != null && !tock.company.company_color.equals("") && !tock.company.company_color.equals("#")) {
            GradientDrawable backgroundGradient = (GradientDrawable) ((LayerDrawable) simpleViewHolder.imageUserContent.getBackground().mutate()).findDrawableByLayerId(R.id.shape_color_user);
            backgroundGradient.setColor(Color.parseColor("#" + tock.company.company_color.replace("#", "")));

        } else {
            GradientDrawable backgroundGradient = (GradientDrawable) ((LayerDrawable) simpleViewHolder.imageUserContent.getBackground().mutate()).findDrawableByLayerId(R.id.shape_color_user);
            backgroundGradient.setColor(Color.parseColor("#FFFFFF"));
        }

        // Thematic badge: type "0" uses the content_thematic badge and type "1" the tockall badge,
        // and each hides the other. Colors get an alpha prefix: "#B9" (185 of 255) for the
        // background and "#FF" for the icon. So thematic_color must be six hex digits with no #;
        // "00AAFF" gives #B900AAFF. Any other format makes parseColor throw, and the catch only
        // logs it.
        if (tock.tock_thematic_id != null && tock.thematic != null) {
            if (tock.thematic.thematic_color != null) {
                if (tock.thematic.thematic_type_id != null && tock.thematic.thematic_type_id.equals("0")) {
                    simpleViewHolder.item_tock_thematic_tockall.setVisibility(View.GONE);
                    try {
                        // A tock with a company uses that company's id and userFrom "company".
                        // Without a company it uses the current zone's company id, or "0" when
                        // there is no zone, with userFrom "home". The result is stored on the tock
                        // for OpenThematic.
                        if (DataLocation.Companion.getInstance().getZone() != null) {
                            company_id = DataLocation.Companion.getInstance().getZone().company_id;
                            if (tock.company == null) {
                                userFrom = "home";
                            } else {
                                company_id = tock.company.company_id;
                                userFrom = "company";
                            }
                        } else {
                            if (tock.company == null) {
                                userFrom = "home";
                                company_id = "0";
                            } else {
                                userFrom = "company";
                                company_id = tock.company.company_id;
                            }
                        }
                        tock.company_id = company_id;
                        tock.userFrom = userFrom;

                        simpleViewHolder.content_thematic.setVisibility(View.VISIBLE);
                        simpleViewHolder.name_thematic.setText(tock.thematic.thematic_name);
                        simpleViewHolder.image_thematic.setText(IconFont.INSTANCE.getIconThematic(tock.thematic.thematic_iconography_id));

                        GradientDrawable c_interests = (GradientDrawable) ((LayerDrawable) simpleViewHolder.content_thematic.getBackground().mutate()).findDrawableByLayerId(R.id.text);
                        c_interests.setColor(Color.parseColor("#B9" + tock.thematic.thematic_color));

                        GradientDrawable c_image_interests = (GradientDrawable) ((LayerDrawable) simpleViewHolder.content_image_thematic.getBackground().mutate()).findDrawableByLayerId(R.id.image);
                        c_image_interests.setColor(Color.parseColor("#FF" + tock.thematic.thematic_color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (tock.thematic.thematic_type_id != null && tock.thematic.thematic_type_id.equals("1")) {
                    // Resolves the company id the same way as the type "0" branch; only the badge
                    // views differ, and the colors are applied as tints on image views.
                    simpleViewHolder.content_thematic.setVisibility(View.GONE);
                    try {
                        if (DataLocation.Companion.getInstance().getZone() != null) {
                            company_id = DataLocation.Companion.getInstance().getZone().company_id;
                            if (tock.company == null) {
                                userFrom = "home";
                            } else {
                                company_id = tock.company.company_id;
                                userFrom = "company";
                            }
                        } else {

                            if (tock.company == null) {
                                userFrom = "home";
                                company_id = "0";
                            } else {
                                userFrom = "company";
                                company_id = tock.company.company_id;
                            }
                        }
                        tock.company_id = company_id;
                        tock.userFrom = userFrom;

                        simpleViewHolder.item_tock_thematic_tockall.setVisibility(View.VISIBLE);
                        simpleViewHolder.name_thematic_tockall.setText(tock.thematic.thematic_name);
                        simpleViewHolder.image_thematic_tockall.setText(IconFont.INSTANCE.getIconThematic(tock.thematic.thematic_iconography_id));
                        simpleViewHolder.content_thematic_tockall.setColorFilter(Color.parseColor("#B9" + tock.thematic.thematic_color));
                        simpleViewHolder.content_image_thematic_tockall.setColorFilter(Color.parseColor("#FF" + tock.thematic.thematic_color));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                simpleViewHolder.content_thematic.setVisibility(View.GONE);
                simpleViewHolder.item_tock_thematic_tockall.setVisibility(View.GONE);
            }
        } else {
            simpleViewHolder.content_thematic.setVisibility(View.GONE);
            simpleViewHolder.item_tock_thematic_tockall.setVisibility(View.GONE);
        }


        // Cleared first because a recycled holder may still carry the white tint set for an
        // unliked tock.
        simpleViewHolder.like_icon.clearColorFilter();
        if (tock.other != null) {
            // On the user's own tock: like and view counts with their labels, the views button
            // shown and chat hidden. On someone else's tock: the bare like count, chat shown, and
            // a filled icon if already liked or a white-tinted outline otherwise. When other is
            // null these views keep their previous state.
            if (tock.tock_user_id.equals(DataUser.Companion.getInstance().getUserId())) {
                simpleViewHolder.like_icon.setImageResource(R.drawable.tock_image_selector_14);
                simpleViewHolder.like_text.setText(tock.other.count_like + " " + (activity.getString(R.string.simple_tock_likes)));
                simpleViewHolder.view.setVisibility(View.VISIBLE);
                simpleViewHolder.viewIcon.setText("\uE9E5");
                simpleViewHolder.view_text.setText(tock.other.count_read + " " + (activity.getString(R.string.simple_tock_views)));
                simpleViewHolder.chat.setVisibility(View.GONE);

            } else {
                simpleViewHolder.like_text.setText(tock.other.count_like);
                simpleViewHolder.chat.setVisibility(View.VISIBLE);
                simpleViewHolder.chatIcon.setText("\uE902");
                if (tock.other.is_like.equals("1")) {
                    simpleViewHolder.like_icon.setImageResource(R.drawable.tock_image_selector_17);
                } else {
                    simpleViewHolder.like_icon.setImageResource(R.drawable.tock_image_selector_14);
                    simpleViewHolder.like_icon.setColorFilter(Color.WHITE);
                }
            }
        }

        // tock_type_id picks the label; the alert label is always visible, while the other two
        // follow show_all_type_tock.
        switch (tock.tock_type_id) {
            case "0": //alert

                simpleViewHolder.type_content.setVisibility(View.VISIBLE);
                simpleViewHolder.type_icon.setText("\uEA06");
                simpleViewHolder.type_icon.setTextColor(Color.parseColor("#FF1047"));
                simpleViewHolder.type_text.setText(R.string.simple_tock_type_alert);
                break;
            case "1": //alternative

                simpleViewHolder.type_content.setVisibility(show_all_type_tock ? View.VISIBLE : View.GONE);
                simpleViewHolder.type_icon.setText("\uEA04");
                simpleViewHolder.type_icon.setTextColor(Color.parseColor("#009EA7"));
                simpleViewHolder.type_text.setText(R.string.simple_tock_type_alternative);
                break;
            case "2"://normal

                simpleViewHolder.type_content.setVisibility(show_all_type_tock ? View.VISIBLE : View.GONE);
                simpleViewHolder.type_icon.setText("\uEA05");
                simpleViewHolder.type_icon.setTextColor(Color.parseColor("#009EA7"));
                simpleViewHolder.type_text.setText(R.string.simple_tock_type_normal);
                break;

        }

    }

    /**
     * Reads the company id before the list is cleared, since clearing removes the tock at this
     * position. The feed is then emptied and redrawn, and updateinfo is called with the activity.
     */
    @Override
    public void sendCode(int position) {
        TockPermissionsViewHolder.send(posts.get(position).company.company_id);
        posts.clear();
        notifyDataSetChanged();
        TockPermissionsViewHolder.updateinfo(activity);
    }

    /**
     * Same order as sendCode: accept with the company id first, then empty the feed and call the
     * holder's updateinfo.
     */
    @Override
    public void acceptTermsAndConditions(int position) {
        TermsAndConditionsViewHolder.accept(posts.get(position).company.company_id);
        posts.clear();
        notifyDataSetChanged();
        TermsAndConditionsViewHolder.updateinfo(activity);
    }

    /**
     * Replaces the whole feed with one locally built error row (type -5). viewError shows tock_id
     * as the title and tock_content as the body, and tock_type_id "0" picks the first error image.
     */
    @Override
    public void rejectopenTermsAndConditions(int position) {

        posts.clear();

        Tock t = new Tock();
        t.tock_content = activity.getString(R.string.reject_terms_and_conditions);
        t.tock_content_type_id = "-5";
        t.tock_id = activity.getString(R.string.reject_terms_and_conditions_header);
        t.tock_type_id = "0";

        posts.add(t);

        notifyDataSetChanged();
    }

    /**
     * Opens the company's terms URL through the holder's helper; the list is not changed.
     */
    @Override
    public void openTermsAndConditions(int position) {
        Tock tock = posts.get(position);
        TermsAndConditionsViewHolder.showTerms(activity, tock.company.company_terms_url);
    }

    /**
     * Opened by tapping the extra poster row on media tocks. It uses profile type 1 and passes the
     * poster's user id together with the company id and tabs.
     */
    private void OpenAdviser(int position) {
        Tock tock = posts.get(position);
        Intent intent = new Intent(activity, MainProfileActivity.class);
        intent.putExtra("profileType", 1);
        intent.putExtra("idProfileUser", tock.user.user_id);
        intent.putExtra("idProfileCompany", tock.company.company_id);
        intent.putExtra("companyTabs", tock.company.company_tabs);
        activity.startActivity(intent);
    }

    /**
     * Enlarges short type 1 text in 2sp steps as it gets shorter: 46–55 characters give 15sp,
     * 36–45 give 17sp, 26–35 give 19sp, 16–25 give 21sp, and 15 or fewer give 23sp. Longer text,
     * or any other type, uses 13sp. The length is that of the raw string, so HTML markup counts; a
     * 40-character type 1 text gets 17sp.
     */
    private void sizeTextContent(TextView simpleText, String text, String type) {
        if (text.length() <= 55 && type.equals("1")) {
            if (text.length() > 45) {
                simpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            } else if (text.length() > 35) {
                simpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            } else if (text.length() > 25) {
                simpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
            } else if (text.length() > 15) {
                simpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            } else {
                simpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            }
        } else {
            simpleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
    }

    /**
     * The profile type depends on who posted. A company user with a subsidiary opens the
     * subsidiary (type 3) with its tabs and place id, which is blank when the place is "0". A
     * company user without one opens the company (type 1), and a personal user opens type 0 with
     * the user id.
     */
    private void OpenProfile(int position) {
        Tock tock = posts.get(position);
        Intent intent;


        if (tock.user.user_company_id != null) {
            intent = new Intent(activity, MainProfileActivity.class);
            if (tock.companysubsidiary != null) {
                intent.putExtra("profileType", 3);
                intent.putExtra("idProfileCompany", tock.companysubsidiary.companysubsidiary_id);
                intent.putExtra("idPlace", tock.tock_place_id.equals("0") ? "" : tock.tock_place_id);
                intent.putExtra("companySubsidiaryTabs", tock.companysubsidiary.companysubsidiary_tabs);
                intent.putExtra("placeImage360", "");
                intent.putExtra("placeId", "");
            } else {
                intent.putExtra("profileType", 1);
                intent.putExtra("idProfileCompany", tock.company.company_id);
                intent.putExtra("companyTabs", tock.company.company_tabs);
            }

        } else {
            intent = new Intent(activity, MainProfileActivity.class);
            intent.putExtra("profileType", 0);
            intent.putExtra("idProfileUser", tock.user.user_id);
        }
        activity.startActivity(intent);
    }

    /**
     * Stores this activity and adapter in MenuTockActivity's static fields before starting it, so
     * the menu screen can act on this feed at the passed position. user_follow is 0 for the owner
     * or a followed user, 2 when locked, 3 when not followed, and 4 for any other is_followed
     * value. user_alert is added only for "1" or "0". Without other data a toast is shown instead.
     */
    private void OpenMenu(int position) {
        Tock tock = posts.get(position);

        Intent intent = new Intent(activity, MenuTockActivity.class);
        MenuTockActivity.activityFather = activity;
        MenuTockActivity.adapter = this;

        try {

            intent.putExtra("tock_id", tock.tock_id);
            intent.putExtra("user_id", tock.user.user_id);

            if (tock.other != null) {
                if (tock.tock_user_id.equals(DataUser.Companion.getInstance().getUserId())) {
                    //El usuario es dueño del tock
                    intent.putExtra("user_follow", 0);
                } else {
                    //El usuario no es dueño del tock.
                    if (tock.other.is_locked.equals("1")) {
                        intent.putExtra("user_follow", 2);
                    } else {
                        if (tock.other.is_followed.equals("1")) {
                            intent.putExtra("user_follow", 0);
                        } else if (tock.other.is_followed.equals("0")) {
                            intent.putExtra("user_follow", 3);
                        } else {
                            intent.putExtra("user_follow", 4);
                        }
                    }
                }

                if (tock.other.is_alert.equals("1")) {
                    intent.putExtra("user_alert", 1);
                } else if (tock.other.is_alert.equals("0")) {
                    intent.putExtra("user_alert", 0);
                }

                intent.putExtra("position", position);

                activity.startActivity(intent);

            } else {
                Toast.makeText(MyApplication.Companion.getAppContext(), "No se pudo abrir el perfil, vuelva a intentarlo ", Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {
            // A NullPointerException from a missing user, other or flag field abandons the menu
            // without any message.
            e.getStackTrace();
        }
    }

    /**
     * Starts a conversation with the tock's poster, passing name and picture; the company name and
     * picture are added only when the tock has a company.
     */
    private void OpenChat(int position) {
        Tock tock = posts.get(position);
        Intent intent = new Intent(activity, ChatConversationActivity.class);
        intent.putExtra("user_id", tock.user.user_id);
        intent.putExtra("name", tock.user.user_name_privacity);
        intent.putExtra("image", tock.user.user_image_profile_url);
        intent.putExtra("tock_id", tock.tock_id);
        if (tock.company != null) {
            intent.putExtra("company", tock.company.company_name);
            intent.putExtra("image_company", tock.company.company_picture_url);
        }
        activity.startActivity(intent);
    }

    /**
     * Only thematics owned by a company (thematic_company_id other than "0") open the filtered
     * list. company_id and userFrom come from the tock, where viewSimple stored them when the row
     * was bound.
     */
    private void OpenThematic(int position) {
        Tock tock = posts.get(position);
        if (!tock.thematic.thematic_company_id.equals("0")) {
            Intent intent = new Intent(activity, FilterThematicTocksActivity.class);
            intent.putExtra("thematic_id", tock.thematic.thematic_id);
            intent.putExtra("thematic_name", tock.thematic.thematic_name);
            intent.putExtra("thematic_color", tock.thematic.thematic_color);
            intent.putExtra("thematic_company_id", tock.thematic.thematic_company_id);
            intent.putExtra("thematic_iconography_id", tock.thematic.thematic_iconography_id);
            intent.putExtra("thematic_type_id", tock.thematic.thematic_type_id);
            intent.putExtra("company_id", tock.company_id);
            intent.putExtra("userFrom", tock.userFrom);
            activity.startActivity(intent);
        }
    }

    /**
     * With a current zone, it fetches the place from the web service using the user's id and
     * token. When places are parsed, it opens UnityPlayerActivity with zone, place, subsidiary and
     * company ids taken from the first place, then finishes this activity. Without a zone it opens
     * driving directions in Google Maps from the last known location to the subsidiary's
     * coordinates, and also finishes this activity.
     */
    private void GoTo(final int position) {
        final Tock tock = posts.get(position);
        final Intent intent = new Intent(activity, UnityPlayerActivity.class);
        if (DataLocation.Companion.getInstance().getZone() != null) {
            String url = "https://backend.example/ws/index.php/service/ws/ws_id/111/uid/" + DataUser.Companion.getInstance().getUserId() + "/token/" + DataUser.Companion.getInstance().getToken() + "/vrs/2/data_place/1/place_id/" +
                    tock.tock_place_id;
            Ion.with(MyApplication.Companion.getAppContext())
                    .load(url)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // A failed request or an empty parse does nothing, so the current
                            // activity stays open.
                            if (e == null) {
                                ArrayList<Place> places = JSONManager.Companion.listPlaces(result, "data_place", "user");
                                if (places != null) {

                                    intent.putExtra("company_name", DataLocation.Companion.getInstance().getZone().company_name);
                                    intent.putExtra("company_logo_url", DataLocation.Companion.getInstance().getZone().company_logo_url);
                                    intent.putExtra("place_id", places.get(0).place_id);
                                    intent.putExtra("uid", DataUser.Companion.getInstance().getUserId());
                                    intent.putExtra("token", DataUser.Companion.getInstance().getToken());
                                    intent.putExtra("companysubsidiary", places.get(0).companysubsidiary.companysubsidiary_id);

                                    // For a big company whose level is not "1", companyId is the
                                    // big company id. bigCompanyId holds the place's company id
                                    // whenever there is one. company_id is the DataManager zone's
                                    // gsid only when that zone is flagged as a zone.
                                    if (!places.get(0).bigcompany.bigcompany_level.equals("1")) {
                                        if (places.get(0).company != null)
                                            intent.putExtra("bigCompanyId", places.get(0).company.company_id);
                                        intent.putExtra("companyId", places.get(0).bigcompany.bigcompany_id);
                                    }

                                    if (places.get(0).company != null)
                                        intent.putExtra("bigCompanyId", places.get(0).company.company_id);

                                    if (DataManager.getInstance().getZona().getIszona()) {
                                        intent.putExtra("company_id", DataManager.getInstance().getZona().getGsid());
                                    }

                                    if (places.get(0).company != null)
                                        intent.putExtra("true_company_id", places.get(0).company.company_id);

                                    activity.startActivity(intent);
                                    activity.finish();

                                }
                            }
                        }
                    });
        } else {
            // requireNonNull throws NullPointerException when no location is known yet, before any
            // intent is built.
            String uri = "http://maps.google.com/maps?" + "saddr=" + Objects.requireNonNull(DataLocation.Companion.getInstance().getMLastLocation()).getLatitude() + "," + DataLocation.Companion.getInstance().getMLastLocation().getLongitude() + "&" + "daddr=" + tock.companysubsidiary.companysubsidiary_latitude + "," + tock.companysubsidiary.companysubsidiary_longitude + "&mode=driving";


            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(mapIntent);
            activity.finish();
        }
    }

    /**
     * Opens a viewer for a tapped photo or video, or another screen depending on tock_ra. In the
     * viewer path, MainActivity.reload is cleared, the tapped view goes into
     * MediaFullScreenActivity.view_aux, and this adapter goes into both viewers' static adapter
     * fields before starting. Types 3 and 6 open MediaVideoActivity; all other types open
     * MediaFullScreenActivity.
     */
    private void MediaTock(int position, View view_aux) {
        Tock tock = posts.get(position);
        String type = tock.tock_content_type_id;

        // tock_ra "1" and "2" open the Unity player, "3" opens the chat bot
        if (tock.tock_ra != null) {
            switch (tock.tock_ra) {
                case "1": {
                    Context context = activity.getApplicationContext();
                    Intent intent = new Intent(context, UnityPlayerActivity.class);
                    intent.putExtra("uid", DataUser.Companion.getInstance().getUserId());
                    intent.putExtra("token", DataUser.Companion.getInstance().getToken());
                    if (DataManager.getInstance().getZona().getIszona()) {
                        intent.putExtra("company_id", DataManager.getInstance().getZona().getGsid());
                    }
                    if (DataLocation.Companion.getInstance().getZone() != null) {
                        intent.putExtra("company_name", DataLocation.Companion.getInstance().getZone().company_name);
                    }
                    if (tock.company != null) {
                        intent.putExtra("true_company_id", tock.company.company_id);
                    }
                    intent.putExtra("serv_type", "2");
                    // Two messages from string resources are shown before the player starts.
                    Alert.INSTANCE.toast(activity.getString(2131755755));
                    Toast.makeText(MyApplication.Companion.getAppContext(), activity.getString(2131755754), Toast.LENGTH_LONG).show();
                    activity.startActivity(intent);
                    break;
                }
                case "2": {
                    Context context = activity.getApplicationContext();
                    Intent intent = new Intent(context, UnityPlayerActivity.class);
                    intent.putExtra("serv_type", "5");
                    // Case "2" always passes the gsid as company_id, with no check of the zone
                    // flag as in case "1".
                    intent.putExtra("company_id", DataManager.getInstance().getZona().getGsid());
                    Alert.INSTANCE.toast(activity.getString(2131755755));
                    Toast.makeText(MyApplication.Companion.getAppContext(), activity.getString(2131755754), Toast.LENGTH_LONG).show();
                    activity.startActivity(intent);
                    break;
                }
                case "3": {
                    Uri uri = Uri.parse("https://chatbot.example/");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                }
                default: {
                    MediaFullScreenActivity.view_aux = view_aux;
                    Class<?> target = !type.equals("3") && !type.equals("6") ? MediaFullScreenActivity.class : MediaVideoActivity.class;
                    Intent intent = new Intent(activity, target);
                    MainActivity.reload = false;
                    intent.putExtra("position", position);
                    intent.putExtra("id", tock.tock_id);
                    intent.putExtra("user_id", tock.user.user_id);
                    intent.putExtra("url", tock.getTock_url_content());
                    intent.putExtra("user_name", tock.user.user_name_privacity);
                    intent.putExtra("user_url", tock.user.user_image_profile_url);
                    intent.putExtra("tock_text", tock.getTock_content());
                    if (tock.other != null) {
                        intent.putExtra("tock_like", tock.other.count_like);
                        intent.putExtra("tock_liked", tock.other.is_like);
                    }
                    // user_follow here uses different codes from OpenMenu: 0 for the owner, 1 when
                    // there is no relation data, 2 locked, 3 following, 4 otherwise.
                    if (tock.tock_user_id.equals(DataUser.Companion.getInstance().getUserId())) {
                        intent.putExtra("user_follow", 0);
                    } else if (tock.user.relation_aux == null) {
                        intent.putExtra("user_follow", 1);
                    } else if (tock.user.relation_aux.is_locked.equals("1")) {
                        intent.putExtra("user_follow", 2);
                    } else if (tock.user.relation_aux.is_following.equals("1")) {
                        intent.putExtra("user_follow", 3);
                    } else {
                        intent.putExtra("user_follow", 4);
                    }
                    MediaFullScreenActivity.adapter = this;
                    MediaVideoActivity.adapter = this;
                    activity.startActivity(intent);
                    break;
                }
            }
        } else {
            // Same viewer launch as the default case, except that the user extras are skipped when
            // user is null.
            MediaFullScreenActivity.view_aux = view_aux;
            Class<?> target = !type.equals("3") && !type.equals("6") ? MediaFullScreenActivity.class : MediaVideoActivity.class;
            Intent intent = new Intent(activity, target);
            MainActivity.reload = false;
            intent.putExtra("position", position);
            intent.putExtra("id", tock.tock_id);
            intent.putExtra("url", tock.getTock_url_content());
            intent.putExtra("tock_text", tock.getTock_content());
            if (tock.user != null) {
                intent.putExtra("user_id", tock.user.user_id);
                intent.putExtra("user_name", tock.user.user_name_privacity);
                intent.putExtra("user_url", tock.user.user_image_profile_url);
            }
            if (tock.other != null) {
                intent.putExtra("tock_like", tock.other.count_like);
                intent.putExtra("tock_liked", tock.other.is_like);
            }
            if (tock.tock_user_id.equals(DataUser.Companion.getInstance().getUserId())) {
                intent.putExtra("user_follow", 0);
            } else if (tock.user.relation_aux == null) {
                intent.putExtra("user_follow", 1);
            } else if (tock.user.relation_aux.is_locked.equals("1")) {
                intent.putExtra("user_follow", 2);
            } else if (tock.user.relation_aux.is_following.equals("1")) {
                intent.putExtra("user_follow", 3);
            } else {
                intent.putExtra("user_follow", 4);
            }
            MediaFullScreenActivity.adapter = this;
            MediaVideoActivity.adapter = this;
            activity.startActivity(intent);
        }
    }

    /**
     * Holds the header, text, thematic, counter and type views shared by every positive content
     * type; the photo and video holders extend it. It listens for taps on its own buttons and
     * sends each one, by view id, to the adapter, which looks up the tock by getAdapterPosition.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Assigned only by the photo and video subclasses; it stays null for plain text rows.
         */
        public ImageView loader;
        /**
         * menuPhoto and the YouTube button and image are assigned by PhothoViewHolder and used by
         * viewPhoto and viewVideo.
         */
        TextView menuPhoto;
        RelativeLayout youtubeButton;
        ImageView youtubeImage;
        RelativeLayout content_tock;
        TextView create_mins;
        ImageView image_user, space_last;
        RelativeLayout imageUserContent;
        LinearLayout content_user;
        OpenSemiboldTextView name_user;
        OpenRegularExpandableTextView text_content;
        TextView image_thematic;
        TextView name_thematic;
        LinearLayout content_thematic;
        LinearLayout item_tock_thematic;
        LinearLayout content_image_thematic;
        TextView image_thematic_tockall;
        SoinMediumTextView name_thematic_tockall;
        ImageView content_thematic_tockall;
        LinearLayout item_tock_thematic_tockall;
        ImageView content_image_thematic_tockall;
        SoinMediumTextView chatText;
        View like, view, chat, go_to;
        ImageView like_icon;
        SoinMediumTextView like_text, view_text;
        TextView type_icon;
        OpenSemiboldTextView type_text;
        View type_content;
        ProgressBar progressBar, progressBar_aux;
        TextView menuIcon, goToIcon, viewIcon, chatIcon;
        /**
         * Back-reference used to call the adapter's private handlers, which a nested class may
         * reach.
         */
        TocksAdapter adapter;

        SimpleViewHolder(View v, TocksAdapter adapter) {
            super(v);
            this.adapter = adapter;

            // Icon font loaded from assets; the glyph strings set on these text views are
            // characters of this font.
            Typeface font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");

            progressBar = v.findViewById(R.id.progressBar);
            progressBar_aux = v.findViewById(R.id.progressBar_aux);
            content_tock = v.findViewById(R.id.content_tock);
            create_mins = v.findViewById(R.id.create_mins);
            image_user = v.findViewById(R.id.image_user);
            imageUserContent = v.findViewById(R.id.image_user_container);
            content_user = v.findViewById(R.id.content_user);
            name_user = v.findViewById(R.id.name_user);
            space_last = v.findViewById(R.id.space_last);
            image_user.setOnClickListener(this);
            name_user.setOnClickListener(this);
            text_content = v.findViewById(R.id.text_content);
            image_thematic = v.findViewById(R.id.image_thematic);
            image_thematic.setTypeface(font);
            name_thematic = v.findViewById(R.id.name_thematic);
            content_thematic = v.findViewById(R.id.content_thematic);
            content_thematic.setOnClickListener(this);
            item_tock_thematic = v.findViewById(R.id.item_tock_thematic);
            content_image_thematic = v.findViewById(R.id.content_image_thematic);

            image_thematic_tockall = v.findViewById(R.id.image_thematic_tockall);
            image_thematic_tockall.setTypeface(font);
            name_thematic_tockall = v.findViewById(R.id.name_thematic_tockall);
            content_thematic_tockall = v.findViewById(R.id.content_thematic_tockall);
            content_thematic_tockall.setOnClickListener(this);
            item_tock_thematic_tockall = v.findViewById(R.id.item_tock_thematic_tockall);
            content_image_thematic_tockall = v.findViewById(R.id.content_image_thematic_tockall);

            // A plain row gets a white circle behind the avatar; MediaViewHolder and its
            // subclasses replace it with a bordered circle.
            v.findViewById(R.id.content_image_user).setBackgroundResource(R.drawable.circle_white);
            chatText = v.findViewById(R.id.chat_text);
            like = v.findViewById(R.id.like);
            view = v.findViewById(R.id.view);
            chat = v.findViewById(R.id.chat);
            go_to = v.findViewById(R.id.go_to);
            like_icon = v.findViewById(R.id.like_icon);
            like_text = v.findViewById(R.id.like_text);
            view_text = v.findViewById(R.id.view_text);
            type_icon = v.findViewById(R.id.type_icon);
            type_icon.setTypeface(font);
            type_text = v.findViewById(R.id.type_text);
            type_content = v.findViewById(R.id.type_content);
            menuIcon = v.findViewById(R.id.menu);
            // The photo holder captures the same menu view as menuPhoto and sets its own glyph on
            // it.
            v.findViewById(R.id.menu).setVisibility(View.VISIBLE);
            menuIcon.setTypeface(font);
            menuIcon.setText("\uE920");

            goToIcon = v.findViewById(R.id.go_to_icon);
            goToIcon.setTypeface(font);

            viewIcon = v.findViewById(R.id.view_icon);
            viewIcon.setTypeface(font);

            chatIcon = v.findViewById(R.id.chat_icon);
            chatIcon.setTypeface(font);

            like.setOnClickListener(this);
            view.setOnClickListener(this);
            chat.setOnClickListener(this);
            go_to.setOnClickListener(this);
            v.findViewById(R.id.menu).setOnClickListener(this);

        }

        /**
         * Most taps clear MainActivity.reload before being handled; the thematic and adviser taps
         * leave it unchanged. content_user_aux reaches this method only from media holders, which
         * register it.
         */
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.image_user:
                    MainActivity.reload = false;
                    adapter.OpenProfile(getAdapterPosition());
                    break;

                case R.id.name_user:
                    MainActivity.reload = false;
                    adapter.OpenProfile(getAdapterPosition());
                    break;

                case R.id.menu:
                    MainActivity.reload = false;
                    adapter.OpenMenu(getAdapterPosition());
                    break;

                case R.id.view:
                    MainActivity.reload = false;
                    adapter.ViewTock(getAdapterPosition());
                    break;

                case R.id.like:
                    MainActivity.reload = false;
                    adapter.LikeTock(getAdapterPosition(), view);
                    break;

                case R.id.chat:
                    MainActivity.reload = false;
                    adapter.OpenChat(getAdapterPosition());
                    break;

                case R.id.go_to:
                    MainActivity.reload = false;
                    adapter.GoTo(getAdapterPosition());
                    break;

                case R.id.content_thematic:
                case R.id.content_thematic_tockall:
                    adapter.OpenThematic(getAdapterPosition());
                    break;

                case R.id.content_user_aux:
                    adapter.OpenAdviser(getAdapterPosition());
                    break;

            }

        }
    }

    /**
     * Adds the extra poster row (picture, name, role) shown when someone other than the company's
     * own user posts media for it; tapping the row runs OpenAdviser.
     */
    static class MediaViewHolder extends SimpleViewHolder {
        ImageView image_user_aux;

        OpenSemiboldTextView name_user_aux;
        OpenSemiboldTextView role_user_aux;
        LinearLayout content_user_aux;

        MediaViewHolder(View v, TocksAdapter adapter) {
            super(v, adapter);
            image_user_aux = v.findViewById(R.id.image_user_aux);
            name_user_aux = v.findViewById(R.id.name_user_aux);
            role_user_aux = v.findViewById(R.id.role_user_aux);
            content_user_aux = v.findViewById(R.id.content_user_aux);
            v.findViewById(R.id.content_image_user).setBackgroundResource(R.drawable.circle_with_border_default_x2);
            v.findViewById(R.id.content_user).setBackgroundResource(R.drawable.rounded_top_right_white);
            content_user_aux.setOnClickListener(this);
        }
    }

    /**
     * Adds the photo, its blurred copy, the upload progress bar and the blur overlay. A tap on the
     * photo calls MediaTock and then still goes to the base handler, which has no case for
     * image_tock.
     */
    public static class PhothoViewHolder extends MediaViewHolder {
        ImageView image_tock;
        ImageView image_tock_blur;
        ProgressBar progressLoader;
        /**
         * Draws a blurred copy of whichever view setBlurredView names; the upload previews point
         * it at the image being shown.
         */
        BlurringView blurringView;

        PhothoViewHolder(View v, TocksAdapter adapter) {
            super(v, adapter);
            Typeface font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
            loader = v.findViewById(R.id.loader);
            progressLoader = v.findViewById(R.id.progress_bar_tock);
            progressLoader.setProgress(0);
            youtubeButton = v.findViewById(R.id.button_youtube);
            youtubeImage = v.findViewById(R.id.image_youtube);

            image_tock = v.findViewById(R.id.image_tock);
            image_tock_blur = v.findViewById(R.id.image_tock_blur);

            image_tock.setOnClickListener(this);
            blurringView = v.findViewById(R.id.blurring_view);
            menuPhoto = v.findViewById(R.id.menu);
            menuPhoto.setTypeface(font);
            menuPhoto.setText("\uE920");
            v.findViewById(R.id.content_image_user).setBackgroundResource(R.drawable.circle_with_border_default_x2);


        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.image_tock) {
                adapter.MediaTock(getAdapterPosition(), view);
            }
            super.onClick(view);
        }
    }

    /**
     * Adds the VideoList player, custom controls and a volume toggle. Its progressLoader hides the
     * photo holder's field of the same name, but both are looked up from progress_bar_tock, so
     * they refer to the same bar.
     */
    public static class VideoViewHolder extends PhothoViewHolder {
        VideoList video_tock;
        ProgressBar progressLoader;
        RelativeLayout video_controls;
        /**
         * Its own copy of the icon font, used for the volume glyph.
         */
        public Typeface custom_font = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        RelativeLayout tockVideoVolume;
        TextView tockVideoIconVolume;

        VideoViewHolder(View v, TocksAdapter adapter) {
            super(v, adapter);

            loader = v.findViewById(R.id.loader);
            video_tock = v.findViewById(R.id.video_tock);
            progressLoader = v.findViewById(R.id.progress_bar_tock);
            progressLoader.setProgress(0);
            video_controls = v.findViewById(R.id.video_controls);
            v.findViewById(R.id.content_image_user).setBackgroundResource(R.drawable.circle_with_border_default_x2);

            tockVideoVolume = v.findViewById(R.id.tock_video_volume);
            tockVideoVolume.setOnClickListener(this);
            tockVideoIconVolume = v.findViewById(R.id.tock_video_sound_icon);
            tockVideoIconVolume.setTypeface(custom_font);
            // Starts with the same glyph that onOffVolumeVIdeo sets when muting.
            tockVideoIconVolume.setText("\uE9FB");
        }

        /**
         * Volume taps toggle sound through the adapter. Every tap then also goes to the photo and
         * base handlers, so image_tock taps still open the viewer.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.video_tock:
                    adapter.MediaTock(getAdapterPosition(), view);
                    break;
                case R.id.tock_video_volume:
                    adapter.onOffVolumeVIdeo(tockVideoIconVolume, video_tock);
                    break;
            }

            super.onClick(view);
        }
    }

    /**
     * Image and text for weather rows (types -1 and -2), filled by viewWeather.
     */
    public static class WeatherViewHolder extends RecyclerView.ViewHolder {

        ImageView weather_image;
        TextView weather_text;

        WeatherViewHolder(View v) {
            super(v);
            weather_image = v.findViewById(R.id.weather_image);
            weather_text = v.findViewById(R.id.weather_text);
        }
    }

    /**
     * Three images that viewInteractive steps through one tap at a time.
     */
    public static class InteractiveViewHolder extends RecyclerView.ViewHolder {

        ImageView interactiveImage1;
        ImageView interactiveImage2;
        ImageView interactiveImage3;

        InteractiveViewHolder(View v) {
            super(v);
            interactiveImage1 = v.findViewById(R.id.tock_int_image1);
            interactiveImage2 = v.findViewById(R.id.tock_int_image2);
            interactiveImage3 = v.findViewById(R.id.tock_int_image3);
        }
    }

    /**
     * A tap on the image starts PostTockActivity2 from the view's own context, without going
     * through the adapter.
     */
    public static class MotivationalViewHolder extends RecyclerView.ViewHolder {

        ImageView MotivationalImage;

        MotivationalViewHolder(View v) {
            super(v);
            MotivationalImage = v.findViewById(R.id.image);
            MotivationalImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), PostTockActivity2.class);
                    view.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Title, body and image filled by viewError.
     */
    public static class ErrorViewHolder extends RecyclerView.ViewHolder {

        ImageView errorImage;
        SoinRomanTextView errorText;
        SoinMediumTextView errorTitle;

        ErrorViewHolder(View v) {
            super(v);
            errorImage = v.findViewById(R.id.error_image);
            errorText = v.findViewById(R.id.error_text);
            errorTitle = v.findViewById(R.id.error_title);
        }
    }

    /**
     * Image, text and the award_option area that viewAward wires to reportAward.
     */
    public static class AwardViewHolder extends RecyclerView.ViewHolder {

        ImageView awardImage;
        SoinRomanTextView awardText;
        RelativeLayout awardOption;

        AwardViewHolder(View v) {
            super(v);
            awardImage = v.findViewById(R.id.image_tock);
            awardText = v.findViewById(R.id.text_content);
            awardOption = v.findViewById(R.id.award_option);

        }
    }

    /**
     * Holds the web view and its container for the port row; viewPortNavigation sets the
     * container's height.
     */
    public static class PortNavigationViewHolder extends RecyclerView.ViewHolder {
        TocksAdapter adapter;
        WebView webview;
        RelativeLayout content_webview;

        PortNavigationViewHolder(View v, TocksAdapter adapter) {
            super(v);
            this.adapter = adapter;
            webview = v.findViewById(R.id.webview);
            content_webview = v.findViewById(R.id.content_webview);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * On API 24 and later it passes the legacy mode flag; older releases only offer the
     * one-argument form.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        else
            return Html.fromHtml(html);

    }

    /**
     * Only the owner can open the viewers list, which gets the cover image, the tock id and
     * is_view true; taps from other users do nothing.
     */
    private void ViewTock(int position) {
        Tock tock = posts.get(position);
        if (tock.tock_user_id.equals(DataUser.Companion.getInstance().getUserId())) {
            Intent intent = new Intent(activity, ViewAndLikeActivity.class);
            intent.putExtra("img_url", tock.user.user_image_cover_url);
            intent.putExtra("tock_id", tock.tock_id);
            intent.putExtra("is_view", true);
            activity.startActivity(intent);
        }
    }


    /**
     * For another user's tock, it sends the toggle to the web service and updates the UI and the
     * model at once, without waiting for the reply, which is ignored. action is "0" when the tock
     * is already liked and "1" otherwise. The owner instead opens the likers list with is_view
     * false. view is the like container, so its children are found by id.
     */
    private void LikeTock(int position, View view) {
        final Tock tock = posts.get(position);

        if (!tock.tock_user_id.equals(DataUser.Companion.getInstance().getUserId())) {
            if (tock.other == null) {
                return;
            }
            Ion.with(MyApplication.Companion.getAppContext())
                    .load("https://backend.example/ws/index.php/service/ws/ws_id/80")
                    .setBodyParameters(DataUser.Companion.getInstance().getParamsServices())
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("tock_id", tock.tock_id)
                    .setBodyParameter("action", tock.other.is_like.equals("1") ? "0" : "1").asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) { }
                    });

            // Unliking restores the white-tinted outline. Liking swaps in the like drawable and
            // starts it, which requires that drawable to be an AnimationDrawable.
            if (tock.other.is_like.equals("1")) {
                ((ImageView) view.findViewById(R.id.like_icon)).setImageResource(R.drawable.tock_image_selector_14);
                ((ImageView) view.findViewById(R.id.like_icon)).setColorFilter(Color.WHITE);
            } else {
                ((ImageView) view.findViewById(R.id.like_icon)).clearColorFilter();
                ((ImageView) view.findViewById(R.id.like_icon)).setImageResource(R.drawable.like);
                AnimationDrawable frameAnimation = (AnimationDrawable) ((ImageView) view.findViewById(R.id.like_icon)).getDrawable();
                frameAnimation.start();
            }

            // The count moves by one in the matching direction: a liked tock showing "12" becomes
            // "11" with is_like "0", and an unliked one becomes "13" with "1".
            int countLike;
            if (tock.other.is_like.equals("1")) {
                countLike = posts.get(position).other.getCountLike() - 1;
            } else {
                countLike = posts.get(position).other.getCountLike() + 1;
            }
            posts.get(position).other.setCount_like(countLike + "");

            posts.get(position).other.set_like(tock.other.is_like.equals("1") ? "0" : "1");

            ((TextView) view.findViewById(R.id.like_text)).setText("");
            ((TextView) view.findViewById(R.id.like_text)).setText(posts.get(position).other.count_like);
        } else {
            Intent intent = new Intent(activity, ViewAndLikeActivity.class);
            intent.putExtra("img_url", tock.user.user_image_cover_url);
            intent.putExtra("tock_id", tock.tock_id);
            intent.putExtra("is_view", false);
            activity.startActivity(intent);
        }
    }

    /**
     * Switches between full volume (1, 1) and silence (0, 0) on the player's media player, flips
     * the mute flag and swaps the icon glyph to match.
     */
    private void onOffVolumeVIdeo(TextView view, VideoList video) {
        if (video.mute) {
            video.mMediaPlayerAux.setVolume(1, 1);
            video.mute = false;
            view.setText("\uE9FC");
        } else {
            video.mMediaPlayerAux.setVolume(0, 0);
            video.mute = true;
            view.setText("\uE9FB");
        }
    }

    /**
     * Posts the award report with the user's id and token and the award id. Once the request
     * completes, whether it failed or not, the row at the position captured at bind time is
     * deleted.
     */
    private void reportAward(final int position) {

        Tock tock = posts.get(position);

        Ion.with(MyApplication.Companion.getAppContext())
                .load("https://backend.example/ws/index.php/service/ws/ws_id/201")
                .setBodyParameter("uid", DataUser.Companion.getInstance().getUserId())
                .setBodyParameter("token", DataUser.Companion.getInstance().getToken())
                .setBodyParameter("vrs", "2")
                .setBodyParameter("type_id", "2")
                .setBodyParameter("awards_id", tock.tock_id).asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Delete(position);
                    }
                });

    }



}
