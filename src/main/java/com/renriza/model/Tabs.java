/*
 * Maps a tab id string to its localized title, read from the application context's string
 * resources.
 */
package com.renriza.model;

import com.renriza.MyApplication;
import com.renriza.R;

public class Tabs {

    /**
     * Ids "1" through "8" each map to one resource, and any other id returns the empty string. A
     * null id throws NullPointerException from the string switch. Case order has no effect because
     * every case breaks.
     */
    public static String getTabTitle(String id){
        String title = "";
        switch (id){
            case "1":
                title = MyApplication.Companion.getAppContext().getString(R.string.stockall_home);
                break;
            case "2":
                title = MyApplication.Companion.getAppContext().getString(R.string.stockall_people);
                break;
            case "3":
                title = MyApplication.Companion.getAppContext().getString(R.string.company_following_search);
                break;
            case "5":
                title = MyApplication.Companion.getAppContext().getString(R.string.company_tocks);
                break;
            case "6":
                title = MyApplication.Companion.getAppContext().getString(R.string.people_my_people);
                break;
            case "7":
                title = MyApplication.Companion.getAppContext().getString(R.string.company_favorite_tocks);
                break;
            case "8":
                title = MyApplication.Companion.getAppContext().getString(R.string.tock_info);
                break;
            case "4":
                title = MyApplication.Companion.getAppContext().getString(R.string.company_ubications);
                break;
            default:
                break;
        }
        return title;
    }
}
