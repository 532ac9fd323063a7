/*
 * Lists every video on external storage, newest first, in a three-column grid. Tapping a cell
 * opens PostTockActivity with the file path and a media type. The grid, host activity and path
 * list are static fields, so every instance shares one set. The static init therefore depends on
 * onCreateView having assigned them first. onDestroyView clears the shared references only when
 * they still belong to the instance being destroyed.
 */
package com.renriza.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renriza.MainActivity;
import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.PostTockActivity;
import com.renriza.adaptersrv.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryVideoFragment extends Fragment {


    /**
     * Static fields shared by all instances and written by the most recent onCreateView.
     */
    private static GridView galleryGridView;
    static Activity sActivity;
    static List<Uri> images;
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        View mRootView =  inflater.inflate(R.layout.fragment_video_gallery, container, false);
        sActivity = getActivity();
        galleryGridView = mRootView.findViewById(R.id.list_video_gallery);
        init();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared references only if they still belong to this instance. A newer
        // instance that has replaced them keeps its own.
        if (sActivity == getActivity()) {
            sActivity = null;
            galleryGridView = null;
        }
    }

    /**
     * Static, so it works on whichever activity and grid were stored last. Calling it before
     * onCreateView has set them throws when the grid is used.
     */
    public static void init() {
        images = getAllMedia(MyApplication.Companion.getAppContext());

        // With no videos, neither an adapter nor a click listener is set.
        if(images.size() > 0) {
            GridViewAdapter adapter = new GridViewAdapter(sActivity, R.layout.data_gallery, images,sActivity);
            galleryGridView.setAdapter(adapter);
            galleryGridView.setNumColumns(3);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Set the Scrolling state of GridView
                galleryGridView.setNestedScrollingEnabled(true);
            }

            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {


                    // Static flags on MainActivity and PostTockActivity are set before the post
                    // screen starts, so that screen can read them.
                    MainActivity.galeryTaken = true;
                    Intent nextScreen = new Intent(MyApplication.Companion.getAppContext(), PostTockActivity.class);
                    nextScreen.putExtra("url", images.get(position).toString());
                    // Defaults to "video" and is overridden by the first matching extension. For
                    // example, "/x/clip.webm" stays "video", while a path containing ".png"
                    // becomes "photo".
                    String type = "video";
                    String cad = images.get(position).toString();
                    if (cad.contains(".jpg") || cad.contains(".jpeg") || cad.contains(".png") || cad.contains(".bmp") || cad.contains(".webp"))
                        type = "photo";
                    else if(cad.contains(".gif"))
                        type = "gif";
                    else if(cad.contains(".mp4") || cad.contains(".3gp") || cad.contains(".webm") || cad.contains(".mkv"))
                        type = "video";
                    nextScreen.putExtra("type", type);
                    nextScreen.putExtra("tock_content", "");
                    PostTockActivity.parent = 1;
                    nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sActivity.startActivity(nextScreen);
                }
            });
        }
    }



    /**
     * Same query as the photo gallery, but selecting MEDIA_TYPE video. It returns each DATA path,
     * newest first, and does not use the context argument.
     */
    public static List<Uri> getAllMedia(Context context) {
        List<Uri> listOfAllImages = new ArrayList<>();
        String[] projection = new String[] {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE
        };


        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

        CursorLoader cursorLoader = new CursorLoader(
                MyApplication.Companion.getAppContext(),
                uri,
                projection,
                selection,
                null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");

        Cursor cursor = cursorLoader.loadInBackground();

        // The finally block closes the cursor even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                String absolutePathOfImage = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                listOfAllImages.add(Uri.parse(absolutePathOfImage));
            }
        } finally {
            cursor.close();
        }
        return listOfAllImages;
    }
}
