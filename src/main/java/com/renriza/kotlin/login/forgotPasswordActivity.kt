/*
 * Sends the text from the email field to a remote service when the button is tapped. It closes the
 * activity once the request completes without an exception, or shows a connection message if the
 * request fails.
 */
package com.renriza.kotlin.login

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.gson.JsonObject
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.renriza.MyApplication
import com.renriza.R
import com.renriza.customviews.SoinRomanEditText
import com.renriza.customviews.SoinRomanTextView
import com.renriza.singletons.DataUser
import com.renriza.utils.Alert

class forgotPasswordActivity : AppCompatActivity(), View.OnClickListener {
    override fun onClick(v: View?) {
        sendEmail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492914)
        findViewById<SoinRomanTextView>(R.id.registration_button).setOnClickListener(this)
    }

    fun sendEmail(){

        val paramsText = findViewById<SoinRomanEditText>(R.id.registration_email).text.toString()
        Alert.snackBar(paramsText, findViewById<SoinRomanTextView>(R.id.registration_button))
        // With empty input, no request is made.
        if (paramsText.length != 0){
            // The body merges the shared parameters from DataUser with a fixed vrs of 2 and the
            // field text as user_username; the call runs asynchronously.
            Ion.with(MyApplication.appContext)
                    .load("https://backend.example/ws/index.php/service/ws/ws_id/84")
                    .setBodyParameters(DataUser.instance.paramsServices)
                    .setBodyParameter("vrs", "2")
                    .setBodyParameter("user_username", paramsText)
                    .asJsonObject()
                    .setCallback(object : FutureCallback<JsonObject> {
                        override fun onCompleted(e: Exception?, result: JsonObject?) {
                            // The JSON result is never read, so any response that arrives without
                            // an exception closes the screen, and every exception shows the same
                            // message.
                            if (e == null){
                                finish()
                            }else{
                                val exception = getString(R.string.check_internet_connection)
                                Alert.snackBar(exception,findViewById<SoinRomanTextView>(R.id.registration_button))
                            }
                        }
                    })
        }
    }
}
