/*
 * Maps a clicked menu item's resource id to a PermissionAction, covering delete, info, open, play,
 * download and share.
 */
package com.bridato.syncdrive.android.ui.gui;

import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController.PermissionAction;
import com.bridato.syncdrive.android.ui.R;

public class PermissionHelper {

    static public PermissionAction toPermissionAction(int id) {
        PermissionAction permissionAction;
        if (R.id.action_delete == id) {
            permissionAction = PermissionAction.DELETE;
        } else if (R.id.action_info == id) {
            permissionAction = PermissionAction.INFO;
        } else if (R.id.action_open == id) {
            permissionAction = PermissionAction.OPEN;
        } else if (R.id.action_play == id) {
            permissionAction = PermissionAction.PLAY;
        } else if (R.id.action_download == id) {
            permissionAction = PermissionAction.DOWNLOAD;
        } else if (R.id.action_share == id) {
            permissionAction = PermissionAction.SHARE;
        } else {
            // Any id not in the chain falls back to UNKNOWN rather than null, so callers always
            // get a non-null action.
            permissionAction = PermissionAction.UNKNOWN;
        }
        return permissionAction;
    }
}
