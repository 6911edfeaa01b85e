package com.minonia.android.ui.widgets;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * and the current view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

  /**
   * Bind the indicator to a ViewPager.
   *
   * @param view
   * @param items
   */
  public void bindViewPager(ViewPager view, Object[] items);

  /**
   * Set a page change listener which will receive forwarded events.
   *
   * @param listener
   */
  public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener);

  /**
   * @param autoHide
   */
  public void setAutoHide(boolean autoHide);

  /**
   * @param listener
   */
  public void setOnTouchListener(View.OnTouchListener listener);

}
