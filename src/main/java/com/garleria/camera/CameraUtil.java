/*
 * Reports whether any camera on the device faces the user. It walks the platform's camera list and
 * stops at the first front-facing one.
 */
package com.garleria.camera;

import android.hardware.Camera;

public class CameraUtil {

    private CameraUtil() {}

    public static boolean hasFrontFacingCamera() {
        // One info object is reused, and getCameraInfo overwrites it for each index.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
