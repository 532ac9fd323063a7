/*
 * Holds per-item flags and counts as strings, and each must be assigned before it is read.
 */
package com.renriza.model.tock

class Other {

    lateinit var is_alert: String
    lateinit var is_awards: String
    lateinit var is_like: String
    lateinit var count_like: String
    lateinit var is_locked: String
    lateinit var is_read: String
    lateinit var count_read: String
    lateinit var is_followed: String

    /**
     * Throws NumberFormatException when count_like is not a decimal integer.
     */
    fun getCountLike(): Int {
        return Integer.parseInt(count_like)
    }
}
