/*
 * Holds three nullable link strings, mp4, url and webp. Only url is readable from outside, and
 * none can be set from outside. Equality compares all three, and hashing counts a null field as 0.
 */
package com.renriza.kotlin.model

class Original {
    private var mp4: String? = null
    var url: String? = null
        private set
    private var webp: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Original) return false
        if (mp4 != other.mp4) return false
        if (url != other.url) return false
        if (webp != other.webp) return false
        return true
    }

    override fun hashCode(): Int {
        var result = mp4?.hashCode() ?: 0
        result = 31 * result + (url?.hashCode() ?: 0)
        result = 31 * result + (webp?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Original(mp4=$mp4, url=$url, webp=$webp)"
    }


}
