/*
 * Runs the app once as a phone would and writes its first screen to a PNG. It registers two
 * cameras and a 1280x720 picture through CameraDevice, then resolves the launcher activity from
 * the manifest's launch intent. It drives that activity to resumed and draws the decor view into a
 * bitmap.
 */
package net.prisario.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start: plays the host's part (a phone with a back and a front camera), launches the
 * manifest's launcher activity as Android would, and saves a picture of its window to
 * target/camera-start.png. Run with: mvn -B test -Dtest=CameraStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CameraStart {
    @Test
    public void start() throws Exception {
        CameraDevice.addCameras();
        // The screen is 360x640 dp at xhdpi, which is 720x1280 px; the picture is that size turned
        // to landscape.
        CameraDevice.setPicture(1280, 720, 0xff4080c0);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass fails the run if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work posted during launch, so the window is laid out and filled before it is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, which under Maven is the project folder.
        File file = new File("target/camera-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: " + file);
    }
}
