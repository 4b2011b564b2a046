/*
 * Writes a bitmap's width, height and pixel config to the info log under the given tag, or a
 * notice when the bitmap is null.
 */
package net.prisario.engine.camera;

import android.graphics.Bitmap;
import android.util.Log;

public class BitmapLogger {
    public static void log(String tag, Bitmap bitmap) {
        if (bitmap == null) {
            Log.i(tag, "bitmap is null");
        } else {
            Log.i(tag, bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getConfig());
        }
    }
}
