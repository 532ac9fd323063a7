/*
 * Stores seconds as text, and durationSeconds parses it on each read, throwing if it is unset or
 * not numeric.
 */
package com.renriza.model.tock

class Duration {

    lateinit var duration_seconds: String

    val durationSeconds: Long
        get() = duration_seconds.toLong()
}
