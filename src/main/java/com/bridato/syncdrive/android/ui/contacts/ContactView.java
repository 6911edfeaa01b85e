package com.bridato.syncdrive.android.ui.contacts;

import android.graphics.drawable.Drawable;

/**
 * One slice of the contacts chart: an account, how many contacts it holds, and the colour, icon
 * and label that show it.
 */
public class ContactView {
    private final int count;
    private final int color;
    private final Drawable icon;
    private final String label;
    private final String accountName;

    public ContactView(int count, int color, Drawable icon, String label, String accountName) {
        this.count = count;
        this.color = color;
        this.icon = icon;
        this.label = label;
        this.accountName = accountName;
    }

    public final int getCount() {
        return count;
    }

    public final int getColor() {
        return color;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final String getLabel() {
        return label;
    }

    public final String getAccountName() {
        return accountName;
    }
}
