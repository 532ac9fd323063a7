/*
 * Runs a background service that keeps a Google Play services client connected, requests fused
 * location updates every few minutes and forwards each fix to shared singletons and to
 * BroadcastServiceBoot. onCreate builds the client and starts connecting. Updates then begin from
 * onConnected, or from onStartCommand when the client is already connected. The location callback
 * hands each fix to onLocationChanged and then to updateRequest. The companion flag
 * mRequestingLocationUpdates guards registration, and a null-location broadcast carrying
 * isInitInMain is sent on connection failure or when updates stop.
 */
package com.renriza.services

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.renriza.singletons.DataLocation
import com.renriza.singletons.DataUser

class ServiceBoot : Service(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Companion state is shared by every instance of the service in the process and is reachable
     * without a service reference.
     */
    companion object {
        private var isEnded = false
        /**
         * Nullable, but every read force-unwraps it with !!, and every shown assignment stores a
         * non-null value.
         */
        private var mRequestingLocationUpdates: Boolean? = false
        /**
         * Assigned in onCreate through buildGoogleApiClient; if the builder throws, the later
         * isConnected read in onStartCommand fails because the property was never initialized.
         */
        lateinit var mGoogleApiClient: GoogleApiClient
    }

    private var isInitInMain = false
    private lateinit var mLocationRequest: LocationRequest
    /**
     * Assigned only when a fix arrives, so updateRequest must not run before onLocationChanged has
     * set it.
     */
    private lateinit var mCurrentLocation: Location
    /**
     * The same callback object is passed to both requestLocationUpdates and removeLocationUpdates,
     * so the removal matches the registration.
     */
    private var mLocationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // One result can batch several locations; each is handled in order, so the last one
            // ends up in mCurrentLocation.
            for (location in locationResult.locations) {
                Log.i("MainActivity","Location: ${location.latitude} ${location.longitude}")
                onLocationChanged(location)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        buildGoogleApiClient()
    }

    /**
     * Returns START_REDELIVER_INTENT only when fine location permission is granted; otherwise it
     * returns the default from super.
     */
    override fun onStartCommand(mIntent: Intent?, flags: Int, startId: Int): Int {
        val extras = mIntent?.extras
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // notification channel for the foreground notification
            val id = "my_channel_01"
            val mChannel: NotificationChannel
            val name: CharSequence = "Channel human readable title"
            val description = ""
            val importance = NotificationManager.IMPORTANCE_MIN
            mChannel = NotificationChannel(id, name, importance)
            mChannel.description = description
            // Importance is lowered to NONE after construction, before the channel is registered
            // with the manager.
            mChannel.importance = NotificationManager.IMPORTANCE_NONE
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(mChannel)
            val notification = NotificationCompat.Builder(this, id)
                .setOngoing(false)
                .setVisibility(Notification.VISIBILITY_PRIVATE).build()
            // Promotion to the foreground happens before the permission check, so it occurs even
            // when the method then returns early.
            startForeground(1, notification)
            notification.visibility = 8
        }
        // A missing intent, missing extras or a missing key all yield false.
        isInitInMain = extras?.getBoolean("isInitInMain", false) ?: false
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return super.onStartCommand(mIntent, flags, startId)
        isEnded = false
        // Clearing the flag lets startLocationUpdates register again on each start command while
        // connected; when not connected, onConnected starts updates later.
        mRequestingLocationUpdates = false
        if(mGoogleApiClient.isConnected) {
            if (!mRequestingLocationUpdates!!)
                startLocationUpdates()
        }
        return Service.START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        super.onDestroy()
        // Updates are removed before the client disconnects; stopLocationUpdates also broadcasts a
        // null location.
        stopLocationUpdates()
        mGoogleApiClient.disconnect()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            try {
                stopSelf()
                stopForeground(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    override fun onConnected(connectionHint: Bundle?) {
        startLocationUpdates()
    }

    /**
     * Reconnecting leads to onConnected, which calls startLocationUpdates; that call does nothing
     * while the flag is still true.
     */
    override fun onConnectionSuspended(i: Int) {
        try {
            mGoogleApiClient.connect()
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onLocationChanged(location: Location) {
        mCurrentLocation = location
        updateRequest()
    }

    /**
     * Receivers get a null location, meaning no fix, together with the isInitInMain value from the
     * last start command.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        try {
            val mNoLocation : Location? = null
            val mIntent = Intent(this, BroadcastServiceBoot::class.java)
            mIntent.putExtra("location", mNoLocation)
            mIntent.putExtra("isInitInMain", isInitInMain)
            sendBroadcast(mIntent)
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }
    
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Synchronized on the service instance; it builds the client and then calls
     * createLocationRequest, which starts the connection.
     */
    @Synchronized
    private fun buildGoogleApiClient() {
        try {
            mGoogleApiClient = GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build()
        } catch(e: Exception) {
            e.printStackTrace()
        }
        createLocationRequest()
    }

    /**
     * Stores the fix in DataLocation and reloads DataUser, then broadcasts it without
     * isInitInMain. An exception in any step is printed, and the broadcast is skipped.
     */
    private fun updateRequest() {
        try {
            val dataLoc = DataLocation.instance
            dataLoc.updateLocation(mCurrentLocation)
            val userInst = DataUser.instance
            userInst.loadInfo()
            val mIntent = Intent(this, BroadcastServiceBoot::class.java)
            mIntent.putExtra("location", mCurrentLocation)
            sendBroadcast(mIntent)
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The request is built in the same call that begins connecting; startLocationUpdates passes it
     * to the provider.
     */
    private fun createLocationRequest() {
        try {
            mGoogleApiClient.connect()
            mLocationRequest = LocationRequest()
            // 180000 ms is a 3-minute target interval, and the 90000 ms fastest interval accepts
            // fixes as often as every 90 seconds.
            mLocationRequest.interval = 180000
            mLocationRequest.fastestInterval = 90000
            mLocationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * The flag is set before the permission check, so an early return still leaves it true and
     * later calls skip registration.
     */
    private fun startLocationUpdates() {
        if(!mRequestingLocationUpdates!!) {
            mRequestingLocationUpdates = true
            if(!mGoogleApiClient.isConnected) {
                try {
                    mGoogleApiClient = GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return
            }
            try {
                val locationProvider = LocationServices.getFusedLocationProviderClient(this)
                // Looper.myLooper() is the calling thread's looper, so callback results are
                // delivered on that thread.
                locationProvider.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper())
            } catch(e: Exception) {
                e.printStackTrace()
            }
            isEnded = true
        }
    }
    
    /**
     * Acts only while updates are marked as requested: it clears the flag, removes the shared
     * callback and broadcasts a null location with isInitInMain.
     */
    private fun stopLocationUpdates() {
        try {
            if(mRequestingLocationUpdates!!) {
                mRequestingLocationUpdates = false
                val locationProvider = LocationServices.getFusedLocationProviderClient(this)
                locationProvider.removeLocationUpdates(mLocationCallback)
                val mNoLocation : Location? = null
                val mIntent = Intent(this, BroadcastServiceBoot::class.java)
                mIntent.putExtra("location", mNoLocation)
                mIntent.putExtra("isInitInMain", isInitInMain)
                sendBroadcast(mIntent)
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }
}
