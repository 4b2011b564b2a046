/*
 * showOnExit runs onExit synchronously, on the caller's thread.
 */
package com.prisario.ads;

import android.app.Activity;

/**
 * Stand-in for the ad service, which can't be had here: there is no ad, so show does nothing and
 * showOnExit lets the screen exit at once.
 */
public class AdLauncher {
    private static final AdLauncher INSTANCE = new AdLauncher();

    public static AdLauncher getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, int style, int delay) {
    }

    public void showOnExit(Activity activity, Runnable onExit) {
        onExit.run();
    }
}
