/*
 * Holds one message record as fifteen string fields and exposes decoded views of it.
 * messageContent and messageUrlContent swap two characters back, pass the text through
 * Base64ParseToUrl.DesParseBase64, then Base64-decode it to UTF-8 text. The date property turns
 * the creation time into display text. Equality, hashing and toString work on the raw stored
 * strings, so two messages match only when every encoded field matches.
 */
package com.renriza.kotlin.model

import android.util.Base64
import com.renriza.MyApplication
import com.renriza.decoder.Base64ParseToUrl
import com.renriza.utils.FormattedDate
import java.sql.Timestamp

/**
 * All fields are non-null strings, including numeric-looking ones such as message_created and the
 * coordinates, so parsing happens in the getters and bad text fails only when such a getter is
 * read.
 */
class Message(
        val message_id: String,
        val message_count_unread: String,
        private val message_concat_id: String,
        private val message_created: String,
        private val message_content: String,
        private val message_content_url: String,
        val message_content_type_id:String,
        val message_creator_id: String,
        private val message_user_id: String,
        private val message_unread: String,
        private val message_state:String,
        val message_tock_id: String,
        val message_latitude:String,
        val message_longitude:String,
        private val message_type_id:String
){

    // Content arrives URL-safe encoded: "," stands for "/" and "." for "+"
    val messageContent: String get() {
        // Computed on every read and never cached, so each access repeats the whole decode.
        var message_content_temp = message_content
        // Both replacements must run before the decode so the text is back in the standard Base64
        // alphabet, e.g. "ab,c.d" becomes "ab/c+d".
        message_content_temp = message_content_temp.replace(",", "/")
        message_content_temp = message_content_temp.replace(".", "+")
        val base64 = Base64ParseToUrl.DesParseBase64(message_content_temp)
        // Android's Base64.decode throws IllegalArgumentException when the text is not valid
        // Base64, so a malformed field surfaces as an exception from this getter.
        val messageContent = Base64.decode(base64, Base64.DEFAULT)
        // The decoded bytes are read as UTF-8 whatever charset the sender used.
        return String(messageContent, Charsets.UTF_8)
    }


    /**
     * Repeats the messageContent steps on message_content_url, so a change to the encoding has to
     * be made in both getters.
     */
    val messageUrlContent: String get() {
        var message_content_url_url = message_content_url
        message_content_url_url = message_content_url_url.replace(",", "/")
        message_content_url_url = message_content_url_url.replace(".", "+")
        val baseUrl = Base64ParseToUrl.DesParseBase64(message_content_url_url)
        val messageUrlContent = Base64.decode(baseUrl, Base64.DEFAULT)
        return String(messageUrlContent, Charsets.UTF_8)
    }

    // message_created holds seconds since the epoch
    val date: String get() {
        // toLong throws NumberFormatException on empty or non-numeric text, and the value is
        // scaled from seconds to milliseconds, e.g. "1500" gives 1500000.
        val timestamp = Timestamp(message_created.toLong() * 1000L)
        // Needs MyApplication.appContext to be available whenever this is read; timestamp.time
        // returns the same millisecond value that was passed in.
        return FormattedDate.getFormattedDate(MyApplication.appContext, timestamp.time)
    }



    /**
     * Compares the encoded strings as stored, not the decoded text, and checks all fifteen fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Message) return false
        if (message_id != other.message_id) return false
        if (message_count_unread != other.message_count_unread) return false
        if (message_concat_id != other.message_concat_id) return false
        if (message_created != other.message_created) return false
        if (message_content != other.message_content) return false
        if (message_content_url != other.message_content_url) return false
        if (message_content_type_id != other.message_content_type_id) return false
        if (message_creator_id != other.message_creator_id) return false
        if (message_user_id != other.message_user_id) return false
        if (message_unread != other.message_unread) return false
        if (message_state != other.message_state) return false
        if (message_tock_id != other.message_tock_id) return false
        if (message_latitude != other.message_latitude) return false
        if (message_longitude != other.message_longitude) return false
        if (message_type_id != other.message_type_id) return false

        return true
    }

    /**
     * Mixes the same fifteen fields as equals with multiplier 31, so equal messages always hash
     * alike; Int overflow simply wraps around.
     */
    override fun hashCode(): Int {
        var result = message_id.hashCode()
        result = 31 * result + message_count_unread.hashCode()
        result = 31 * result + message_concat_id.hashCode()
        result = 31 * result + message_created.hashCode()
        result = 31 * result + message_content.hashCode()
        result = 31 * result + message_content_url.hashCode()
        result = 31 * result + message_content_type_id.hashCode()
        result = 31 * result + message_creator_id.hashCode()
        result = 31 * result + message_user_id.hashCode()
        result = 31 * result + message_unread.hashCode()
        result = 31 * result + message_state.hashCode()
        result = 31 * result + message_tock_id.hashCode()
        result = 31 * result + message_latitude.hashCode()
        result = 31 * result + message_longitude.hashCode()
        result = 31 * result + message_type_id.hashCode()
        return result
    }

    /**
     * Prints the content fields still encoded, not the decoded text.
     */
    override fun toString(): String {
        return "Message(message_id=$message_id, message_count_unread=$message_count_unread, message_concat_id=$message_concat_id, message_created=$message_created, message_content=$message_content, message_content_url=$message_content_url, message_content_type_id=$message_content_type_id, message_creator_id=$message_creator_id, message_user_id=$message_user_id, message_unread=$message_unread, message_state=$message_state, message_tock_id=$message_tock_id, message_latitude=$message_latitude, message_longitude=$message_longitude, message_type_id=$message_type_id)"
    }


}
