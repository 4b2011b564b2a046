/*
 * The callback is dropped; registering does nothing.
 */
package com.prisario.appwall;

import android.content.Context;

/**
 * Stand-in for the app-wall ad service's number updates: with no offers the number never
 * changes, so the callback is never called.
 */
public class AdManager {
    public interface AdCallback {
        void onNumberChanged(String num);
    }

    public AdManager(AdCallback callback) {
    }

    public void register(Context context) {
    }

    public void unregister(Context context) {
    }
}
