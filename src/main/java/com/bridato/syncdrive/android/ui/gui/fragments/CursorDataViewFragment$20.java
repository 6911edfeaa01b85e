/*
 * Watches touches on the fragment's RecyclerView and turns them into fling and scroll
 * notifications along the list's axis. For a StaggeredGridLayoutManager, the orientation decides
 * whether the X or Y component is forwarded; other layout managers get nothing forwarded. Each
 * scroll also decides again whether swipe-to-refresh may be pulled, using the fragment's listState
 * and the top of the first visible child. Both callbacks return false, so the gesture is never
 * reported as consumed.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.minonia.util.Log;

class CursorDataViewFragment$20 extends GestureDetector.SimpleOnGestureListener {
    final CursorDataViewFragment fragment;

    CursorDataViewFragment$20(CursorDataViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        if (this.fragment.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.fragment.recyclerView.getLayoutManager();
            // Only a StaggeredGridLayoutManager has its orientation read; a null or other layout
            // manager skips forwarding.
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                // pass on the velocity along the list's orientation
                switch (((StaggeredGridLayoutManager) layoutManager).getOrientation()) {
                    // RecyclerView uses 0 for horizontal and 1 for vertical, so a sideways list
                    // forwards velocityX and a vertical one forwards velocityY.
                    case 0:
                        this.fragment.onListFling(velocityX);
                        break;
                    case 1:
                        this.fragment.onListFling(velocityY);
                        break;
                    default: {
                        Log log = this.fragment.mLog;
                        break;
                    }
                }

            } else {
                Log log = this.fragment.mLog;
            }
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // This stays 0 when there is no list or no child, and 0 counts as being at the top.
        int firstChildTop = 0;
        if (this.fragment.recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = this.fragment.recyclerView.getLayoutManager();
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                switch (((StaggeredGridLayoutManager) layoutManager).getOrientation()) {
                    case 0:
                        this.fragment.onListScroll(distanceX);
                        break;
                    case 1:
                        this.fragment.onListScroll(distanceY);
                        break;
                    default: {
                        Log log = this.fragment.mLog;
                        break;
                    }
                }
            } else {
                Log log = this.fragment.mLog;
            }
        }

        if (this.fragment.recyclerView != null && this.fragment.recyclerView.getChildCount() != 0) {
            // The first child's top turns negative once the list scrolls past it. For example, a
            // top of -40 disables refresh, while a top of 0 leaves the decision to listState.
            firstChildTop = this.fragment.recyclerView.getChildAt(0).getTop();
        }

        boolean stateAllowsRefresh;
        // Only listState 2 allows refresh. Any other value turns the refresh layout off whatever
        // the scroll position.
        if (this.fragment.listState == 2) {
            stateAllowsRefresh = true;
        } else {
            stateAllowsRefresh = false;
        }

        // pull-to-refresh only while the list is scrolled to its top
        this.fragment.swipeRefreshLayout.setEnabled(stateAllowsRefresh && firstChildTop >= 0);
        return false;
    }
}
