/*
 * Horizontal scroll view that passes each scroll change to an optional listener and also reports
 * when scrolling has stopped. Each horizontal change restarts a 200 ms timer. If no further change
 * arrives and no finger is down, the timer reports the stop. The touching and scrolling flags are
 * shared between the touch handler and that timer. If the content stayed still for 200 ms while
 * still held, the flags let the stop be reported when the finger lifts instead.
 */
package com.jalvador.hawes.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ObservableScrollView extends HorizontalScrollView {

    private ScrollListener scrollListener = null;
    public boolean scrolling;
    public boolean touching;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollListener getScrollListener() {
        return this.scrollListener;
    }

    private Runnable endRunnable;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Only horizontal movement restarts the timer. Removing the pending runnable first means
        // only the last change in a burst can fire the stop.
        if (Math.abs(oldl - l) > 0) {
            if (endRunnable != null)
                this.removeCallbacks(endRunnable);
            // Reports a stop once no horizontal change arrived for 200 ms
            endRunnable = new Runnable() {
                public void run() {
                    if (scrolling && !touching && scrollListener != null) {
                        scrollListener.onScrollStopped(ObservableScrollView.this);
                    }
                    scrolling = false;
                    endRunnable = null;
                }
            };
            postDelayed(endRunnable, 200);
        }


        // Every change is passed on, including ones that did not restart the timer.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }

    }

    /**
     * A move sets both flags, and a lift clears touching. A tap with no move leaves touching
     * false, so it never reports a stop. The result of the parent's handler is returned, so
     * scrolling behavior is unchanged.
     */
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            touching = true;
            scrolling = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // scrolling is false here only if the timer already ran while the finger was still
            // down. Lifting is then the only point left to report the stop.
            if (touching && !scrolling && scrollListener != null) {
                scrollListener.onScrollStopped(this);
            }
            touching = false;
        }

        return super.onTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

}
