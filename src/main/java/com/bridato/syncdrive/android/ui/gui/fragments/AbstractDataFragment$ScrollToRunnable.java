package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * Posts a scroll to a fixed position.
 */
public class AbstractDataFragment$ScrollToRunnable implements Runnable {
    final AbstractDataFragment fragment;
    private final int position;
    private final boolean smoothScroll;

    public AbstractDataFragment$ScrollToRunnable(AbstractDataFragment fragment, int position, boolean smoothScroll) {
        this.fragment = fragment;
        this.position = position;
        this.smoothScroll = smoothScroll;
    }

    @Override
    public void run() {
        // smoothScroll is passed as the delayed flag, so true also refreshes the adapter.
        fragment.scrollToPosition(position, smoothScroll);
    }
}
