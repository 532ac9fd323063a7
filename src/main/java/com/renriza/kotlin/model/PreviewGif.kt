/*
 * Wraps one nullable url that is readable but not settable from outside. Two instances are equal
 * when their urls match, including when both are null.
 */
package com.renriza.kotlin.model

class PreviewGif {
    var url: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PreviewGif) return false
        if (url != other.url) return false
        return true
    }

    override fun hashCode(): Int {
        return url?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "PreviewGif(url=$url)"
    }


}
