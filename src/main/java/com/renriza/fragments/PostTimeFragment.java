/*
 * Lets the user pick a tock duration on a circular seek bar whose progress is an index into a
 * sorted duration list, with clock, day and week shortcuts that jump to the first matching
 * duration. Durations come from the DataLocation singleton and are deduplicated by id. A zero
 * entry is prepended before sorting. Each duration_name is split into its digits, shown as the
 * number, and its non-digits, shown as the description; text rules on the description pick which
 * of the three icons is tinted. On post, tock types "0" and "2" store the chosen id in the static
 * zoneDuration and let PostOptionsActivity move on, while type "1" builds the MainActivity intent
 * here.
 */
package com.renriza.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.PostOptionsActivity;
import com.renriza.customviews.CircularSeekBar;
import com.renriza.customviews.HelveticaBoldTextView;
import com.renriza.customviews.HelveticaCondensedBoldTextView;
import com.renriza.model.TockDuration;
import com.renriza.singletons.DataLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class PostTimeFragment extends Fragment implements View.OnClickListener {

    static {
        // Runs once when the class is loaded, before any view is inflated, and turns on
        // AppCompat's loading of vector drawables from resources for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ImageView clockIconTockPost, dayIconTockPost, weekIconTockPost;
    private RelativeLayout clockContent, dayContent, weekContent;
    private HelveticaBoldTextView descriptionTimeTockPost;
    private HelveticaCondensedBoldTextView durationTimeTockPost;

    /**
     * Its progress is always used as an index into durationList, so its max is kept at the list
     * size minus one.
     */
    protected CircularSeekBar hourSeekbar;

    /**
     * Rebuilt on every onCreateView: the zero entry plus the unique durations, sorted.
     */
    private ArrayList<TockDuration> durationList;
    /**
     * Set only for tock types "0" and "2" when the post button is pressed; PostThematicFragment
     * reads it as the tock_duration_id extra.
     */
    public static String zoneDuration = "";


    public PostTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(2131493021, container, false);
        Typeface myTypeface = Typeface.createFromAsset(MyApplication.Companion.getAppContext().getAssets(), "icomoon.ttf");
        TextView buttonBack = (TextView) view.findViewById(R.id.back_icon);
        buttonBack.setTypeface(myTypeface);
        buttonBack.setText("\ue9f7");

        view.findViewById(R.id.time_button_back).setOnClickListener(this);

        hourSeekbar = (CircularSeekBar) view.findViewById(R.id.hour_seek_bar);
        // #23B7C9 is the active color and #1EFFFFFF, a low-alpha white, is the inactive one; every
        // icon tint and ring stroke below uses one of these two.
        hourSeekbar.setCircleProgressColor(Color.parseColor("#23B7C9"));
        hourSeekbar.setCircleColor(Color.parseColor("#1EFFFFFF"));
        hourSeekbar.setPointerColor(Color.parseColor("#FFFFFF"));

        durationList = new ArrayList<>();
        durationTimeTockPost = (HelveticaCondensedBoldTextView)view.findViewById(R.id.post_tock_time_duration);
        descriptionTimeTockPost = (HelveticaBoldTextView)view.findViewById(R.id.post_tock_time_description);

        clockContent = (RelativeLayout)view.findViewById(R.id.button_clock);
        dayContent = (RelativeLayout)view.findViewById(R.id.button_days);
        weekContent = (RelativeLayout)view.findViewById(R.id.button_week);

        clockIconTockPost = (ImageView) view.findViewById(R.id.icon_clock_tock_post);
        dayIconTockPost = (ImageView) view.findViewById(R.id.icon_day_tock_post);
        weekIconTockPost = (ImageView) view.findViewById(R.id.icon_week_tock_post);

        clockIconTockPost.setColorFilter(Color.parseColor("#23B7C9"));
        // The cast needs each button background to be a LayerDrawable whose circle_thin_line layer
        // is a GradientDrawable; only the clock ring is set here, so day and week keep their
        // layout stroke.
        GradientDrawable gd = (GradientDrawable) ((LayerDrawable) (clockContent).getBackground())
                .findDrawableByLayerId(R.id.circle_thin_line);
        gd.setStroke(1, Color.parseColor("#23B7C9"));

        clockContent.setOnClickListener(this);
        dayContent.setOnClickListener(this);
        weekContent.setOnClickListener(this);

        view.findViewById(R.id.button_post_time).setOnClickListener(this);

        // A zone tock reads the zone durations whenever non-null; other tocks, and a zone tock
        // without them, read the general durations, which requireNonNull rejects when null.
        if(PostOptionsActivity.tockTypeId.equals("2")){

            if(DataLocation.Companion.getInstance().getDurationsZone() != null) {
                durationList.addAll(DataLocation.Companion.getInstance().getDurationsZone());
            } else {
                durationList.addAll(Objects.requireNonNull(DataLocation.Companion.getInstance().getDurations()));
            }
        }else {
            durationList.addAll(Objects.requireNonNull(DataLocation.Companion.getInstance().getDurations()));
        }

        // Keeps the first duration of each duration_id in list order; for example, ids 3, 5, 3
        // become 3, 5.
        List<TockDuration> uniqueList = new ArrayList<>();
        Set<String> uniqueIds = new HashSet<>();

        for (TockDuration duration : durationList) {
            if (uniqueIds.add(duration.duration_id)) {
                uniqueList.add(duration);
            }
        }
        // The zero entry is rebuilt each time after clearing, so it appears exactly once, with id
        // "0", seconds "0" and a name of "0 " plus a string resource.
        durationList.clear();
        TockDuration duration = new TockDuration();
        duration.duration_id = "0";
        duration.duration_seconds = "0";
        duration.duration_name = ("0" + " " + getString(2131755682));
        durationList.add(duration);
        durationList.addAll(uniqueList);
        // The order comes from TockDuration's own compareTo, so where the zero entry lands depends
        // on that comparison.
        Collections.sort(durationList);
        // With four unique durations plus the zero entry, the list has five items and progress
        // runs from 0 to 4.
        hourSeekbar.setMax(durationList.size() - 1);

        //PARA QUE SIAMPRE YA TENGA UN PRIMER ELEMENTO
        String durationTime = durationList.get(1).duration_name.replaceAll("\\D+","");
        durationTimeTockPost.setText("" + durationTime);
        String description = durationList.get(1).duration_name.replaceAll("\\d","");
        descriptionTimeTockPost.setText("" + description);
        hourSeekbar.setProgress(1);

        // Maps each new progress to its list entry, updates both labels, then tests three rules in
        // order; the first rule that matches sets the tints, and if none matches, the icons keep
        // their previous state.
        hourSeekbar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                // use the progress about
                String durationTime =  durationList.get(progress).duration_name.replaceAll("\\D+","");
                durationTimeTockPost.setText("" + durationTime);
                String description = durationList.get(progress).duration_name.replaceAll("\\d","");
                // The first character is upper-cased, so the description must not be empty; for "
                // abc", that character is the space left after the digits, and the text stays "
                // abc".
                descriptionTimeTockPost.setText("" + description.substring(0, 1).toUpperCase() + description.substring(1));


                // Clock rule: the first resource text, or the second resource text together with a
                // number under 24. Because of the &&, parseInt runs only when the second text
                // matches: 12 passes and 30 falls through.
                if(description.toLowerCase().contains(getString(2131755585).toLowerCase()) || (description.toLowerCase().contains(getString(2131755251).toLowerCase()) && Integer.parseInt(durationTime) < 24)){
                    clockIconTockPost.setColorFilter(Color.parseColor("#23B7C9"));
                    dayIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));
                    weekIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));

                    GradientDrawable gd1 = (GradientDrawable) ((LayerDrawable) (clockContent).getBackground())
                            .findDrawableByLayerId(R.id.circle_thin_line);
                    gd1.setStroke(1, Color.parseColor("#23B7C9"));

                    GradientDrawable gd2 = (GradientDrawable) ((LayerDrawable) (dayContent).getBackground())
                            .findDrawableByLayerId(R.id.circle_thin_line);
                    gd2.setStroke(1, Color.parseColor("#1EFFFFFF"));

                    GradientDrawable gd3 = (GradientDrawable) ((LayerDrawable) (weekContent).getBackground())
                            .findDrawableByLayerId(R.id.circle_thin_line);
                    gd3.setStroke(1, Color.parseColor("#1EFFFFFF"));
                }
                else if(description.toLowerCase().contains("dia") || description.toLowerCase().contains(getString(2131755173).toLowerCase()) || Integer.parseInt(durationTime) >= 24){
                    clockIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));
                    dayIconTockPost.setColorFilter(Color.parseColor("#23B7C9"));
                    weekIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));

                    GradientDrawable gd1 = (GradientDrawable) ((LayerDrawable) (clockContent).getBackground())
                            .findDrawableByLayerId(R.id.circle_thin_line);
                    gd1.setStroke(1, Color.parseColor("#1EFFFFFF"));

                    GradientDrawable gd2 = (GradientDrawable) ((LayerDrawable) (dayContent).getBackground())
                            .findDrawableByLayerId(R.id.circle_thin_line);
                    gd2.setStroke(1, Color.parseColor("#23B7C9"));

                    GradientDrawable gd3 = (GradientDrawable) ((LayerDrawable) (weekContent).getBackground())
                            .findDrawableByLayerId(R.id.circle_thin_line);
                    gd3.setStroke(1, Color.parseColor("#1EFFFFFF"));
                }
                else if(description.toLowerCase().contains(getString(2131755758).toLowerCase()) || description.toLowerCase().contains(getString(2131755586).toLowerCase())){
                    clockIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));
                    dayIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));
                    weekIconTockPost.setColorFilter(Color.parseColor("#23B7C9"));

                    GradientDrawable gd1 = (GradientDrawable) ((LayerDrawable) (clockContent).getBackground())
                            .findDrawableByLayerId(R.id.circle_thin_line);
                    gd1.setStroke(1, Color.parseColor("#1EFFFFFF"));

                    GradientDrawable gd2 = (GradientDrawable) ((LayerDrawable) (dayContent).getBackground())
                            .findDrawableByLayerId(R.id.circle_thin_line);
                    gd2.setStroke(1, Color.parseColor("#1EFFFFFF"));

                    GradientDrawable gd3 = (GradientDrawable) ((LayerDrawable) (weekContent).getBackground())
                            .findDrawableByLayerId(R.id.circle_thin_line);
                    gd3.setStroke(1, Color.parseColor("#23B7C9"));
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_button_back:
                // requireNonNull throws if the fragment is no longer attached to an activity.
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            case R.id.button_clock:
                // Scans from index 0 and stops at the first entry matching the clock rule, whose
                // labels it shows. With no match the labels and the progress stay as they were.
                for (int i = 0; i < durationList.size(); i++){
                    String durationTime =  durationList.get(i).duration_name.replaceAll("\\D+","");
                    String description = durationList.get(i).duration_name.replaceAll("\\d","");

                    if(description.toLowerCase().contains(getString(2131755585).toLowerCase()) || (description.toLowerCase().contains(getString(2131755251).toLowerCase()) && Integer.parseInt(durationTime) < 24)){
                        durationTimeTockPost.setText("" + durationTime);
                        descriptionTimeTockPost.setText("" + description.substring(0, 1).toUpperCase() + description.substring(1));
                        hourSeekbar.setProgress(i);
                        clockIconTockPost.setColorFilter(Color.parseColor("#23B7C9"));
                        dayIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));
                        weekIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));

                        GradientDrawable gd1 = (GradientDrawable) ((LayerDrawable) (clockContent).getBackground())
                                .findDrawableByLayerId(R.id.circle_thin_line);
                        gd1.setStroke(1, Color.parseColor("#23B7C9"));

                        GradientDrawable gd2 = (GradientDrawable) ((LayerDrawable) (dayContent).getBackground())
                                .findDrawableByLayerId(R.id.circle_thin_line);
                        gd2.setStroke(1, Color.parseColor("#1EFFFFFF"));

                        GradientDrawable gd3 = (GradientDrawable) ((LayerDrawable) (weekContent).getBackground())
                                .findDrawableByLayerId(R.id.circle_thin_line);
                        gd3.setStroke(1, Color.parseColor("#1EFFFFFF"));

                        break;
                    }
                }
                break;

            case R.id.button_days:
                // Uses the same first-match scan as the clock button, but with the day rule. Here
                // parseInt runs for every entry whose text does not match, so each entry checked
                // needs digits in its name; the zero entry's 0 is below 24, so it matches only
                // through its text.
                for (int i = 0; i < durationList.size(); i++){
                    String durationTime =  durationList.get(i).duration_name.replaceAll("\\D+","");
                    String description = durationList.get(i).duration_name.replaceAll("\\d","");

                    if(description.toLowerCase().contains("dia") || description.toLowerCase().contains(getString(2131755173).toLowerCase()) || Integer.parseInt(durationTime) >= 24){
                        durationTimeTockPost.setText("" + durationTime);
                        descriptionTimeTockPost.setText("" + description.substring(0, 1).toUpperCase() + description.substring(1));
                        hourSeekbar.setProgress(i);
                        clockIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));
                        dayIconTockPost.setColorFilter(Color.parseColor("#23B7C9"));
                        weekIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));

                        GradientDrawable gd1 = (GradientDrawable) ((LayerDrawable) (clockContent).getBackground())
                                .findDrawableByLayerId(R.id.circle_thin_line);
                        gd1.setStroke(1, Color.parseColor("#1EFFFFFF"));

                        GradientDrawable gd2 = (GradientDrawable) ((LayerDrawable) (dayContent).getBackground())
                                .findDrawableByLayerId(R.id.circle_thin_line);
                        gd2.setStroke(1, Color.parseColor("#23B7C9"));

                        GradientDrawable gd3 = (GradientDrawable) ((LayerDrawable) (weekContent).getBackground())
                                .findDrawableByLayerId(R.id.circle_thin_line);
                        gd3.setStroke(1, Color.parseColor("#1EFFFFFF"));

                        break;
                    }
                }
                break;

            case R.id.button_week:
                // The week scan tests text only, with no number check, so it can stop on an entry
                // with a number of 24 or more, which the slider listener places in the day group.
                for (int i = 0; i < durationList.size(); i++){
                    String durationTime =  durationList.get(i).duration_name.replaceAll("\\D+","");
                    String description = durationList.get(i).duration_name.replaceAll("\\d","");

                    if(description.toLowerCase().contains(getString(2131755758).toLowerCase()) || description.toLowerCase().contains(getString(2131755586).toLowerCase())){
                        durationTimeTockPost.setText("" + durationTime);
                        descriptionTimeTockPost.setText("" + description.substring(0, 1).toUpperCase() + description.substring(1));
                        hourSeekbar.setProgress(i);
                        clockIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));
                        dayIconTockPost.setColorFilter(Color.parseColor("#1EFFFFFF"));
                        weekIconTockPost.setColorFilter(Color.parseColor("#23B7C9"));

                        GradientDrawable gd1 = (GradientDrawable) ((LayerDrawable) (clockContent).getBackground())
                                .findDrawableByLayerId(R.id.circle_thin_line);
                        gd1.setStroke(1, Color.parseColor("#1EFFFFFF"));

                        GradientDrawable gd2 = (GradientDrawable) ((LayerDrawable) (dayContent).getBackground())
                                .findDrawableByLayerId(R.id.circle_thin_line);
                        gd2.setStroke(1, Color.parseColor("#1EFFFFFF"));

                        GradientDrawable gd3 = (GradientDrawable) ((LayerDrawable) (weekContent).getBackground())
                                .findDrawableByLayerId(R.id.circle_thin_line);
                        gd3.setStroke(1, Color.parseColor("#23B7C9"));

                        break;
                    }
                }
                break;

            case R.id.button_post_time:

                // The branch depends on the tock type chosen earlier; any value other than "0",
                // "1" or "2" makes the post button do nothing.
                switch (PostOptionsActivity.tockTypeId){
                    case "0":
                        // The current progress picks the entry, so the id sent is that of the
                        // duration shown on the labels.
                        zoneDuration = durationList.get(hourSeekbar.getProgress()).duration_id;
                        PostOptionsActivity.goToPrivateUsers();
                        break;
                    case "1":
                        postTockToFollowing();
                        break;
                    case "2":
                        zoneDuration = durationList.get(hourSeekbar.getProgress()).duration_id;
                        PostOptionsActivity.goToThematics();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the same extras as PostThematicFragment.postTockToZone, but with type "1", an empty
     * thematic, and the duration read from the seek bar instead of zoneDuration.
     */
    void postTockToFollowing(){
        MainActivity.reload = true;

        // This runs before the extras are filled, so a URL containing "youtu" is always sent with
        // content type "video", and MainActivity.videoTaken is already true when the intent
        // arrives.
        if(PostOptionsActivity.urlToSend.toString().contains("youtu")){
            PostOptionsActivity.type = "video";
            MainActivity.videoTaken = true;
        }

        Intent intent = new Intent(getActivity(), MainActivity.class);

        intent.putExtra("post_tock", true);
        intent.putExtra("tock_media_url",PostOptionsActivity.urlToSend.toString());
        intent.putExtra("tock_content",PostOptionsActivity.textToSend);
        intent.putExtra("tock_content_type",PostOptionsActivity.type);
        intent.putExtra("tock_duration_id", durationList.get(hourSeekbar.getProgress()).duration_id);
        intent.putExtra("tock_type_id", "1");
        intent.putExtra("thematic_id", "");
        intent.putExtra("users", "");
        intent.putExtra("urlImage", "");
        // CLEAR_TOP hands the intent to an existing MainActivity and removes the activities above
        // it; the host activity is then finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Objects.requireNonNull(getActivity()).finish();
    }
}
