/*
 * Exposes a no-connection message read from app resources when the class first loads, so the app
 * context must exist by then, and logs the user out of Facebook.
 */
package com.renriza.controller;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.renriza.MyApplication;

public class ServiceManager {
    public final static String NO_CONECTION = MyApplication.Companion.getAppContext().getString(2131755606) ;
    public static Context appContext;

    public static void callFacebookLogout(Context context){
        FacebookSdk.sdkInitialize(context);
        LoginManager.getInstance().logOut();
    }

}
