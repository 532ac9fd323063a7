/*
 * Lists the device's images, newest first, in a three-column grid, and hands a tapped image to the
 * hosting MainProfileActivity for upload. getAllMedia queries the MediaStore files table for image
 * rows and turns each file path into a Uri. initView builds the grid adapter from that list and
 * sets the tap handler. The hosting activity must be a MainProfileActivity, since the tap handler
 * casts to it.
 */
package com.renriza.fragments.profiles;

import android.app.Activity;
import android.content.Context;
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

import com.renriza.MyApplication;
import com.renriza.R;
import com.renriza.activitys.MainProfileActivity;
import com.renriza.adaptersrv.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProfileGalleryPictures extends Fragment implements View.OnClickListener {


    private GridView galleryGridView;
    Activity sActivity;
    /**
     * Image Uris in the grid's order. The tap handler reads the entry at the same index as the
     * tapped cell.
     */
    List<Uri> images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_gallery_pictures, container, false);
        sActivity = getActivity();
        galleryGridView = view.findViewById(R.id.list_photo_gallery);
        initView();
        return view;
    }

    public void initView() {
        images = getAllMedia(MyApplication.Companion.getAppContext());
        // With no images, no adapter is set, so the grid stays empty and nothing can be tapped.
        if(images.size()>0) {
            GridViewAdapter adapter = new GridViewAdapter(sActivity, R.layout.activity_post_item, images, sActivity);
            galleryGridView.setAdapter(adapter);
            galleryGridView.setNumColumns(3);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                galleryGridView.setNestedScrollingEnabled(true);
            }
            // implement setOnItemClickListener event on GridView
            galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Sets the activity's galeryTaken flag and its outputUri to the tapped entry's
                // string, then starts the activity's upload flow.
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                    ((MainProfileActivity) getActivity()).galeryTaken = true;
                    ((MainProfileActivity) getActivity()).outputUri = images.get(pos).toString();
                    ((MainProfileActivity) getActivity()).goToUpload();
                }
            });
        }
    }

    /**
     * Runs the query on the calling thread through loadInBackground and collects the rows in
     * cursor order.
     */
    public static List<Uri> getAllMedia(Context context) {
        List<Uri> list = new ArrayList<>();
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE };
        Uri contentUriFiles = MediaStore.Files.getContentUri("external");

        // The selection keeps only rows whose media type is image, and the sort puts the most
        // recently added rows first.
        CursorLoader cursorLoader = new CursorLoader(
                MyApplication.Companion.getAppContext(),
                contentUriFiles,
                projection,
                MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        Cursor cursor = cursorLoader.loadInBackground();
        while (cursor.moveToNext()) {
            // The DATA column holds a file path, so Uri.parse yields a Uri with no scheme. For
            // example, "/sdcard/a.jpg" comes back unchanged from toString.
            list.add(Uri.parse(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))));
        }
        // The cursor is closed once all rows have been copied.
        cursor.close();
        return list;
    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.button_post_back){
            getActivity().onBackPressed();
        }
    }
}
