// Stand-in for CameraKit (com.flurgle.camerakit.CameraKit): the constants the app passes to the
// stand-in CameraView.
package com.flurgle.camerakit;

public final class CameraKit {
    private CameraKit() {}

    public static final class Constants {
        private Constants() {}

        public static final int FACING_BACK = 0;
        public static final int FACING_FRONT = 1;

        public static final int FLASH_OFF = 0;
        public static final int FLASH_ON = 1;
    }
}
