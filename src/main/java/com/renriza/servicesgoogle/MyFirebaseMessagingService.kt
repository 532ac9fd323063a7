/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed registration token is saved to private
 * shared preferences, and each data payload goes to sendNotification. That method first checks the
 * chat screens held in ChatDataInstance. If the open conversation belongs to the message creator,
 * it appends the message to that conversation; otherwise, if a chat activity is showing, it
 * reloads the current page. Either of these returns early while Foreground.isForeground is true.
 * In every other case it chooses a style, adds routing extras to an intent for InitActivity, and
 * posts a notification on channel "tockall_01" with vibration and the default sound.
 */
package com.renriza.servicesgoogle

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v4.app.NotificationCompat
import android.util.Base64
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.activitys.InitActivity
import com.renriza.kotlin.singletons.ChatDataInstance
import com.renriza.kotlin.singletons.Foreground
import com.renriza.model.DataManager
import com.renriza.decoder.Base64ParseToUrl

import java.util.Arrays

/**
 * Both overrides are entry points called by the Firebase Messaging library, and all chat and
 * foreground state it reads lives in shared singletons.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Log.d(TAG, "From: " + remoteMessage!!.from!!)
        // Only data payloads are handled, so a message whose data map is empty is logged and then
        // dropped.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            sendNotification(remoteMessage.data)
        }
    }
    /**
     * Called when the FCM registration token is updated.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("NEW_TOKEN", token);
        // A new token overwrites the previous "push_token" value, and apply() writes it to disk
        // asynchronously.
        getSharedPreferences(MyApplication.DATA_DEVICE, Context.MODE_PRIVATE).edit().putString("push_token", token).apply()
    }

    /**
     * The order matters: in-app chat updates run before the early returns, so a foreground app
     * never reaches the system notification code for chat traffic that was handled on screen.
     */
    private fun sendNotification(data: Map<String, String>) {
        var bitmap:Bitmap? = null;

        // The else-if runs only when no conversation fragment is registered or the payload has no
        // creator id. An open conversation with a different creator therefore skips both refreshes
        // and goes straight to the notification.
        if(ChatDataInstance.chatConversationFragmentVisible !=null && data.containsKey("data_message_creator_id")){
            // A match means the message belongs to the conversation the user is looking at now.
            if (data["data_message_creator_id"] == ChatDataInstance.chatConversationFragmentVisible!!.adapter!!.User_id) {
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                vibrator.vibrate(50)
                // getValue throws if "body" is absent. Base64.DEFAULT wraps the encoded text in
                // lines.
                val byteArray = data.getValue("body").toByteArray()
                val contentString = Base64ParseToUrl.ParseBase64(Base64.encodeToString(byteArray, Base64.DEFAULT))

                // Each value is wrapped in a one-element list, and "data_message" records the
                // content type. A type other than "1" to "4" leaves the map empty, but addMessage
                // is still called with it.
                var mapConversation: HashMap<String, List<String>> = HashMap()

                when (data["data_message_content_type_id"]) {
                    "1" -> {
                        mapConversation["data_message"] = Arrays.asList<String>("1")
                        mapConversation["message_creator_id"] = Arrays.asList<String>(data["data_message_creator_id"])
                        mapConversation["message_content"] = Arrays.asList<String>(contentString)
                    }
                    "2" -> {
                        // Types "2" and "3" build the same map apart from the "data_message"
                        // value, and both require "data_message_content_url" in the payload.
                        val byteArray = data.getValue("data_message_content_url").toByteArray()
                        val documenturl = Base64ParseToUrl.ParseBase64(Base64.encodeToString(byteArray, Base64.DEFAULT))
                        mapConversation["data_message"] = Arrays.asList<String>("2")
                        mapConversation["message_creator_id"] = Arrays.asList<String>(data["data_message_creator_id"])
                        mapConversation["message_content"] = Arrays.asList<String>(contentString)
                        mapConversation["message_content_url"] = Arrays.asList<String>(documenturl)
                    }
                    "3" -> {
                        val byteArray = data.getValue("data_message_content_url").toByteArray()
                        val documenturl = Base64ParseToUrl.ParseBase64(Base64.encodeToString(byteArray, Base64.DEFAULT))
                        mapConversation["data_message"] = Arrays.asList<String>("3")
                        mapConversation["message_creator_id"] = Arrays.asList<String>(data["data_message_creator_id"])
                        mapConversation["message_content"] = Arrays.asList<String>(contentString)
                        mapConversation["message_content_url"] = Arrays.asList<String>(documenturl)
                    }
                    "4" -> {
                        mapConversation["data_message"] = Arrays.asList<String>("4")
                        mapConversation["message_creator_id"] = Arrays.asList<String>(data["data_message_creator_id"])
                        mapConversation["message_content"] = Arrays.asList<String>(contentString)
                        // Latitude and longitude are copied as raw strings without the encoding
                        // applied to the body.
                        mapConversation["message_latitude"] = Arrays.asList<String>(data["data_message_latitude"])
                        mapConversation["message_longitude"] = Arrays.asList<String>(data["data_message_longitude"])


                    }

                }
                // The message is appended to the adapter's own data list.
                ChatDataInstance.chatConversationFragmentVisible!!.adapter!!.addMessage(
                    mapConversation, ChatDataInstance.chatConversationFragmentVisible!!.adapter!!.data)
                // When the app is in the background, the message is both added to the conversation
                // and shown as a system notification.
                if (Foreground.isForeground!!) {
                    return;
                }
            }

        }else if (ChatDataInstance.chatActivityVisible !=null){
            val vibrator2 = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator2.vibrate(50)
            val position = ChatDataInstance.chatActivityVisible!!.mViewPager!!.currentItem

            // Page 0 is never reloaded, and only other pages get positionReload.
            if (position != 0){
                ChatDataInstance.chatActivityVisible!!.positionReload(position)
            }
            if (Foreground.isForeground!!) {
                return;
            }
        }

        var style: NotificationCompat.Style? = null
        when(data["data_type"]){
            "3" ->{

                // A picture is fetched only for a non-empty URL that names neither ".mp4" nor
                // ".gif". Every other case, including any download failure, falls back to
                // expandable body text.
                if(data["data_message_content_url"] != "" && !data.getValue("data_message_content_url").contains(".mp4") && !data.getValue("data_message_content_url").contains(".gif")){
                    try {
                        // get() blocks until the bitmap loads. bigLargeIcon(null) hides the large
                        // icon while the notification is expanded.
                        bitmap  = Ion.with(MyApplication.appContext).load(data["data_message_content_url"].toString()).withBitmap().asBitmap().get()
                        style = NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null);
                    } catch (e: Exception) {
                        e.printStackTrace()
                        style = NotificationCompat.BigTextStyle().bigText(data["body"]);
                    }
                }else{
                    style = NotificationCompat.BigTextStyle().bigText(data["body"]);
                }
            }else -> {
            style = NotificationCompat.BigTextStyle().bigText(data["body"]);
        }
        }


        val intent = Intent(this, InitActivity::class.java)
        intent.putExtra("data_type", data["data_type"])
        // Each type gets the extras InitActivity needs to route it, and types outside "1" to "4"
        // carry only data_type.
        when(data["data_type"]){
            "1" ->{
                intent.putExtra("data_tock_id", data["data_tock_id"])
            }
            "2" -> {
                intent.putExtra("data_creator_id", data["data_creator_id"])
            }
            "3" -> {
                intent.putExtra("data_message_creator_id", data["data_message_creator_id"])
                intent.putExtra("icon", data["icon"])
                intent.putExtra("title", data["title"])
                intent.putExtra("data_message_company_name", data["data_message_company_name"])
                intent.putExtra("data_message_company_image", data["data_message_company_image"])
            }
            "4" ->{
                intent.putExtra("data_tock_id", data["data_tock_id"])
            }
        }


        // CLEAR_TOP clears any activities above an existing InitActivity instead of stacking
        // another one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Every notification uses request code 0, and FLAG_ONE_SHOT lets the PendingIntent be used
        // only once. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the latest.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        // The id comes from the type: "2" gives "20" (20) and "3" gives "30" (30), while "1" gives
        // "100" and "4" gives "400". Each type has one fixed id, so a newer notification of the
        // same type replaces the older one.
        val idType = when(data["data_type"]){
            "2"-> {
                "${data["data_type"]}0"
            }"3"-> {
            "${data["data_type"]}0"
        }else ->{
            "${data["data_type"]}00"
        }
        }
        var notification_id = idType.toInt()
        // This shared counter goes up once for each notification that reaches this point.
        DataManager.getInstance().contpush +=1

        // Title and collapsed text are read directly from the payload, and autoCancel removes the
        // notification when it is tapped.
        val notificationBuilder = NotificationCompat.Builder(this, "tockall_01")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_notification_tockall)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentTitle(data["title"])
                .setContentText(data["body"])
                .setStyle(style)
                .setAutoCancel(true)
                .build()

        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, the buzz is a 150 ms one-shot at amplitude 10 on the 1–255
            // scale. Older devices use a 200 ms vibration at default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(150, 10))
        } else {
            //deprecated in API 26
            vibrator.vibrate(200)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The channel is created again on every call. Once a channel exists, the system keeps the
        // user's settings for it, such as importance, so the settings below take effect only the
        // first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val CHANNEL_ID = "tockall_01"
            val notificationChannel = NotificationChannel(CHANNEL_ID, "tockAll", NotificationManager.IMPORTANCE_HIGH)

            // Configure the notification channel.
            notificationChannel.description = "Notification description"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.enableVibration(true)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The notification is posted after the channel is created, because on API 26 and later a
        // notification on a missing channel is not shown.
        notificationManager.notify(notification_id /* ID of notification */, notificationBuilder)
        try {
            // The default notification sound is also played directly. Any failure here is printed
            // and does not affect the notification, which has already been posted.
            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(applicationContext, notificationSound)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    companion object {

        /**
         * This is the log tag used by onMessageReceived.
         */
        private var TAG = "MyFirebaseMsgService"
    }
}
