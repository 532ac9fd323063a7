/*
 * Shows a two-tab pager of MediaFragment pages over a blurred backdrop made from the newest
 * gallery image. onCreateView wires the tabs, pager and back button, then getAllMedia queries
 * MediaStore and its result goes to blurActivity, which loads that image with Ion. When the load
 * completes, the bitmap is placed in a hidden image view that the BlurringView draws blurred.
 * rootView is the only link between the view setup and that later callback.
 */
package com.renriza.kotlin.fragment.chat.options

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.CursorLoader
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.fivehundredpx.android.blur.BlurringView
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.customviews.OpenSemiboldTabLayout
import com.renriza.kotlin.fragment.MediaFragment

class OptionMediaFragment : Fragment(), View.OnClickListener {

    var rootView: View? = null
        private set
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    /**
     * Only the back image registers this listener, so any click leaves through the activity's back
     * handling.
     */
    override fun onClick(view: View?) {
        activity?.onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.option_section_layout, container, false)
        // The pages are nested in this fragment, so they use its child manager.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        // The tabs take their labels from the adapter's getPageTitle.
        rootView?.findViewById<OpenSemiboldTabLayout>(R.id.tabs)?.setupWithViewPager(rootView?.findViewById<ViewPager>(R.id.view_pager))
        rootView?.findViewById<ViewPager>(R.id.view_pager)?.adapter = mSectionsPagerAdapter
        rootView?.findViewById<AppCompatImageView>(R.id.back)?.setOnClickListener(this)
        // An empty string from getAllMedia means no image was found, and blurActivity then does
        // nothing.
        blurActivity(getAllMedia())
        return rootView
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Page 0 gets newInstance(false) and page 1 gets newInstance(true). The else branch also
         * gives false, but getCount keeps positions to 0 and 1.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return MediaFragment.newInstance(false)
                1 -> return MediaFragment.newInstance(true)
                else -> return MediaFragment.newInstance(false)
            }
        }

        override fun getCount(): Int {
            // Show 2 total pages.
            return 2
        }

        /**
         * Titles line up with getItem, so page 0 (false) is "Videos" and page 1 (true) is "Fotos".
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return "Videos"
                1 -> return "Fotos"
            }
            return null
        }
    }


    private fun blurActivity(sharedImgUri:String) {
        if(sharedImgUri !=  "") {
            // noCache makes Ion fetch the image again on each call. If the load fails, e is
            // non-null and the backdrop stays unset.
            Ion.with(MyApplication.appContext).load(sharedImgUri).noCache().asBitmap().setCallback(object : FutureCallback<Bitmap> {
                override fun onCompleted(e: Exception?, result: Bitmap?) {
                    if (e == null) {
                        // rootView is read when the load completes, so if it is null by then,
                        // nothing is set.
                        rootView?.findViewById<AppCompatImageView>(R.id.blur)?.setImageBitmap(result)
                        // The BlurringView blurs the content of the blur image view, and
                        // invalidate redraws it with the new bitmap.
                        rootView?.findViewById<BlurringView>(R.id.blurring_view)?.setBlurredView(rootView?.findViewById<AppCompatImageView>(R.id.blur))
                        rootView?.findViewById<BlurringView>(R.id.blurring_view)?.invalidate()
                    }}
            })
        }
    }

    // Returns the path of the newest image on external storage, or "" if there is none.
    private fun getAllMedia(): String {
        val projection = arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.TITLE
        )
        val uri = MediaStore.Files.getContentUri("external")
        // This limits rows to images, and the DATE_ADDED DESC order passed below puts the newest
        // first.
        val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " =" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        var sharedImgUri = ""
        // Calling loadInBackground directly runs the query on the current thread. The !! throws if
        // no cursor comes back.
        val cursor = CursorLoader(MyApplication.appContext, uri, projection, selection, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC").loadInBackground()!!
        val count = cursor.count > 0
        if (count) {
            // The cursor starts before the first row, so one move lands on the newest image.
            cursor.moveToNext()
            sharedImgUri = Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA))).toString()
            cursor.close()
        }else{
            // With no images, the user sees a toast and the method returns "".
            Toast.makeText(MyApplication.appContext, "¡Ups! Tu galería está vacía.", Toast.LENGTH_LONG).show()
            cursor.close()
        }
        return sharedImgUri
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object

}
