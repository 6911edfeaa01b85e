package com.minonia.android.ui.adapters;

/**
 * One page of a tutorial: its text, its picture (a drawable id, 0 for none) and whether it is the
 * last page.
 */
public class TutorItem {

    private final String title;
    private final int imageResId;
    private final boolean last;

    public TutorItem(String title, int imageResId, boolean last) {
        this.title = title;
        this.imageResId = imageResId;
        this.last = last;
    }

    public String getTitle() {
        return title;
    }

    public int getImageResId() {
        return imageResId;
    }

    public boolean isLast() {
        return last;
    }
}
