/*
 * Static helpers fill or adjust a context menu with primary, rename and download entries under
 * fixed ids and sort orders. Title parameters are string resource ids.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.view.Menu;
import android.view.MenuItem;

import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;

public class DynamicContextMenu {
	private final TypeRecognized typeRecognized;

	@Inject
	public DynamicContextMenu(TypeRecognized typeRecognized) {
		this.typeRecognized = typeRecognized;
	}

	/**
	 * Adds the context menu items to the given menu.
	 *
	 * @param menu
	 *            the menu to add the items to.
	 */
	public static void addContextMenuItems(final Menu menu,
										   final int renameTitle, final int downloadTitle,
										   final int primaryTitle) {

		// Menu.NONE as the order (0) places the primary item first, before rename (3) and download
		// (120); none of them goes in the action bar.
		MenuItem primaryItem = menu.add(Menu.NONE, R.id.context_primary, Menu.NONE,
				primaryTitle);
		primaryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		MenuItem renameItem = menu.add(Menu.NONE, R.id.context_rename, 3,
				renameTitle).setIcon(R.drawable.context_rename);
		renameItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		MenuItem item = menu.add(Menu.NONE, R.id.context_download, 120,
				downloadTitle).setIcon(R.drawable.context_download);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

	/**
	 * Adds the same three items, with the same ids, orders and icons, as addContextMenuItems.
	 */
	public static void addDefaultContextMenuItems(final Menu menu,
										   final int renameTitle, final int downloadTitle,
										   final int primaryTitle) {

		MenuItem primaryItem = menu.add(Menu.NONE, R.id.context_primary, Menu.NONE,
				primaryTitle);
		primaryItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		MenuItem renameItem = menu.add(Menu.NONE, R.id.context_rename, 3,
				renameTitle).setIcon(R.drawable.context_rename);
		renameItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		MenuItem item = menu.add(Menu.NONE, R.id.context_download, 120,
				downloadTitle).setIcon(R.drawable.context_download);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
	}

    /**
     * When renaming is allowed, rename and download items are added, with no primary item.
     * Otherwise the menu must already hold the primary, rename and download items, for example
     * from addContextMenuItems. The primary item is then hidden and disabled, and the other two
     * get new titles.
     */
    public static void updateContextMenuItems(
            final Menu menu, final boolean canRename, final int renameTitle, final int downloadTitle) {
        if (canRename) {
            menu.add(Menu.NONE, R.id.context_rename, 3, renameTitle).setIcon(R.drawable.context_rename).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            MenuItem item = menu.add(Menu.NONE, R.id.context_download, 120, downloadTitle)
                    .setIcon(R.drawable.context_download);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            MenuItem primaryItem = menu.findItem(R.id.context_primary);
            primaryItem.setVisible(false);
            primaryItem.setEnabled(false);
            MenuItem renameItem = menu.findItem(R.id.context_rename).setIcon(R.drawable.context_rename);
            if (renameItem != null) {
                renameItem.setTitle(renameTitle);
            }
            MenuItem downloadItem = menu.findItem(R.id.context_download).setIcon(R.drawable.context_download);
            if (downloadItem != null) {
                downloadItem.setTitle(downloadTitle);
            }
        }
    }
}
