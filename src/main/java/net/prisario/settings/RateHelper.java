/*
 * Keeps the current aspect mode in a static int and cycles it, telling the listener which covers
 * to show.
 */
package net.prisario.settings;

/**
 * The aspect ratio that the covers leave visible and photos are cropped to.
 */
public class RateHelper {
    // 0 full screen, 1 is 4:3, 2 is 1:1
    public static int currentRate;

    // full -> 4:3 -> 1:1 -> full
    public static void switchRate(RateListener listener) {
        // Starts at 0, the field default; from 2, (2 + 1) % 3 brings it back to 0, full screen.
        currentRate = (currentRate + 1) % 3;
        if (currentRate == 1) {
            listener.onRect();
        } else if (currentRate == 2) {
            listener.onSquare();
        } else {
            listener.onFull();
        }
    }
}
