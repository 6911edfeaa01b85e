package com.minonia.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * A ViewFlipper that tells its listener which child is shown, and lets the shown child follow a
 * horizontal drag toward a neighbour the listener says exists; the child springs back when the
 * finger lifts (the host decides on its own whether the drag turns the page).
 */
public class CustomViewFlipper extends ViewFlipper {

    public interface ViewListener {
        void onDisplayedChildChanged(int position);

        boolean hasPrevious();

        boolean hasNext();
    }

    private ViewListener viewListener;
    private float downX;

    public CustomViewFlipper(Context context) {
        super(context);
    }

    public CustomViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener listener) {
        viewListener = listener;
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        if (viewListener != null) {
            viewListener.onDisplayedChildChanged(getDisplayedChild());
        }
    }

    public void handleTouchEvent(MotionEvent event) {
        View current = getCurrentView();
        if (current == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                boolean allowed = viewListener == null
                        || (dx > 0 ? viewListener.hasPrevious() : viewListener.hasNext());
                current.setTranslationX(allowed ? dx : 0f);
                break;
            default:
                current.setTranslationX(0f);
                break;
        }
    }
}
