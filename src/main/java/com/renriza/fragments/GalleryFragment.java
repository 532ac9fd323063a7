/*
 * Shows the device's photos and videos on two tabs. onCreateView inflates the layout and fills a
 * pager adapter with a photo page and a video page, each titled from a string resource. It then
 * binds the tab strip to the pager, so the tabs take their labels from getPageTitle and stay in
 * step with swipes. The back button hands off to the activity's own back handling.
 */
package com.renriza.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renriza.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery page of the post composer (PostTockActivity2, item 0): the device's photos and videos
 * on two tabs, GalleryPhotoFragment and GalleryVideoFragment. Picking an item there opens
 * PostTockActivity.
 */
public class GalleryFragment extends Fragment implements View.OnClickListener {

    ViewPager mViewPager;
    TabLayout tabLayout;

    public GalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        view.findViewById(R.id.button_back).setOnClickListener(this);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // The child fragment manager ties the two pages to this fragment's lifecycle rather than
        // the activity's, so they go away with the gallery.
        Adapter adapter = new Adapter(getChildFragmentManager());
        // Pages are added before setAdapter, because the pager reads getCount when the adapter is
        // attached. The order of these calls is the tab order: photos at 0, videos at 1.
        adapter.addFragment(new GalleryPhotoFragment(), getString(R.string.photos));
        adapter.addFragment(new GalleryVideoFragment(), getString(R.string.videos));
        mViewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(mViewPager);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            // PostTockActivity2 takes back from the gallery to the photo page.
            getActivity().onBackPressed();
        }
    }

    /**
     * Two parallel lists indexed by tab position. addFragment keeps them the same length, so a
     * position valid for getItem is also valid for getPageTitle.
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
}
