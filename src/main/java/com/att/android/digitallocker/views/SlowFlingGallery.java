package com.att.android.digitallocker.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.BaseViewerActivity;

/**
 * The Class SlowFlingGallery.
 */
public class SlowFlingGallery extends Gallery {

    /** The is image loaded. */
	private boolean isImageLoaded = false;

    /** The m scroll. */
    private boolean mScroll = true;

    /**
     * Sets the scroll state; when false, touch events are ignored.
     *
     * @param disablescroll the disablescroll
     */
    public void setScrollState(boolean disablescroll) {
        mScroll = disablescroll;
    }

    /**
     * Gets the scroll state.
     *
     * @return the scroll state
     */
    public boolean getScrollState() {
        return mScroll;
    }

    /**
     * Instantiates a new slow fling gallery.
     *
     * @param context the context
     */
    public SlowFlingGallery(Context context) {
        super(context);
    }

    /**
     * Instantiates a new slow fling gallery.
     *
     * @param context the context
     * @param attrs the attrs
     */
    public SlowFlingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new slow fling gallery.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public SlowFlingGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Horizontal fling velocity is cut to 90%, so a fling travels a shorter distance than in
        // the stock Gallery. For example, 1000 px/s becomes 900 px/s. Vertical velocity is passed
        // unchanged.
        boolean returnValue = super.onFling(e1, e2, (float) (velocityX * 0.9), velocityY);

        // Set before the delayed replay so that onSingleTapUp reports this tap as coming from a
        // fling.
        mFlingEvent = true;
        mMotionEvent = e1;
        // schedule the action
        getHandler().postDelayed(mStopScrolling, 125);
        return returnValue;
    }

    /** The m fling event. */
    private boolean mFlingEvent;

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While scrolling is disabled, the event is reported as not consumed and never reaches the
        // Gallery.
        return !getScrollState() ? false : super.onTouchEvent(event);
    }

    /** The m stop scrolling. */
    private Runnable mStopScrolling = new Runnable() {
        public void run() {
            MotionEvent e = mMotionEvent;
            onDown(e);
            onSingleTapUp(e);
        }
    };

    /** The m last scroll event time. */
    private long mLastScrollEventTime;

    /*
     * (non-Javadoc)
     * @see android.widget.Gallery#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (getContext() instanceof BaseViewerActivity) {
            BaseViewerActivity activity = (BaseViewerActivity) getContext();
            // The activity receives true only for the tap replayed after a fling. The flag is then
            // cleared, so later real taps pass false.
            activity.handleActionBarDisplay(mFlingEvent);
        }
        mFlingEvent = false;
        return super.onSingleTapUp(e);
    }

    /** The m motion event. */
    private MotionEvent mMotionEvent;

    /*
     * (non-Javadoc)
     * @see android.widget.Gallery#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        View selectedlayout = getSelectedView();
        // Assumes the selected item view is a RelativeLayout containing an ImageView with id
        // image.
        ImageView selectedImage = selectedlayout == null ? null
                : (ImageView) ((RelativeLayout) selectedlayout).findViewById(R.id.image);
        // Get the instance of ZoomImageview class
        if (selectedImage instanceof ZoomImageView) {
            // Get the dragged flag
            boolean mDragged = ((ZoomImageView) selectedImage).isDraggable();
            // If the image is not zoomed, let the gallery handle the touch event;
            // otherwise ZoomImageView takes care of the drag operation.
            if (!mDragged) {
                // The gallery also sees the event only while the image is not zoomed. The super
                // result is returned in both cases.
                onTouchEvent(ev);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        long timeMillis = SystemClock.uptimeMillis();

        // Layout is skipped within 250 ms of the last scroll until isImageLoaded becomes true.
        // Once it is true, this method keeps it true, and every later layout runs. Only
        // setImageLoaded(false) restarts the throttle.
        if (Math.abs(timeMillis - mLastScrollEventTime) > 250 || isImageLoaded) {
            isImageLoaded = true;
            super.onLayout(changed, l, t, r, b);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Gallery#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Timestamp used by onLayout to suppress layouts during a scroll.
        mLastScrollEventTime = SystemClock.uptimeMillis();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Checks if is image loaded.
     *
     * @return the isImageLoaded
     */
    public boolean isImageLoaded() {

        return isImageLoaded;
    }

    /**
     * Sets the image loaded.
     *
     * @param isImageLoaded the isImageLoaded to set
     */
    public void setImageLoaded(boolean isImageLoaded) {

        this.isImageLoaded = isImageLoaded;
    }

}
