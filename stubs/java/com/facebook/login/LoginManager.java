// Stand-in for the Facebook SDK (com.facebook.login.LoginManager): sign-in is a service not present
// here. logInWithReadPermissions answers the registered callback, on the main looper, with a session
// for the local account found on the device (see com.facebook.LocalAccount), or with onCancel when
// the device has none. logOut() ends the session.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.LocalAccount;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private AccessToken current;

    LoginManager() {}

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager == null) throw new IllegalArgumentException("callbackManager must not be null");
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        LocalAccount account = LocalAccount.find(activity);
        Set<String> granted = new LinkedHashSet<>();
        if (permissions != null) granted.addAll(permissions);
        final AccessToken token = account == null ? null : new AccessToken(account, granted);
        final FacebookCallback<LoginResult> target = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null) current = token;
                if (target == null) return;
                if (token == null) {
                    target.onCancel();
                } else {
                    target.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        current = null;
    }

    /** Stand-in accessor: the session of the last sign-in, or null after logOut(). */
    public AccessToken getCurrentAccessToken() {
        return current;
    }
}
