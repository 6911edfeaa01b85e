/*
 * Wraps a ViewPager and a circle indicator in a horizontal strip that can advance pages on its own
 * timer. The constructor inflates the layout and reads XML attributes, and it may start
 * auto-scrolling before any adapter is set. A Handler posts a delayed message whose handling calls
 * showNextPage and then queues the next message, so pages keep advancing until the message is
 * removed. A touch-down on the pager pauses the cycle, and the next touch-down resumes it. Page
 * selections reach this class through the indicator and are forwarded to the SwipePageListener.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import com.minonia.android.ui.adapters.SwipePageListener;
import com.minonia.common.components.android.uiwidgets.R;

public class SwiperControl extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnTouchListener {

    private final int firstPage = 1;
    /**
     * Sentinel that showNextPage starts its destination index from before it computes a real one.
     */
    private final int noPage = -1;
    private ViewPager viewPager;
    private SwipePageListener pageListener;
    /**
     * Delay in milliseconds between automatic page moves. It is package-private because
     * AutoScrollHandler reads it when rescheduling.
     */
    long scrollInterval = 1500;
    /**
     * Handler's no-argument constructor binds it to the looper of the thread that builds this
     * view, so the scroll messages run on that thread.
     */
    private final Handler scrollHandler = new AutoScrollHandler(this);
    private final Context context;
    /**
     * A value of 0 moves backward; any other value moves forward.
     */
    private int scrollDirection = 1;
    private boolean wrapAround = true;
    private boolean pauseOnTouch = true;
    /**
     * True while a touch has paused scrolling; the next touch-down clears it and restarts the
     * timer.
     */
    private boolean resumeAfterTouch = false;
    private boolean autoScrolling = false;

    public SwiperControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflation has to come first so the pager exists when auto-scroll is started below.
        initViews();
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.P);
        if (attributes != null) {
            autoScrolling = attributes.getBoolean(R.styleable.P_swiperAutoScrolling,
                    autoScrolling);
            wrapAround = attributes.getBoolean(R.styleable.P_swiperWrapAround, wrapAround);
            resumeAfterTouch = attributes.getBoolean(R.styleable.P_swiperResumeAfterTouch,
                    resumeAfterTouch);
            scrollDirection = attributes.getInteger(R.styleable.P_swiperScrollDirection,
                    scrollDirection);
            // Each current field value is passed as the fallback, so an attribute left out of the
            // XML keeps its default (for example 1500 ms).
            scrollInterval = attributes.getInteger(R.styleable.P_swiperScrollInterval,
                    (int) scrollInterval);
            // No adapter exists yet at this point, so the first scroll messages only reschedule
            // themselves until one is set.
            if (autoScrolling) {
                startAutoScroll();
            }
            attributes.recycle();
        }
    }

    private synchronized void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot as true adds the inflated views as children of this layout, which
        // lets the findViewById calls on this find them.
        inflater.inflate(R.layout.f,
                this, true);
        viewPager = (ViewPager) this.findViewById(R.id.b);
        viewPager.setClickable(false);
        viewPager.setOnTouchListener(this);
    }

    public final void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);

        // The indicator takes the pager's page-change callbacks and passes them on to this class.
        // With fewer than two pages it is hidden.
        CirclePager indicator = (CirclePageIndicator) findViewById(R.id.a);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(this);
        if (adapter.getCount() < 2) {
            ((CirclePageIndicator) indicator).setVisibility(View.GONE);
        }
    }

    public final int getPageCount() {
        // Reads the pager's adapter without a null check, so it must be called after setAdapter.
        return viewPager.getAdapter().getCount();
    }

    public final void setSwipePageListener(SwipePageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The masked action drops the pointer-index bits, so ACTION_DOWN matches for any pointer.
        int action = MotionEventCompat.getActionMasked(event);

        if (pauseOnTouch) {
            // Only the down event toggles the state. If scrolling is on, the first tap cancels the
            // queued message and marks it for resuming. A second tap restarts it, and the next
            // move comes one full interval later.
            if (action == MotionEvent.ACTION_DOWN) {
                if (autoScrolling == true) {
                    resumeAfterTouch = true;
                    autoScrolling = false;
                    scrollHandler.removeMessages(AutoScrollHandler.MSG_SCROLL);
                } else if (resumeAfterTouch == true) {
                    resumeAfterTouch = false;

                    startAutoScroll();
                }
            }
        }
        // Returning false leaves the event to the ViewPager, so manual swiping still works.
        return false;
    }

    private void startAutoScroll() {
        autoScrolling = true;
        scheduleScroll(scrollInterval);
    }

    /**
     * Setting an interval also switches auto-scroll on and restarts the countdown from now.
     */
    public final void setScrollInterval(int interval) {
        autoScrolling = true;
        scrollInterval = interval;
        scheduleScroll(scrollInterval);
    }

    private void scheduleScroll(long delay) {
        // Clearing any queued message first keeps a single scroll pending, so repeated calls do
        // not stack extra page moves.
        scrollHandler.removeMessages(AutoScrollHandler.MSG_SCROLL);
        scrollHandler.sendEmptyMessageDelayed(AutoScrollHandler.MSG_SCROLL,
                delay);
    }

    /**
     * Moves one page in the scroll direction, wrapping around at either end
     * if enabled. Returns whether the page was changed.
     */
    public final boolean showNextPage() {
        int destIndex = noPage;
        boolean postScroll = false;
        PagerAdapter adapter;
        adapter = viewPager.getAdapter();
        int currentPage = viewPager.getCurrentItem();

        if (adapter != null) {
            int pageCount = adapter.getCount();
            if (pageCount > 1) {
                // For example, with three pages, the current page at 2 and a forward direction,
                // destIndex becomes 3, which equals pageCount, so the pager jumps to page 0. With
                // wrapAround off, nothing changes and the method returns false.
                if (scrollDirection == 0) {
                    destIndex = currentPage - 1;
                } else {
                    destIndex = currentPage + 1;
                }

                // This can only happen when moving backward from page 0.
                if (destIndex < 0) {
                    if (wrapAround) {
                        viewPager.setCurrentItem(pageCount - 1, true);
                        postScroll = true;
                    }
                } else if (destIndex == pageCount) {
                    if (wrapAround) {
                        viewPager.setCurrentItem(0, true);
                        postScroll = true;
                    }
                } else {
                    viewPager.setCurrentItem(destIndex, true);
                    postScroll = true;
                }
            }
        }
        return postScroll;
    }

    /**
     * Advances the pager and schedules the next scroll; holds the control
     * weakly so a pending message does not keep it alive.
     */
    static class AutoScrollHandler extends Handler {

        public static final int MSG_SCROLL = 18001;
        private final WeakReference<SwiperControl> controlRef;

        public AutoScrollHandler(SwiperControl control) {
            controlRef = new WeakReference<SwiperControl>(control);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL:
                    SwiperControl control = controlRef.get();
                    if (control != null) {
                        control.showNextPage();
                        // The next scroll is queued whether or not a page changed. If the control
                        // has been collected, nothing is queued and the loop ends.
                        control.scheduleScroll(control.scrollInterval);
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
