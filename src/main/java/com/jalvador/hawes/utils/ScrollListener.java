/*
 * Receives an ObservableScrollView's position changes and the end of its scrolling.
 */
package com.jalvador.hawes.utils;

public interface ScrollListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int ox, int oy);

    void onScrollStopped(ObservableScrollView scrollView);
}
