package com.minonia.android.ui.widgets;

/**
 * Holds the listener types that the home screen takes for a contacts snapshot view. No screen of
 * the app places such a view, and the listeners declare no calls of their own.
 */
public final class SnapshotView {

    private SnapshotView() {
    }

    public interface OnSnapshotViewClickListener {
    }

    public interface OnSnapshotViewTypeIconClickListener {
    }
}
