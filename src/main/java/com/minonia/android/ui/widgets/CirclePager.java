package com.minonia.android.ui.widgets;

import android.support.v4.view.ViewPager;

/**
 * An indicator bound to a ViewPager that forwards the pager's page changes to a listener.
 */
public interface CirclePager extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager viewPager);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
