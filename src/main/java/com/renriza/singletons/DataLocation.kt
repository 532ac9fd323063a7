/*
 * Holds mutable location and zone state in one shared instance that other code reads and writes
 * directly. Only updateLocation changes state through a method: it stores the latest fix and logs
 * its coordinates.
 */
package com.renriza.singletons

import android.location.Location

import com.renriza.MyApplication
import com.renriza.model.Company
import com.renriza.model.Thematic
import com.renriza.model.TockDuration
import com.renriza.model.ZoneTockAll
import com.renriza.utils.SimpleOrientationListener

class DataLocation {
    var mLastLocation: Location? = null
    var zone: Company? = null
    var fakezone: Company? = null
    val firstIdPlace: String = "0"

    var zoneTockall: ZoneTockAll? = null
    var durations: java.util.ArrayList<TockDuration>? = null
    var durationsZone: java.util.ArrayList<TockDuration>? = null
    var thematics: java.util.ArrayList<Thematic>? = null
    var thematicsZone: java.util.ArrayList<Thematic>? = null

    var lastfakezoneLoadInMain: Company? = null
    val mOrientationListener: SimpleOrientationListener = object : SimpleOrientationListener(MyApplication.appContext) {
        override fun onSimpleOrientationChanged(orientation: Int) {
        }
    }

    /**
     * Replaces the previous fix unconditionally, so callers reading mLastLocation see only the
     * most recent one.
     */
    fun updateLocation(location: Location) {
        android.util.Log.d("TOCKT: LATITUDe", "ytrewq")
        mLastLocation = location
        if (mLastLocation != null) {
            android.util.Log.d("TOCKT: LATITUDe", "" + mLastLocation!!.latitude)
            android.util.Log.d("TOCKT: LNG", "" + mLastLocation!!.longitude)
        }
    }
    companion object {
        @JvmField val instance: DataLocation = DataLocation()
        fun getInstance(): DataLocation = instance
    }
}
