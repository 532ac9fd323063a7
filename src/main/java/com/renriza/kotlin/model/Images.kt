/*
 * Groups an original and a preview_gif rendition, with equality over both fields.
 */
package com.renriza.kotlin.model

class Images {

    var original: Original? = null
        private set
    var preview_gif: PreviewGif? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Images &&
                this.original == other.original &&
                this.preview_gif == other.preview_gif
    }

    override fun hashCode(): Int {
        // Null fields hash to 0, so with both null the result is 0, and with only preview_gif null
        // it is original's hash times 31.
        return original.hashCode() * 31 + preview_gif.hashCode()
    }

    override fun toString(): String {
        return "Images(original=$original, preview_gif=$preview_gif)"
    }
}
