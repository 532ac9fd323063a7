/*
 * Pairs an optional bitmap with an optional emonji string; both are null by default.
 */
package com.renriza.kotlin.model

import android.graphics.Bitmap

data class EmonjiAndSticker(val image: Bitmap? = null, val emonji: String? = null)
