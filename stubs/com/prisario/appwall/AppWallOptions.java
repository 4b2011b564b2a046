/*
 * Setters discard their argument and return this for chaining.
 */
package com.prisario.appwall;

/**
 * Stand-in for the app-wall ad service's options; with no wall they change nothing.
 */
public class AppWallOptions {
    public AppWallOptions setCloseAds(boolean closeAds) {
        return this;
    }

    public AppWallOptions setStyle(int style) {
        return this;
    }

    public AppWallOptions setChangeColor(boolean changeColor) {
        return this;
    }
}
