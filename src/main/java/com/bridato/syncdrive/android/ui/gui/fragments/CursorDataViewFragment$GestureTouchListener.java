/*
 * Feeds every touch the RecyclerView sees to the fragment's gesture detector without claiming the
 * touch stream, so the list keeps scrolling and its children keep getting clicks.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

class CursorDataViewFragment$GestureTouchListener implements RecyclerView.OnItemTouchListener {
    final CursorDataViewFragment fragment;

    CursorDataViewFragment$GestureTouchListener(CursorDataViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        // The detector may not exist yet; touches that arrive before it is set are simply not
        // observed.
        if (this.fragment.gestureDetector != null) {
            this.fragment.gestureDetector.onTouchEvent(event);
        }

        // Returning false means onTouchEvent here is never called and the RecyclerView handles the
        // touch itself.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // the detector only watches; a child that wants the touches may have them
    }
}
