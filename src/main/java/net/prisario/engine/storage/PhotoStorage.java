/*
 * Builds the path for a new photo in the public Pictures directory's "Camera" folder, creating the
 * folder when needed; the file itself is not created here.
 */
package net.prisario.engine.storage;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoStorage {
    /**
     * A new, timestamp-named JPEG file in the app's folder inside Pictures, or null when that
     * folder can't be made.
     */
    public static File createPhotoFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // Locale.US keeps the digits ASCII whatever the device language, and the milliseconds give
        // two photos taken in the same second different names.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + time + ".jpg");
    }
}
