// Part of the Facebook SDK stand-in (com.facebook): the local account the stand-in sign-in answers
// with, found on the device. It is the account stored with set() (in this app's shared preferences
// "facebook_local_account"), else the first account in Android's AccountManager, whose name gives the
// user's name (the part before '@' of an e-mail address, with '.' and '_' as spaces) and, with its
// type, a stable numeric id. With neither, there is no account and sign-in is cancelled.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class LocalAccount {
    private static final String PREFS = "facebook_local_account";

    public final String id;
    public final String name;
    /** The e-mail address, or null if the device doesn't know it. */
    public final String email;

    private LocalAccount(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    /** Stores the account sign-in is to answer with; email may be null. */
    public static void set(Context context, String id, String name, String email) {
        if (id == null || id.isEmpty() || name == null || name.isEmpty()) {
            throw new IllegalArgumentException("an account needs an id and a name");
        }
        prefs(context).edit().putString("id", id).putString("name", name).putString("email", email).apply();
    }

    /** Forgets the stored account (device accounts still count). */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    /** The account on this device, or null if there is none. */
    public static LocalAccount find(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("id", null), name = prefs.getString("name", null);
        if (id != null && name != null) return new LocalAccount(id, name, prefs.getString("email", null));
        Account[] accounts;
        try {
            accounts = AccountManager.get(context).getAccounts();
        } catch (SecurityException e) {
            return null;
        }
        for (Account account : accounts) {
            if (account.name == null || account.name.trim().isEmpty()) continue;
            String accountName = account.name.trim();
            int at = accountName.indexOf('@');
            String shown = (at > 0 ? accountName.substring(0, at) : accountName).replace('.', ' ').replace('_', ' ').trim();
            UUID uuid = UUID.nameUUIDFromBytes((account.type + "/" + accountName).getBytes(StandardCharsets.UTF_8));
            return new LocalAccount(Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE),
                    shown.isEmpty() ? accountName : shown, at > 0 ? accountName : null);
        }
        return null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
