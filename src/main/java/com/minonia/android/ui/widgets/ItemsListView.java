/*
 * A ListView that also feeds every touch event to a GestureDetector and turns its scroll and fling
 * callbacks into vertical-only notifications for registered listeners. Touches go first to the
 * detector and then to the normal list handling, so list scrolling and item clicks keep working.
 * Registration and dispatch share the listener list, which is guarded by locking on the list
 * itself, and callbacks run while that lock is held.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ItemsListView extends ListView implements GestureDetector.OnGestureListener
{
  public static interface OnListViewActionListener
  {
    public abstract void onScrollDirection(boolean paramBoolean);

    public abstract void onFlingVelocity(float paramFloat);
  }

  /**
   * Kept in insertion order with no duplicates; each notification walks it under its own lock.
   */
  private final List<OnListViewActionListener> listeners = new ArrayList<OnListViewActionListener>();

  private final GestureDetector gestureDetector;

  public ItemsListView(Context context)
  {
    super(context);
    this.gestureDetector = new GestureDetector(context, this);
  }

  public ItemsListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.gestureDetector = new GestureDetector(context, this);
  }

  public ItemsListView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.gestureDetector = new GestureDetector(context, this);
  }

  /**
   * Clearing and adding are two separate locked steps, so the given listener ends up alone only if
   * no other thread registers in between.
   */
  public final void setOnListViewActionListener(OnListViewActionListener l) {
    synchronized (this.listeners) {
      this.listeners.clear();
    }
    addOnListViewActionListener(l);
  }

  public final void addOnListViewActionListener(OnListViewActionListener l) {
    synchronized (this.listeners) {
      if (!this.listeners.contains(l))
        this.listeners.add(l);
    }
  }

  public boolean onTouchEvent(MotionEvent ev) {
    boolean bool = false;
    try {
      // The detector must see the event before the list consumes it, and its return value is
      // ignored; an IllegalArgumentException from either call makes the method report false.
      this.gestureDetector.onTouchEvent(ev);
      bool = super.onTouchEvent(ev);
    } catch (IllegalArgumentException localIllegalArgumentException) {
      // ignored, the event is reported as not handled
    }
    return bool;
  }

  public boolean onInterceptTouchEvent(MotionEvent ev) {
    boolean bool = false;
    try {
      bool = super.onInterceptTouchEvent(ev);
    }
    catch (IllegalArgumentException ex) {
      // ignored, the event is reported as not intercepted
    }
    return bool;
  }
  public boolean onDown(MotionEvent e) {
    return false;
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    synchronized (this.listeners) {
      // Only the magnitude of the vertical speed is passed on, so upward and downward flings look
      // the same.
      for (OnListViewActionListener listener : this.listeners)
        listener.onFlingVelocity(Math.abs(velocityY));
    }
    return false;
  }

  public void onLongPress(MotionEvent e) {
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    boolean flag = false;
    synchronized (this.listeners) {
      // GestureDetector reports distanceY as previous minus current Y, so a finger moving from
      // y=300 to y=320 gives -20 and listeners receive true.
      for (OnListViewActionListener listener : this.listeners)
        listener.onScrollDirection(distanceY < 0.0F);
    }
    return flag;
  }

  public void onShowPress(MotionEvent e)
  {
  }

  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

}
