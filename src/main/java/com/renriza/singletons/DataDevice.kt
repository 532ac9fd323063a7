/*
 * Exposes device-level values through one shared instance, reading each value again on every
 * access rather than caching it.
 */
package com.renriza.singletons

import android.content.Context
import android.provider.Settings

import com.renriza.MyApplication

class DataDevice private constructor() {
    /**
     * Returns an empty string when nothing has been stored under "push_token".
     */
    val pushToken: String? get() = MyApplication.appContext.getSharedPreferences(MyApplication.DATA_DEVICE, Context.MODE_PRIVATE).getString("push_token", "")

    val uniqueID: String
        get() {
        return Settings.Secure.getString(MyApplication.appContext.contentResolver, Settings.Secure.ANDROID_ID)
    }

    init {
        MyApplication.appContext.contentResolver
    }

    companion object {
        val instance: DataDevice = DataDevice()
    }
}
