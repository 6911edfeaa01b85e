package com.minonia.android.ui.adapters;

/**
 * Told which page a swiper shows after the user or the timer moved to it.
 */
public interface SwipePageListener {

    void onPageSelected(int position);
}
