/*
 * Lets a picker toggle multi-select, receive a selected item and set a second title.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.minonia.containers.DescriptionItem;

public interface ContentPicker {

    void setMultiSelectEnabled(boolean enabled);

    void onItemSelected(DescriptionItem item);

    void setTitle2(String title2Text);

}
