package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.content.Context;

import com.minonia.containers.DescriptionItem;

/**
 * Creates an action that updates the info of one item; index names the update.
 */
public interface UpdateItemInfoActionFactory {
    UpdateItemInfoAction create(Context context, DescriptionItem descriptionItem, int index);
}
