/*
 * Each call logs the context's class name.
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which can't be had here: it only logs the screen's resume
 * and pause.
 */
public class Analytics {
    public static void onResume(Context context) {
        Log.i("Analytics", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("Analytics", "pause " + context.getClass().getSimpleName());
    }
}
