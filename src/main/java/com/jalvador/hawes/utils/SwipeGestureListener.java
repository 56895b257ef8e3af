/*
 * Turns raw touch events into swipe-direction and tap callbacks that subclasses override. onTouch
 * forwards every event to a GestureDetector, whose handler classifies flings by their dominant
 * axis and reports taps. The SwipeLayout hook returns true for every event.
 */
package com.jalvador.hawes.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

/**
 * Touch and gesture controller
 */
public class SwipeGestureListener implements View.OnTouchListener, SwipeLayout.SwipeDenier {

    private final GestureDetector detector;

    public SwipeGestureListener(final Context context) {
        detector = new GestureDetector(context, new GestureHandler());
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * A double tap does not also confirm a single tap, so onTap fires once for it, through
         * this path.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onTap();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes onTouch report the down event as consumed, so the view keeps
            // delivering the rest of the gesture to the detector.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final int SWIPE_DISTANCE = 100;
            final int SWIPE_VELOCITY = 100;
            boolean result = false;

            try {
                float diffy = e2.getY() - e1.getY();
                float diffx = e2.getX() - e1.getX();

                // The larger displacement picks the axis. For example, dx=-150, dy=40 and
                // velocityX=-300 pass both 100 thresholds and call onSwipeLeft.
                if (Math.abs(diffx) > Math.abs(diffy)) {
                    if (Math.abs(diffx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {

                        if (diffx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (diffy > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception exception) {
                // Any exception is printed, and the fling is reported as unhandled.
                exception.printStackTrace();
            }

            return result;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onTap();
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public boolean shouldDenySwipe(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        {
            return detector.onTouchEvent(event);
        }
    }

    /**
     * These hooks are empty; subclasses override the ones they need.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public void onTap() {

    }

}
