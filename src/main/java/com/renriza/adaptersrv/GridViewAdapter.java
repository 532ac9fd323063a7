/*
 * Array adapter for a grid of media URIs. Each cell is a square thumbnail one third of the screen
 * width, loaded through Ion without its cache. A row's views are kept in a holder stored as the
 * row's tag. Every position reports its own view type, so a recycled convertView always comes from
 * the same position.
 */
package com.renriza.adaptersrv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.ion.Ion;
import com.renriza.R;

import java.util.ArrayList;
import java.util.List;

public class GridViewAdapter extends ArrayAdapter<Uri> {
    private Context mContext;
    private int layoutResourceId;
    private List<Uri> mGridData = new ArrayList<>();
    Point size;

    public GridViewAdapter(Context mContext, int layoutResourceId, List<Uri> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        Display display = activity.getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // mContext is cast to Activity here, so the adapter needs an Activity as its context.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) row.findViewById(R.id.thumbnail_image);
            // The thumbnail is square at a third of the screen width, for example 360 px on a 1080
            // px wide display.
            holder.imageView.getLayoutParams().width = size.x / 3;
            holder.imageView.getLayoutParams().height = size.x / 3;
            holder.videoControls = (RelativeLayout) row.findViewById(R.id.video_controls);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        Uri item = mGridData.get(position);
        // Any URI whose string lacks "mp4" hides the video controls. Because of per-position view
        // types, a reused row has already had the same decision applied.
        if (!mGridData.get(position).toString().contains("mp4")) {
            holder.videoControls.setVisibility(View.GONE);
        }

        // noCache makes Ion fetch the image again on every bind, and smartSize(true) lets Ion size
        // the decoded bitmap for the target view.
        Ion.with(mContext)
                .load(item.toString())
                .noCache()
                .withBitmap()
                .smartSize(true).intoImageView(holder.imageView);

        return row;
    }

    @Override
    public int getViewTypeCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView imageView;
        RelativeLayout videoControls;

    }
}
