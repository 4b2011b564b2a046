/*
 * Receives the mode that switchRate has just set, with one method for each aspect ratio.
 */
package net.prisario.settings;

public interface RateListener {
    void onSquare();

    void onRect();

    void onFull();
}
