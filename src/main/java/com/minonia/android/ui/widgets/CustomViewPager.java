package com.minonia.android.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be locked, for example while its pages load; setCurrentItem still
 * works while locked.
 */
public class CustomViewPager extends ViewPager {

    private boolean swipeLocked;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean locked) {
        swipeLocked = locked;
    }

    public void setSwipeEnabled(boolean enabled) {
        setSwipeLocked(!enabled);
    }

    public void setPagingLocked(boolean locked) {
        setSwipeLocked(locked);
    }

    /** Swiping is locked while loading. */
    public void setLoading(boolean loading) {
        setSwipeLocked(loading);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !swipeLocked && super.onTouchEvent(ev);
    }
}
