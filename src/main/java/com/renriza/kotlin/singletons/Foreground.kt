package com.renriza.kotlin.singletons

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Whether one of the app's activities is in front, for the push service; MyApplication registers
 * it for the activities' lifecycle.
 */
object Foreground : Application.ActivityLifecycleCallbacks {

    var isForeground: Boolean? = false

    private var resumed = 0

    override fun onActivityResumed(activity: Activity) {
        resumed++
        isForeground = true
    }

    override fun onActivityPaused(activity: Activity) {
        resumed--
        isForeground = resumed > 0
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
