package com.renriza.singletons

import android.provider.Settings

import com.renriza.MyApplication

class DataDevice private constructor() {
    /**
     * Read once when the singleton is built, so a token stored later is not seen.
     */
    val pushToken: String? = MyApplication.appContext.getSharedPreferences(MyApplication.DATA_DEVICE, 0).getString("push_token", "")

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
