/*
 * Hosts a search box above a three-tab ViewPager and sends the current query text to whichever
 * page is visible. Each change or submit of the query cancels the Ion requests grouped under this
 * fragment and then calls search. Selecting another tab sends the same text to the newly shown
 * page. SectionsPagerAdapter records the page instances the pager actually created in shownPages,
 * and search prefers those over the fields. About 200 ms after the view is built, a first search
 * runs and the keyboard is brought up.
 */
package com.renriza.kotlin.fragment.discover

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.SearchView
import android.widget.TextView

import com.koushikdutta.ion.Ion
import com.renriza.R
import com.renriza.customviews.OpenSemiboldTabLayout
import com.renriza.kotlin.fragment.discover.pages.PersonPageFragment
import com.renriza.kotlin.fragment.discover.pages.PopularPageFragment
import com.renriza.kotlin.fragment.discover.pages.SimplePlacePageFragment

class SearchingFragment : Fragment(), ViewPager.OnPageChangeListener, View.OnClickListener, SearchView.OnQueryTextListener {
    /**
     * Returning false keeps SearchView's default handling. Submit is treated the same as a text
     * change.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        searchText = newText
        Ion.getDefault(activity).cancelAll(this)
        search();
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        searchText = query
        Ion.getDefault(activity).cancelAll(this)
        search();
        return false
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        search();
    }

    /**
     * If rootView or the pager is missing, currentItem is null and nothing happens. On tab 1 with
     * shownPages[1] still null, the text goes to the personPage field instead.
     */
    fun search() {
        when (rootView?.findViewById<ViewPager>(R.id.view_pager)?.currentItem) {
            0 -> (shownPages[0] as? PopularPageFragment ?: popularPage).updateText(searchText);
            1 -> (shownPages[1] as? PersonPageFragment ?: personPage).updateText(searchText);
            2 -> (shownPages[2] as? SimplePlacePageFragment ?: simplePlacePage).updateText(searchText);
        }
    }

    /**
     * The view argument is ignored, so the back TextView can call this with null.
     */
    override fun onClick(view: View?) {
        rootView?.findViewById<SearchView>(R.id.search_view)?.clearFocus();
        activity?.onBackPressed();
    }

    var rootView: View? = null
        private set
    private var searchText: String? = null
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    // Page fragments the pager actually shows, which may be restored instances.
    private val shownPages = arrayOfNulls<Fragment>(3)
    /**
     * FragmentPagerAdapter calls getItem only when no fragment is already attached under its tag.
     * After a restore, these fresh instances may not be the ones on screen, which is why search
     * checks shownPages first.
     */
    val popularPage: PopularPageFragment = PopularPageFragment()
    val personPage: PersonPageFragment = PersonPageFragment()
    val simplePlacePage: SimplePlacePageFragment = SimplePlacePageFragment()

    companion object {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(2131493034, container, false)

        // The icon font comes from the assets and supplies the glyphs set as text on the back and
        // search icon views.
        val typeface = Typeface.createFromAsset(this.context?.assets, "icomoon.ttf")

        val back_view = rootView?.findViewById<TextView>(R.id.back);
        back_view?.typeface = typeface
        back_view?.text = "\uE9F2"

        val icon_view = rootView?.findViewById<TextView>(R.id.search_icon);
        icon_view?.typeface = typeface
        icon_view?.text = "\uE906"

        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        rootView?.findViewById<OpenSemiboldTabLayout>(R.id.tabs)?.setupWithViewPager(rootView?.findViewById<ViewPager>(R.id.view_pager));
        // This listener makes onPageSelected send the current text to the page that was switched
        // to.
        rootView?.findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(this)
        rootView?.findViewById<ViewPager>(R.id.view_pager)?.adapter = mSectionsPagerAdapter

        rootView?.findViewById<TextView>(R.id.back)?.setOnClickListener {
            onClick(null)
        }

        rootView?.findViewById<SearchView>(R.id.search_view)?.setOnQueryTextListener(this);

        // The Handler is created on the main thread, so this runs there after 200 ms. searchText
        // may still be null at that point. SHOW_FORCED opens the soft keyboard even without a user
        // touch.
        Handler().postDelayed({
            search()
            rootView?.findViewById<SearchView>(R.id.search_view)?.requestFocus()
            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }, 200);

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * The instance is taken from super, so a fragment restored by the FragmentManager is
         * recorded rather than the one getItem would build.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = super.instantiateItem(container, position)
            if (position in 0..2 && page is Fragment) {
                shownPages[position] = page
            }
            return page
        }

        /**
         * Any position other than 0 and 1 falls through to simplePlacePage, and getCount limits
         * positions to 0..2.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> {
                    popularPage
                }
                1 -> {
                    personPage
                }
                else -> {
                    simplePlacePage
                }
            }
        }

        /**
         * Titles come from string resources, and positions without a case return null.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> {
                    return getString(2131755637)
                }
                1 -> {
                    return getString(2131755625)
                }
                2 -> {
                    return getString(2131755634)
                }
                3 -> {
                    return getString(2131755518)
                }
            }
            return null
        }

        /**
         * This count of 3 matches the size of shownPages and the three cases in search.
         */
        override fun getCount(): Int {
            return 3
        }
    }
}
