package com.bridato.syncdrive.android.model.gui.description.dto;

import android.graphics.drawable.Drawable;

/**
 * One row of a details or icon list: a title, a description and an icon, given either as a
 * drawable or as a drawable resource id (-1 for none).
 */
public class IconItem {

    private final String title;
    private final String description;
    private final int iconId;
    private Drawable icon;
    private int id;

    public IconItem(String title) {
        this(title, null, -1);
    }

    public IconItem(String title, String description, int iconId) {
        this.title = title;
        this.description = description;
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconId() {
        return iconId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
