/*
 * Holds the destination URI, compression format and quality for saving a cropped image as an
 * immutable value built through the nested Builder. The Builder takes the required URI in its
 * constructor and starts from JPEG at quality 90. Callers may override either before build copies
 * the values into the final fields.
 */
package com.renriza.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Where and how CropIwaView.crop writes the cropped image.
 */
public class CropIwaSaveConfig {

    private final Uri dstUri;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    /**
     * Copies the builder's values, so changing the builder afterwards leaves an already built
     * config unchanged.
     */
    private CropIwaSaveConfig(Builder builder) {
        this.dstUri = builder.dstUri;
        this.compressFormat = builder.compressFormat;
        this.quality = builder.quality;
    }

    public Uri getDstUri() {
        return dstUri;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public int getQuality() {
        return quality;
    }

    public static class Builder {

        private final Uri dstUri;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private int quality = 90;

        public Builder(Uri dstUri) {
            this.dstUri = dstUri;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        /**
         * 0 to 100; values outside are clamped.
         */
        public Builder setQuality(int quality) {
            // For example, 150 becomes 100 and -5 becomes 0.
            this.quality = Math.max(0, Math.min(100, quality));
            return this;
        }

        public CropIwaSaveConfig build() {
            return new CropIwaSaveConfig(this);
        }
    }
}
