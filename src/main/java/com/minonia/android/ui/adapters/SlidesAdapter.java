package com.minonia.android.ui.adapters;

import android.widget.ListAdapter;

/**
 * Gives the slides of a slides view, or of a grid; its type names what the slides show.
 */
public interface SlidesAdapter extends ListAdapter {

    String getType();
}
