/*
 * Reads the display's width and height in pixels once, when the process starts, into static fields
 * that any class can then read through the two getters.
 */
package net.prisario.camera;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Measures the screen once at start; the camera screen sizes its preview, covers and photo crop
 * from it.
 */
public class App extends Application {
    /**
     * Both stay 0 until onCreate has run, so readers must come after application start.
     */
    private static int screenWidth;
    private static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
