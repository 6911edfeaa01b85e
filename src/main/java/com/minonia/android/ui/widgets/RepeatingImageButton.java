/*
 * An image button that, once long-pressed, reports a tick every 400 ms while it stays pressed and
 * sends one final report on release. onLongClick records the start time and posts the runnable,
 * which calls fireRepeat with an increasing count and reposts itself while pressed. On up or
 * cancel the pending run is dropped and, if a long press started, the listener gets count -1.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class RepeatingImageButton extends ImageButton implements
        View.OnLongClickListener {

    private long startTime;
    private int repeatCount;
    private RepeatingImageButton$RepeatListener repeatListener;

    public RepeatingImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setFocusable(true);
        this.setLongClickable(true);
        this.setOnLongClickListener(this);
    }

    public final void setRepeatListener(RepeatingImageButton$RepeatListener listener) {
        this.repeatListener = listener;
    }

    private void fireRepeat(boolean isLongClick) {
        if (this.repeatListener != null) {
            final long now = SystemClock.elapsedRealtime();
            // Holding for about one second gives counts 0, 1 and 2 at roughly 0, 400 and 800 ms,
            // then -1 with about 1000 ms elapsed on release.
            final int count = isLongClick?-1:this.repeatCount++;
            this.repeatListener.onRepeat(this, (now - this.startTime), count);
        }
    }
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasRepeating=false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            wasRepeating=false;
            removeCallbacks(this.repeatRunnable);
            // startTime is non-zero only between a long click and its release, so ordinary taps
            // send nothing.
            if (this.startTime != 0) {
                wasRepeating = true;
                fireRepeat(wasRepeating);
                this.startTime = 0;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        }
        return super.onTouchEvent(event);
    }

    private final Runnable repeatRunnable = new Runnable()
    {
        public void run() {
            RepeatingImageButton.this.fireRepeat(false);

            if (RepeatingImageButton.this.isPressed())
                RepeatingImageButton.this.postDelayed(this, 400L);
        }
    };

    public boolean onLongClick(View paramView)
    {
        this.startTime = SystemClock.elapsedRealtime();
        this.repeatCount = 0;
        post(this.repeatRunnable);
        // Returning true marks the long press as handled, so the framework does not also deliver a
        // click on release.
        return true;
    }


}
