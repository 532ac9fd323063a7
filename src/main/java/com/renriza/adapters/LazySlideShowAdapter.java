/*
 * Builds ViewPager pages for a list of Gallery items, one page per item. instantiateItem inflates
 * a page holding an image view, a video view and a loader overlay. URLs containing ".mp4" go
 * through the application's proxy into the VideoList, and all others load as bitmaps with Ion. The
 * loader hides when the video reports ready or the image loads without error. The page view itself
 * is the key object, which destroyItem removes and isViewFromObject matches by equality.
 */
package com.renriza.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.costumview.VideoList;
import com.renriza.model.Gallery;

import java.io.IOException;
import java.util.List;

public class LazySlideShowAdapter extends PagerAdapter {

    private List<Gallery> data;
    private LayoutInflater inflater;
    private Context context;


    public LazySlideShowAdapter(Context context, List<Gallery> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
    }

    /**
     * No pager state is saved or restored, so pages are rebuilt from data after recreation.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {

        View imageLayout = inflater.inflate(2131493056, view, false);
        final ImageView imageView = imageLayout.findViewById(R.id.image_to_slideshow);
        final RelativeLayout loaderContainer=imageLayout.findViewById(R.id.loader_container);
        final VideoList videoView=imageLayout.findViewById(R.id.video);


        // A null media URL leaves an empty page with the loader still showing.
        if(data.get(position).gallery_media_url!=null) {

            // ".mp4" anywhere in the URL, not only at the end, selects video playback.
            if (data.get(position).gallery_media_url.contains(".mp4")) {

                String media = MyApplication.Companion.getProxy().getProxyUrl(data.get(position).gallery_media_url);
                // If setDataSource throws IOException, the trace is printed and the loader stays
                // visible because the ready listener is never set.
                try
                {
                    videoView.mute = false;

                    videoView.setDataSource(media);
                    videoView.setOneEventVideolistListener(new VideoList.eventVideoList() {
                        @Override
                        public void OnVideoIsReady() {

                            loaderContainer.setVisibility(View.GONE);
                        }
                    });
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }




            } else {

                // The loader hides only when the load succeeds.
                // smartSize(false) turns off Ion's sizing of the bitmap to the view.
                Ion.with(context)
                        .load(data.get(position).gallery_media_url)
                        .withBitmap()
                        .smartSize(false)
                        .intoImageView(imageView)
                        .setCallback(new FutureCallback<ImageView>() {
                            @Override
                            public void onCompleted(Exception e, ImageView result) {
                                if (e == null) {
                                    loaderContainer.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }

        // Added at index 0 and returned, so this same view is the object later passed to
        // destroyItem and isViewFromObject.
        view.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }


}
