/*
 * Shadows android.hardware.Camera, on top of ShadowCamera, for every test that names it in
 * @Config. Its static state is shared by the tests and CameraStart: addCameras or addCamera
 * register what Camera.open can find, setPicture fixes the bytes that takePicture delivers, and
 * each open sets lastOpened. Call setPicture before any photo, or the jpeg callback receives null.
 */
package net.prisario.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device, shared by the tests and the start: Robolectric's ShadowCamera
 * with zoom (max zoom 10), and a takePicture that hands over the picture set here.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    /**
     * Set by every open. takePicture reports this camera, not the instance it was called on.
     */
    public static Camera lastOpened;
    private static byte[] picture;

    /** A back camera (id 0) and a front camera (id 1), turned as a phone's are. */
    public static void addCameras() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    public static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        addCameraInfo(id, info);
    }

    /** The picture that the camera takes: a landscape JPEG in one colour. */
    public static void setPicture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy, so decoded pixels only come close to color.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        picture = out.toByteArray();
    }

    @Implementation
    protected static Camera open(int id) {
        lastOpened = ShadowCamera.open(id);
        return lastOpened;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        // Fills in zoom only while it is unsupported. The first call enables it with max 10 and
        // zoom 0, and later calls on the same parameters leave a zoom the app has set.
        if (!parameters.isZoomSupported()) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", 10);
            parameters.set("zoom", 0);
        }
        return parameters;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // jpeg goes to super as null, so only the picture set here reaches it, delivered on the
        // caller's thread; jpeg must not be null.
        super.takePicture(shutter, raw, null);
        jpeg.onPictureTaken(picture, lastOpened);
    }
}
