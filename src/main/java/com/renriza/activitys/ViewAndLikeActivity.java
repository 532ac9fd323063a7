/*
 * Shows who viewed and who liked a tock in a two-tab ViewPager, over a blurred copy of the tock
 * image. A single request asks the service for both lists at once. The result fills two
 * FollowPrint objects, UserView for the first tab and UserLike for the second, and only the tab on
 * screen is printed right away. The other tab is refreshed through Update when the user switches
 * to it, and FollowPrint.Refresh reruns LoadViewAndLike to reload both lists. Each tab page is a
 * PlaceholderFragment whose inflated view goes to the matching FollowPrint according to its
 * section number.
 */
package com.renriza.activitys;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.R;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.costumview.UsersPrint;
import com.renriza.customviews.OpenSemiboldTextView;
import com.renriza.decoder.JSONManager;
import com.renriza.kotlin.extensions.StringExtensionsKt;
import com.renriza.singletons.DataUser;
import com.renriza.utils.FilterImage;

import java.util.Objects;

public class ViewAndLikeActivity extends Activity implements View.OnClickListener {
    Typeface custom_font;
    String tock_id;
    private ViewPager mViewPager;
    /**
     * Holds the viewers list for tab 0; it is created in onCreate only when the intent has extras.
     */
    FollowPrint UserView;
    /**
     * Holds the likers list for tab 1 and is built the same way as UserView.
     */
    FollowPrint UserLike;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    View tab0;
    OpenSemiboldTextView textView0;
    TextView imageView0;
    View tab1;
    OpenSemiboldTextView textView1;
    TabLayout tabLayout;
    TextView imageview1;
    ImageView imgContent;

    public ViewAndLikeActivity() {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the action_settings item is consumed here; other items go to the default handling.
        return id == com.renriza.R.id.action_settings || super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        // The back-arrow view is the only view given this listener, and clicking it closes the
        // activity.
        if (v.getId() == 2131296772) {
            this.finish();
        }

    }

