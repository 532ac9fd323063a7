package com.renriza.model;

import com.renriza.singletons.DataUser;

/**
 * Older session holder kept for the screens that still use it. The user id, token and stored
 * session belong to DataUser, and this class hands those calls on to it. It keeps the current
 * zone (filled by JSONManager.zone), a fallback position, the push counter and the chat pause flag.
 */
public class DataManager {
    private static DataManager instance;

    private final Zona zona = new Zona();

    /**
     * Fallback route origin, as text. Empty while no screen has stored a position, which leaves the
     * origin for the map app to choose.
     */
    public String lat = "";
    public String lon = "";

    /**
     * Number of push notifications shown since the app started.
     */
    public int contpush;

    public boolean ispausechat;

    private DataManager() {
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public String getUserId() {
        return DataUser.Companion.getInstance().getUserId();
    }

    public String getToken() {
        return DataUser.Companion.getInstance().getToken();
    }

    /**
     * Clears the stored session (DataUser's), so the user is signed out.
     */
    public void deleteStorage() {
        DataUser.Companion.getInstance().deleteStorage();
    }

    public Zona getZona() {
        return zona;
    }
}
