/*
 * Wraps an Images value and compares by that value; images can only be assigned inside this class.
 */
package com.renriza.kotlin.model

class Giphy {
    var images: Images? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Giphy &&
                this.images == other.images
    }

    override fun hashCode(): Int {
        // A null images hashes to 0.
        return images.hashCode()
    }

    override fun toString(): String {
        return "Giphy(images=$images)"
    }

}