    public void LoadViewAndLike() {
        // Both data_tocklike and data_tockview are requested in one call, with the current time
        // from getActualTime sent as "tst".
        Ion.with(this).load("http://backend.example/ws/index.php/service/ws/ws_id/105").setBodyParameters(DataUser.Companion.getInstance().getParamsServices()).setBodyParameter("vrs", "2").setBodyParameter("tock_id", this.tock_id).setBodyParameter("data_tocklike", "1").setBodyParameter("data_tockview", "1").setBodyParameter("tst", StringExtensionsKt.getActualTime("")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            public void onCompleted(Exception e, JsonObject json) {
                if (e == null) {
                    if (JSONManager.Companion.stateResult(json)) {
                        // Both lists are replaced and given the same reset state; init_data set to
                        // false marks them as not yet shown.
                        ViewAndLikeActivity.this.UserView.ListUsers = JSONManager.Companion.users(json, "data_tockview", "tock");
                        ViewAndLikeActivity.this.UserView.init_data = false;
                        ViewAndLikeActivity.this.UserView.Page = 2;
                        ViewAndLikeActivity.this.UserView.page_aux = -1;
                        ViewAndLikeActivity.this.UserLike.ListUsers = JSONManager.Companion.users(json, "data_tocklike", "tock");
                        ViewAndLikeActivity.this.UserLike.init_data = false;
                        ViewAndLikeActivity.this.UserLike.Page = 2;
                        ViewAndLikeActivity.this.UserLike.page_aux = -1;
                        // Only the tab on screen is marked as shown and printed now. The other tab
                        // keeps init_data false, so onPageSelected can call its Update when it is
                        // opened. Printing also waits until that tab's rootView exists.
                        switch (ViewAndLikeActivity.this.mViewPager.getCurrentItem()) {
                            case 0:
                                ViewAndLikeActivity.this.UserView.init_data = true;
                                if (ViewAndLikeActivity.this.UserView.rootView != null) ViewAndLikeActivity.this.UserView.Print();
                                break;
                            case 1:
                                ViewAndLikeActivity.this.UserLike.init_data = true;
                                if (ViewAndLikeActivity.this.UserLike.rootView != null) ViewAndLikeActivity.this.UserLike.Print();
                        }
                    }
                }

                // These run whether the request succeeded or not, so the refresh indicator of any
                // list that has a view is stopped even after a failure.
                if (ViewAndLikeActivity.this.UserLike.rootView != null) {
                    ViewAndLikeActivity.this.UserLike.swipeRefresh.setRefreshing(false);
                }

                if (ViewAndLikeActivity.this.UserView.rootView != null) {
                    ViewAndLikeActivity.this.UserView.swipeRefresh.setRefreshing(false);
                }

            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492944);
        this.mSectionsPagerAdapter = new SectionsPagerAdapter(this.getFragmentManager());
        // The icon font supplies the glyphs used for the back button and the tab icons.
        this.custom_font = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "icomoon.ttf");
        TextView btn_back = (TextView)this.findViewById(2131296772);
        btn_back.setTypeface(this.custom_font);
        btn_back.setText("\ue9f7");
        this.mViewPager = (ViewPager)this.findViewById(R.id.container);
        this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
        this.findViewById(2131296772).setOnClickListener(this);
        this.tabLayout = (TabLayout)this.findViewById(2131297341);
        // setupWithViewPager creates one tab per adapter page, so tabs 0 and 1 exist for the
        // getTabAt calls below.
        this.tabLayout.setupWithViewPager(this.mViewPager);
        // Both tabs inflate the same layout; the plain title is hidden, and the semibold title and
        // an icon glyph are shown instead.
        this.tab0 = View.inflate(this.getApplicationContext(), 2131492958, null);
        this.textView0 = (OpenSemiboldTextView)this.tab0.findViewById(com.renriza.R.id.tab_title_semibold);
        this.tab0.findViewById(com.renriza.R.id.tab_title).setVisibility(View.GONE);
        this.imageView0 = (TextView)this.tab0.findViewById(com.renriza.R.id.tab_icon);
        this.tab1 = View.inflate(this.getApplicationContext(), 2131492958, null);
        this.textView1 = (OpenSemiboldTextView)this.tab1.findViewById(com.renriza.R.id.tab_title_semibold);
        this.tab1.findViewById(com.renriza.R.id.tab_title).setVisibility(View.GONE);
        this.imageview1 = (TextView)this.tab1.findViewById(com.renriza.R.id.tab_icon);
        this.imgContent = (ImageView)this.findViewById(com.renriza.R.id.img_cover);
        // Selecting a tab sets its indicator colour. If that list already has a view and has not
        // been shown since the last load, Update is called on it.
        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ViewAndLikeActivity.this.tabLayout.setSelectedTabIndicatorColor(ViewAndLikeActivity.this.getResources().getColor( 2131099801));
                        // init_data is a Boolean object, so it is checked for null before it is
                        // negated.
                        if (ViewAndLikeActivity.this.UserView.rootView != null && ViewAndLikeActivity.this.UserView.init_data != null && !ViewAndLikeActivity.this.UserView.init_data) {
                            ViewAndLikeActivity.this.UserView.Update();
                        }
                        break;
                    case 1:
                        ViewAndLikeActivity.this.tabLayout.setSelectedTabIndicatorColor(ViewAndLikeActivity.this.getResources().getColor(2131099876));
                        if (ViewAndLikeActivity.this.UserLike.rootView != null && ViewAndLikeActivity.this.UserLike.init_data != null && !ViewAndLikeActivity.this.UserLike.init_data) {
                            ViewAndLikeActivity.this.UserLike.Update();
                        }
                }

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.tock_id = extras.getString("tock_id");
            // The FollowPrint objects must exist before setCurrentItem, because that call can fire
            // onPageSelected, which reads them.
            this.UserView = new FollowPrint(this, "data_tockview", this.tock_id, true);
            this.UserLike = new FollowPrint(this, "data_tocklike", this.tock_id, false);
            // Jumping to page 1 first makes the next call a real page change even when the target
            // is 0. onPageSelected then runs for the starting tab and sets its indicator colour;
            // without this step, opening on tab 0 would not fire the listener.
            this.mViewPager.setCurrentItem(1, false);
            // is_view defaults to true, which opens the viewers tab; false opens the likers tab.
            this.mViewPager.setCurrentItem(extras.getBoolean("is_view", true) ? 0 : 1, false);
            this.showImage(extras.getString("img_url"));
            this.LoadViewAndLike();
        }

        this.textView0.setText(this.getString( 2131755753));
        this.textView0.setVisibility(View.VISIBLE);
        this.imageView0.setTypeface(this.custom_font);
        this.imageView0.setText("\ue9e5");
        // OR-ing in 0xFF000000 sets the alpha byte to full, so the plain RGB int is drawn opaque
        // instead of fully transparent.
        this.imageView0.setTextColor(0xFF000000 | 1544789);
        this.imageView0.setVisibility(View.VISIBLE);
        Objects.requireNonNull(this.tabLayout.getTabAt(0)).setCustomView(this.tab0);
        this.textView1.setText(this.getString( 2131755252));
        this.textView1.setVisibility(View.VISIBLE);
        this.imageview1.setTypeface(this.custom_font);
        this.imageview1.setText("\ue9e6");
        this.imageview1.setTextColor(0xFF000000 | 2445393);
        this.imageview1.setVisibility(View.VISIBLE);
        Objects.requireNonNull(this.tabLayout.getTabAt(1)).setCustomView(this.tab1);
    }

    private void showImage(String user_img) {
        // The image is decoded at a size fitted to the device, blurred with FilterImage and set on
        // the cover view; on error the view keeps its current content.
        Ion.with(this).load(user_img).withBitmap().smartSize(true).asBitmap().setCallback(new FutureCallback<Bitmap>() {
            public void onCompleted(Exception e, Bitmap result) {
                if (e == null) {
                    Bitmap blurred = FilterImage.getBlurredBitmap(ViewAndLikeActivity.this, result, 25);
                    ViewAndLikeActivity.this.imgContent.setImageBitmap(blurred);
                }

            }
        });
    }

    /**
     * Binds one user list to a tab; animationView is true for the viewers list and chooses which
     * empty-state image and texts PrintNoList shows.
     */
    public class FollowPrint extends UsersPrint {
        boolean animationView;

        FollowPrint(Activity context, String tock_data, String ID, boolean animationView) {
            super(context, tock_data, ID, true, true, true);
            this.animationView = animationView;
        }

        /**
         * A refresh on either tab reloads both lists, because one request returns both.
         */
        public void Refresh() {
            ViewAndLikeActivity.this.LoadViewAndLike();
        }

        public void PrintNoList() {
            // Exceptions here are printed and swallowed, so a failure to fill the empty-state
            // views does not crash the screen.
            try {
                if (this.animationView) {
                    this.noListImage.setImageResource(2131231394);
                    this.noListTextTitle.setText(ViewAndLikeActivity.this.getString( 2131755611));
                    this.noListText.setText(ViewAndLikeActivity.this.getString( 2131755199));
                } else {
                    this.noListImage.setImageResource(2131231390);
                    this.noListTextTitle.setText(ViewAndLikeActivity.this.getString( 2131755069));
                    this.noListText.setText(ViewAndLikeActivity.this.getString( 2131755198));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Supplies exactly two pages; the pager calls getItem only when it first needs a page's
     * fragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            // Positions 0 and 1 become section numbers 1 and 2, which onCreateView maps to
            // UserView and UserLike.
            return PlaceholderFragment.newInstance(position + 1);
        }

        public int getCount() {
            return 2;
        }

        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                case 1:
                    // The titles are empty because each tab gets a custom view in onCreate.
                    return "";
                default:
                    return null;
            }
        }
    }

    public static class PlaceholderFragment extends Fragment {
        public PlaceholderFragment() {
        }

        public static ViewAndLikeActivity.PlaceholderFragment newInstance(int sectionNumber) {
            ViewAndLikeActivity.PlaceholderFragment fragment = new ViewAndLikeActivity.PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate( 2131493041, container, false);
            // The inflated view is passed to the matching FollowPrint's init; any other section
            // number leaves the view unbound.
            switch (this.getArguments().getInt("section_number")) {
                case 1:
                    ((ViewAndLikeActivity)this.getActivity()).UserView.init(rootView);
                    break;
                case 2:
                    ((ViewAndLikeActivity)this.getActivity()).UserLike.init(rootView);
            }

            return rootView;
        }
    }
}
