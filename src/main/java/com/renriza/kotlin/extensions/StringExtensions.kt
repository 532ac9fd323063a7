/*
 * String helpers that parse a hex colour, Base64-encode text, test whether text is a signed
 * decimal number, and read the clock in epoch seconds.
 */
package com.renriza.kotlin.extensions

import android.graphics.Color
import android.util.Base64

import com.renriza.decoder.Base64ParseToUrl

import java.util.Calendar

/**
 * Prepends '#', so "FF0000" parses as red; Color.parseColor throws IllegalArgumentException on
 * unparseable input.
 */
val String.toColor: Int
    get() = Color.parseColor("#$this")

val String.toBase64: String
    get() {
        return Base64.encode(this.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8)
    }

val String.toBase64URL: String
    get() {
        return Base64ParseToUrl.ParseBase64(Base64.encodeToString(this.toByteArray(), Base64.DEFAULT))
    }

/**
 * Optional minus sign and optional fraction: "-12.5" matches, but "1." and "+3" do not.
 */
fun String.isDigit(): Boolean {
    val regex = Regex("-?\\d+(\\.\\d+)?")
    return matches(regex)
}

/**
 * The receiver string is ignored; only the current time is used.
 */
val String.actualTime: String
    get() {
        val timer = Calendar.getInstance().time
        return java.lang.Long.toString(timer.time / 1000)
    }
