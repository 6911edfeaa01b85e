package com.minonia.android.ui.widgets;

public abstract interface ItemsListView$OnListViewActionListener
{
  /**
   * Receives true when the scroll's distanceY is negative.
   */
  public abstract void onScrollDirection(boolean paramBoolean);

  public abstract void onFlingVelocity(float paramFloat);
}
