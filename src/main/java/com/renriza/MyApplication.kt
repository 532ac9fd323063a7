package com.renriza

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.danikula.videocache.HttpProxyCacheServer
import com.renriza.kotlin.singletons.Foreground

/**
 * The application: keeps the context and the video cache for the whole app, follows which
 * activity is in front and makes the channel that push notifications are posted on.
 */
class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        proxy = HttpProxyCacheServer(this)
        registerActivityLifecycleCallbacks(Foreground)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
    }

    companion object {
        lateinit var appContext: Context
        lateinit var proxy: HttpProxyCacheServer

        // SharedPreferences of the session and of the device, and the keys of the session
        const val DATA_USER = "data_user"
        const val DATA_USER_ID = "user_id"
        const val DATA_USER_TOKEN = "user_token"
        const val DATA_DEVICE = "data_device"

        // the channel MyFirebaseMessagingService posts on
        const val CHANNEL_ID = "tockall_01"
    }
}
