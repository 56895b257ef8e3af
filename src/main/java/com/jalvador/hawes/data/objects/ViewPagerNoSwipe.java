/*
 * Wraps a ViewPager so that, while swipeEnabled is false, it declines key events, touch
 * interception and touch handling by returning false, which stops paging by swipe or keys.
 * setSwipeEnabled turns the normal ViewPager behaviour back on; paging from code is not
 * overridden.
 */
package com.jalvador.hawes.data.objects;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ViewPagerNoSwipe extends ViewPager {

    /**
     * Starts false, so the pager stays locked until setSwipeEnabled(true) is called.
     */
    private boolean swipeEnabled = false;

    public ViewPagerNoSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        if(swipeEnabled)
            return super.executeKeyEvent(event);
        else
            return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(swipeEnabled)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(swipeEnabled)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
