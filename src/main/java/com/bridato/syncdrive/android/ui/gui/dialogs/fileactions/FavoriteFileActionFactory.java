package com.bridato.syncdrive.android.ui.gui.dialogs.fileactions;

import android.app.Activity;

import com.minonia.containers.DescriptionItem;

import java.util.List;

/**
 * Creates an action that marks the given items as favorite (true) or not (false).
 */
public interface FavoriteFileActionFactory {
    FavoriteFileAction create(Activity activity, List<DescriptionItem> items, boolean favorite);
}
