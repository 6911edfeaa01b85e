package com.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the sliding menu library's view (the library is not served). It holds only the
 * members the app calls, under the short names the app uses, and keeps the menu state without
 * drawing a menu; the app's navigation itself runs through a DrawerLayout.
 */
public class SlidingMenu extends RelativeLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private boolean slidingEnabled = true;
    private boolean menuShowing;
    private int touchModeAbove;
    private int behindOffset;
    private OnOpenListener openListener;
    private OnOpenedListener openedListener;
    private OnCloseListener closeListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    /** Enables or disables sliding. */
    public void a(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** Sets how far the content stays in view when the menu shows, in pixels. */
    public void a(int offsetPixels) {
        behindOffset = offsetPixels;
    }

    /** Sets the touch mode above the menu. */
    public void b(int touchMode) {
        touchModeAbove = touchMode;
    }

    /** Whether sliding is enabled. */
    public boolean d() {
        return slidingEnabled;
    }

    /** Shows the content, closing the menu. */
    public void d(boolean animate) {
        e();
    }

    /** Shows the menu. */
    public void b(boolean animate) {
        if (!menuShowing) {
            if (openListener != null) {
                openListener.onOpen();
            }
            menuShowing = true;
            if (openedListener != null) {
                openedListener.onOpened();
            }
        }
    }

    /** Shows the content, closing the menu. */
    public void e() {
        if (menuShowing) {
            if (closeListener != null) {
                closeListener.onClose();
            }
            menuShowing = false;
            if (closedListener != null) {
                closedListener.onClosed();
            }
        }
    }

    /** Whether the menu is showing. */
    public boolean f() {
        return menuShowing;
    }

    public boolean isMenuShowing() {
        return f();
    }

    public void showContent() {
        e();
    }
}
