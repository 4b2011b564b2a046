/*
 * Every call is a no-op except getAdNumber.
 */
package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the app-wall ad service, which can't be had here: it has no offers, so the number
 * is "0" and the wall shows nothing.
 */
public class AppWall {
    public static void init(Context context, AppWallOptions options) {
    }

    public static String getAdNumber(Context context) {
        return "0";
    }

    public static void show(Activity activity) {
    }
}
