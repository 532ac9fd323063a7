/*
 * Hosts the post-image screen: a camera preview plus a two-page pager, where page 0 picks an
 * existing picture from the device and page 1 is the photo page. Tab buttons and swipes both move
 * the pager. The page listener sets the title, the matching selector view and the gallery
 * background for the page shown. The screen opens on page 1, and the camera preview runs between
 * onStart and onStop.
 */
package com.renriza.fragments.profiles;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurgle.camerakit.CameraView;
import com.renriza.R;
import com.renriza.customviews.SoinRomanTextView;

import java.util.ArrayList;
import java.util.List;

public class PostImageFragment extends Fragment implements View.OnClickListener {
    /**
     * Static, so it holds the camera view of the most recently created instance of this fragment.
     */
    public static CameraView mCameraView;
    ViewPager mViewPager;
    View view;
    SoinRomanTextView titleText;
    public View backgroundForGallery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_post_image, container, false);
        backgroundForGallery = view.findViewById(R.id.background_for_gallery);
        titleText = view.findViewById(R.id.post_fragment_title);
        mCameraView = view.findViewById(R.id.camera_view);
        mCameraView.setMethod(1);
        mCameraView.setVideoQuality(0);
        mCameraView.setFocus(1);
        mCameraView.setZoom(1);
        mViewPager = view.findViewById(R.id.post_fragment_container);
        setupViewPager(mViewPager);
        view.findViewById(R.id.post_profile_gallery_tab).setOnClickListener(this);
        view.findViewById(R.id.post_profile_photo_tab).setOnClickListener(this);
        view.findViewById(R.id.button_post_back).setOnClickListener(this);
        return view;
    }

    /**
     * The order of addFragment calls fixes the page indexes that the listener and tab buttons rely
     * on: ProfileGalleryPictures is page 0 and ProfilePhotoFragment is page 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getChildFragmentManager());
        adapter.addFragment(new ProfileGalleryPictures(), getString(R.string.select_from_gallery));
        adapter.addFragment(new ProfilePhotoFragment(), getString(R.string.photo));
        viewPager.setAdapter(adapter);
        // Page 0 gets the gallery title, the gallery selector and the background. Page 1 and any
        // other index get the photo title and selector, with the background hidden.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        titleText.setText(getString(R.string.profile_stockal_title_post));
                        view.findViewById(R.id.gallery_selector).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.photo_selector).setVisibility(View.GONE);
                        backgroundForGallery.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        titleText.setText(getString(R.string.profile_photo_post));
                        view.findViewById(R.id.gallery_selector).setVisibility(View.GONE);
                        view.findViewById(R.id.photo_selector).setVisibility(View.VISIBLE);
                        backgroundForGallery.setVisibility(View.GONE);
                        break;
                    default:
                        titleText.setText(getString(R.string.profile_photo_post));
                        view.findViewById(R.id.gallery_selector).setVisibility(View.GONE);
                        view.findViewById(R.id.photo_selector).setVisibility(View.VISIBLE);
                        backgroundForGallery.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Called after the listener is added, so the move to page 1 runs onPageSelected and the
        // header starts in the photo state.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View v) {
        // The tabs only set the page; the page listener then updates the header for it.
        switch (v.getId()) {
            case R.id.post_profile_gallery_tab:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.post_profile_photo_tab:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.button_post_back:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Pager adapter over two parallel lists that addFragment keeps in step, so index i gives both
     * the fragment and its title.
     */
    class Adapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentList = new ArrayList<>();
        private List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * The camera is stopped here and started in onStart, so it runs only while the fragment is
     * started.
     */
    @Override
    public void onStop() {
        super.onStop();
        mCameraView.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        mCameraView.start();
    }
}
