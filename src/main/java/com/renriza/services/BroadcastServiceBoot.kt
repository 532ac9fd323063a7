/*
 * Handles broadcasts that carry a "location" extra. Once at least three minutes have passed since
 * the last accepted broadcast, it POSTs the position if the user moved 10 m or more. It also
 * submits a pending checkpoint from "place_report" when both the old and new positions lie near
 * it. The last accepted time and position live in the DataManagerServiceBoot singleton, the first
 * broadcast only seeds them, and requests go out asynchronously through Ion.
 */
package com.renriza.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Parcelable
import android.util.Log
import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.model.DataManagerServiceBoot
import java.util.Calendar
import java.util.concurrent.TimeUnit

class BroadcastServiceBoot : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val extras = intent.extras

        if (extras != null) {
            try {
                // The new fix goes into the shared singleton before any check; a missing or
                // non-Location extra makes the cast throw, which ends processing.
                DataManagerServiceBoot.getInstance()!!.location = extras.getParcelable<Parcelable>("location") as Location
                val sharedPref = context.getSharedPreferences(MyApplication.DATA_USER, Context.MODE_PRIVATE)
                var uid: String?
                var tocken: String?
                try {
                    // getString throws ClassCastException when the id was stored as an int, so the
                    // catch rereads it with getInt; an absent id becomes "-1".
                    uid = sharedPref.getString(MyApplication.DATA_USER_ID, "-1")
                    tocken = sharedPref.getString(MyApplication.DATA_USER_TOKEN, "")
                } catch (e: Exception) {
                    uid = sharedPref.getInt(MyApplication.DATA_USER_ID, -1).toString()
                    tocken = sharedPref.getString(MyApplication.DATA_USER_TOKEN, "")
                }

                // A pending checkpoint is stored in "place_report". An empty lon means none is
                // pending.
                val checkPointUser2 = context.getSharedPreferences("place_report", Context.MODE_PRIVATE)

                var checkpoint: Location? = null
                val lon = checkPointUser2.getString("lon", "")
                if (lon != "") {
                    checkpoint = Location("local")
                    // A missing lat or lon falls back to "0", and a non-numeric value throws to
                    // the outer handler.
                    checkpoint.longitude = checkPointUser2.getString("lon", "0")!!.toDouble()
                    checkpoint.latitude = checkPointUser2.getString("lat", "0")!!.toDouble()
                }

                if (DataManagerServiceBoot.getInstance()!!.oldtime != null) {
                    val calendar = Calendar.getInstance().time
                    // Whole minutes since the last accepted tick, despite the name: at 2 min 59 s
                    // this is 2 and nothing changes, and at 3 min it is 3.
                    val seconds = TimeUnit.MILLISECONDS.toMinutes(calendar.time - DataManagerServiceBoot.getInstance()!!.oldtime!!.time)
                    if (seconds >= 3) {

                        // Needs a non-empty token and a move of at least 10 m from the position
                        // stored at the last accepted tick, not at the last broadcast.
                        if (tocken != "") {
                            if (DataManagerServiceBoot.getInstance()!!.location != null) {
                                if (DataManagerServiceBoot.getInstance()!!.location!!.distanceTo(DataManagerServiceBoot.getInstance()!!.oldlocation) >= 10) {
                                    Ion.with(context).load("https://api-service.example/ws/index.php/service/ws/ws_id/141")
                                            .setBodyParameter("uid", "" + uid!!)
                                            .setBodyParameter("token", tocken).setBodyParameter("vrs", "2")
                                            .setBodyParameter("latitude", "" + DataManagerServiceBoot.getInstance()!!.location!!.latitude)
                                            .setBodyParameter("longitude", "" + DataManagerServiceBoot.getInstance()!!.location!!.longitude)
                                            .setBodyParameter("device_type", "2").setBodyParameter("type", "1").asJsonObject().setCallback(object : FutureCallback<JsonObject> {
                                                // Only logs, reading the coordinates from the
                                                // singleton at completion, when a later broadcast
                                                // may have replaced them.
                                                override fun onCompleted(e: Exception?, result: JsonObject?) {
                                                    Log.d("TOCKT: SENDED LAT", "" + DataManagerServiceBoot.getInstance()!!.location!!.latitude)

                                                    Log.d("TOCKT: SENDED LON", "" + DataManagerServiceBoot.getInstance()!!.location!!.longitude)
                                                }
                                            })

                                }
                            }

                        }
                        // The checkpoint counts only if both the current and the previous accepted
                        // positions are within 30 m, and it is sent even with an empty token.
                        if (checkpoint != null) {
                            val distancia = DataManagerServiceBoot.getInstance()!!.location!!.distanceTo(checkpoint!!)
                            if (distancia < 30 && DataManagerServiceBoot.getInstance()!!.oldlocation!!.distanceTo(checkpoint!!) < 30) {

                                Ion.with(context).load("https://api-service.example/ws/index.php/service/ws/ws_id/182")
                                        .setBodyParameter("uid", "" + uid!!)
                                        .setBodyParameter("token", tocken).setBodyParameter("lat", "" + checkpoint!!.latitude)
                                        .setBodyParameter("lon", "" + checkpoint!!.longitude)
                                        .setBodyParameter("gpid", checkPointUser2.getString("gpid", "0")).setBodyParameter("gpnm", checkPointUser2.getString("gpnm", "null"))
                                        .asJsonObject().setCallback(object : FutureCallback<JsonObject> {
                                            override fun onCompleted(e: Exception?, result: JsonObject?) {
                                            }
                                        })
                                // The checkpoint is cleared as soon as the request is queued,
                                // without waiting for the reply, so a failed send is not retried;
                                // the empty lon makes later broadcasts skip it.
                                val editor = checkPointUser2.edit()
                                editor.putString("lat", "")
                                editor.putString("lon", "")
                                editor.putString("gpid", "")
                                editor.putString("gpnm", "")
                                editor.apply()

                            }
                        }
                        // Only accepted ticks move the baseline, so broadcasts inside the window
                        // all compare against the same older time and position.
                        DataManagerServiceBoot.getInstance()!!.oldtime = Calendar.getInstance().time
                        DataManagerServiceBoot.getInstance()!!.oldlocation = DataManagerServiceBoot.getInstance()!!.location

                    }

                } else {
                    // With no baseline time yet, this only records one and sends nothing.
                    DataManagerServiceBoot.getInstance()!!.oldtime = Calendar.getInstance().time
                    DataManagerServiceBoot.getInstance()!!.oldlocation = DataManagerServiceBoot.getInstance()!!.location
                }

            } catch (e: Exception) {
                // Any failure above, such as bad stored numbers or a null position, is printed and
                // the broadcast dropped.
                e.printStackTrace()
            }


        }


    }


}
