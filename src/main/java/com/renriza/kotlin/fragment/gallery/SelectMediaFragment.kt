/*
 * Hosts a three-page media picker: two MediaFragment grids (created with false and true) and a
 * camera page, with a two-tab strip kept in step with the pager and a blurred backdrop. Tab
 * selections move the pager in onTabSelected, and each page change in onPageSelected relabels the
 * title and tabs, swaps which back arrow is visible and re-anchors the pager below a different
 * view. onCreateView must run first: it inflates rootView, which every other method reaches
 * through findViewById. It registers the listeners only after the first page and tab are set. The
 * backdrop is the newest image in the device MediaStore, loaded through Ion and handed to a
 * BlurringView.
 */
package com.renriza.kotlin.fragment.gallery

import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.CursorLoader
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout

import com.fivehundredpx.android.blur.BlurringView
import com.renriza.R
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.customviews.OpenSemiboldTabLayout
import com.renriza.customviews.SoinRomanTextView
import com.renriza.kotlin.fragment.MediaFragment
import com.renriza.kotlin.fragment.chat.options.OptionCameraChatFragment

/**
 * Acts as its own tab, page and click listener, so all three event streams land in the methods
 * below and share rootView.
 */
class SelectMediaFragment : Fragment(), TabLayout.OnTabSelectedListener,
        ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Set only in onCreateView; every handler reads it through safe calls.
     */
    var rootView: View? = null
        private set

    /**
     * Filled in onCreateView with the display size in pixels, read from the WindowManager.
     */
    private var size: Point? = null

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Tab 0 steps the pager back one page, and tab 1 steps from page 0 to page 1. For example,
        // with the camera page (2) showing, tab 0 moves the pager to page 1.
        when (tab?.position) {
            0 -> {
                if (rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem == 1) {
                    rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem = 0
                }
                // This check runs after the one above. A pager just moved from 1 to 0 no longer
                // reads 2, so at most one step happens per selection.
                if (rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem == 2) {
                    rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem = 1
                    // Re-select the second tab once the pager has moved away from the camera page
                    Handler().postDelayed({
                        activity?.runOnUiThread {
                            rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(1)?.select()
                        }
                    }, 100)
                }
            }
            // Tab 1 acts only from page 0; on pages 1 and 2 it leaves the pager where it is.
            1 -> if (rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem == 0) {
                rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem = 1
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Each branch sets the whole header state for its page, so the result doesn't depend on which
     * page came before.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            1 -> {
                (rootView?.findViewById<ViewPager?>(R.id.view_pager)?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.height)
                rootView?.findViewById<SoinRomanTextView?>(R.id.title)?.text = getString(R.string.photo_video)
                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(0)?.text = getString(R.string.photo)
                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(1)?.text = getString(R.string.video)

                // Selecting tab 1 here reaches onTabSelected, which on page 1 finds nothing to
                // move, so the page doesn't change again.
                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(1)?.select()
                rootView?.findViewById<AppCompatImageView?>(R.id.back)?.visibility = View.INVISIBLE
                rootView?.findViewById<AppCompatImageView?>(R.id.back_camera)?.visibility = View.VISIBLE
            }
            2 -> {
                (rootView?.findViewById<ViewPager?>(R.id.view_pager)?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.top)
                rootView?.findViewById<SoinRomanTextView?>(R.id.title)?.text = getString(R.string.select_photos)
                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(0)?.text = getString(R.string.photo_video)
                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(1)?.text = getString(R.string.select_photo)
                // On the camera page tab 1 carries the select_photo label, and selecting it also
                // leaves the pager alone because tab 1 only acts from page 0.
                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(1)?.select()

                rootView?.findViewById<AppCompatImageView?>(R.id.back)?.visibility = View.VISIBLE
                rootView?.findViewById<AppCompatImageView?>(R.id.back_camera)?.visibility = View.INVISIBLE
            }
            else -> {
                (rootView?.findViewById<ViewPager?>(R.id.view_pager)?.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, R.id.height)
                // Page 0 gets the same header as page 1 but selects tab 0. The tab 0 branch of
                // onTabSelected does nothing when the pager already reads 0.
                rootView?.findViewById<SoinRomanTextView?>(R.id.title)?.text = getString(R.string.photo_video)
                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(0)?.text = getString(R.string.photo)
                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(1)?.text = getString(R.string.video)

                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(0)?.select()
                rootView?.findViewById<AppCompatImageView?>(R.id.back)?.visibility = View.INVISIBLE
                rootView?.findViewById<AppCompatImageView?>(R.id.back_camera)?.visibility = View.VISIBLE
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.select_media_fragment, container, false) 
        size = Point()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(size)
        // Pages are added through this fragment's child fragment manager.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        // Only two tabs exist for three pages, so the tab strip isn't bound to the pager; the
        // listeners map between them by hand.
        rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.addTab(rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.newTab()?.setText(getString(R.string.photo_video)) as TabLayout.Tab)
        rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.addTab(rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.newTab()?.setText(getString(R.string.video)) as TabLayout.Tab)
        rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.overScrollMode
        rootView?.findViewById<ViewPager?>(R.id.view_pager)?.adapter = mSectionsPagerAdapter
        // ViewPager clamps an index past the end to the last page, so 3 opens on the camera page
        // (index 2).
        rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem = 3
        rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(1)?.select()

        // Listeners are attached only after the first item and tab are set, so onPageSelected
        // doesn't run for the opening page. The header keeps its inflated state and the labels set
        // above.
        rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.addOnTabSelectedListener(this)
        rootView?.findViewById<ViewPager?>(R.id.view_pager)?.addOnPageChangeListener(this)

        rootView?.findViewById<AppCompatImageView?>(R.id.back)?.setOnClickListener(this)
        rootView?.findViewById<AppCompatImageView?>(R.id.back_camera)?.setOnClickListener(this)
        // getAllMedia queries the MediaStore on this thread before the view is returned.
        blurActivity(getAllMedia())
        return rootView
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The back id comes from com.flurgle.camerakit.R. This arrow only calls back
            // navigation while the camera page (2) is showing.
            com.flurgle.camerakit.R.id.back -> {
                if (rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem == 2) {
                    activity?.onBackPressed()
                }
            }
            // back_camera returns to the camera page, since 3 clamps to index 2. Nothing happens
            // if that page is already showing.
            R.id.back_camera -> {
                if (rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem == 2) {
                    return
                }
                rootView?.findViewById<ViewPager?>(R.id.view_pager)?.currentItem = 3
                rootView?.findViewById<OpenSemiboldTabLayout?>(R.id.tabs)?.getTabAt(1)?.select()
            }
        }
    }

    /**
     * noCache makes Ion skip its cache for this load. On success the bitmap goes into R.id.blur,
     * that view becomes the BlurringView's source, and invalidate makes it redraw the blur. On
     * error the callback does nothing, so the backdrop stays as it was.
     */
    private fun blurActivity(path: String) {
        Ion.with(MyApplication.appContext).load(path).noCache().asBitmap().setCallback({ e, result ->
            if (e == null) {
                rootView?.findViewById<AppCompatImageView?>(R.id.blur)?.setImageBitmap(result)
                rootView?.findViewById<BlurringView?>(R.id.blurring_view)?.setBlurredView(rootView?.findViewById<AppCompatImageView?>(R.id.blur))
                rootView?.findViewById<BlurringView?>(R.id.blurring_view)?.invalidate()
            }
        });
    }

    /**
     * Returns the DATA path of the most recently added image, or an empty string when the query
     * returns no row. The selection keeps only MEDIA_TYPE_IMAGE rows and the sort puts the newest
     * DATE_ADDED first, so the first moveToNext lands on that image. loadInBackground runs the
     * query synchronously on the caller's thread.
     */
    private fun getAllMedia(): String {
        val projection = arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE)
        val queryUri = MediaStore.Files.getContentUri("external")
        val cursorLoader = CursorLoader(MyApplication.appContext, queryUri, projection,
                " media_type =" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")
        val cursor = cursorLoader.loadInBackground()
        val absolutePathOfImage = if (cursor?.moveToNext() == true)
            Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))).toString() else ""
        cursor?.close()
        return absolutePathOfImage
    }
 
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Created in onCreateView over the child fragment manager and set as the pager's adapter.
     */
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Pages 0 and 1 differ only in the flag passed to MediaFragment.newInstance. Any other
         * index, which in practice is 2 because the count is 3, is the camera page.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> MediaFragment.newInstance(false)
                1 -> MediaFragment.newInstance(true)
                else -> OptionCameraChatFragment.newInstance(2)
            }
        }

        override fun getCount(): Int {
            // Show 3 total pages.
            return 3
        }

        /**
         * Indexes outside 0..2 get a null title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return getString(R.string.photos)
                1 -> return getString(R.string.videos)
                2 -> return getString(R.string.select_photo)
            }
            return null
        }
    }

    companion object {

    }
}
