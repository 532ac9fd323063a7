// Stand-in for CameraKit (com.flurgle.camerakit.CameraListener): told, on the main thread, of the
// pictures and videos a stand-in CameraView takes.
package com.flurgle.camerakit;

import java.io.File;

public abstract class CameraListener {
    public void onPictureTaken(byte[] jpeg) {}

    public void onVideoTaken(File video) {}
}
