/*
 * A static initializer scans every camera once, on the class's first use, and keeps the lowest
 * index of each facing. Later cameras of the same facing are ignored. An id stays -1 where that
 * facing is missing, which CameraEngine's isCameraAvailable rejects.
 */
package net.prisario.engine.camera;

import android.hardware.Camera;

/**
 * The first back- and front-facing cameras, found when the class loads; -1 where there is none.
 */
public class CameraIds {
    public static int backCameraId = -1;
    public static int frontCameraId = -1;

    static {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId == -1) {
                backCameraId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId == -1) {
                frontCameraId = i;
            }
        }
    }
}
