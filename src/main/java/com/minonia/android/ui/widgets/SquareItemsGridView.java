package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose items are as high as its columns are wide. Like ItemsListView, it reports the
 * scroll direction and fling speed to registered listeners.
 */
public class SquareItemsGridView extends GridView implements GestureDetector.OnGestureListener,
        ViewGroup.OnHierarchyChangeListener {

    public interface OnGridViewActionListener {
        /** Receives true when the scroll's distanceY is negative. */
        void onScrollDirection(boolean scrollToTop);

        void onFlingVelocity(float velocity);
    }

    private final List<OnGridViewActionListener> listeners = new ArrayList<OnGridViewActionListener>();
    private final GestureDetector gestureDetector;

    public SquareItemsGridView(Context context) {
        this(context, null);
    }

    public SquareItemsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
        setOnHierarchyChangeListener(this);
    }

    public final void setOnGridViewActionListener(OnGridViewActionListener l) {
        synchronized (listeners) {
            listeners.clear();
        }
        addOnGridViewActionListener(l);
    }

    public final void addOnGridViewActionListener(OnGridViewActionListener l) {
        synchronized (listeners) {
            if (l != null && !listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /** The side of an item: the column width, 0 before the grid is measured. */
    public int getItemSize() {
        return Math.max(0, getColumnWidth());
    }

    public int getColumnCount() {
        return Math.max(0, getNumColumns());
    }

    /** The rows that show at once, a partly shown row included; 0 before the grid is measured. */
    public int getRowCount() {
        int rowHeight = getItemSize() + getVerticalSpacing();
        return getItemSize() == 0 ? 0 : (getHeight() + rowHeight - 1) / rowHeight;
    }

    /** Each new item gets the column width as its height before the grid measures it. */
    @Override
    public void onChildViewAdded(View parent, View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int width = getColumnWidth();
        if (params != null && width > 0) {
            params.height = width;
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (listeners) {
            for (OnGridViewActionListener listener : listeners) {
                listener.onFlingVelocity(Math.abs(velocityY));
            }
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        synchronized (listeners) {
            for (OnGridViewActionListener listener : listeners) {
                listener.onScrollDirection(distanceY < 0f);
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
