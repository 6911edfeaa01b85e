package com.bridato.syncdrive.android.ui.util;

import android.content.DialogInterface;

import com.bridato.syncdrive.android.ui.R;

/**
 * Runs after the click delay. The trailing R.string.hY row opens groupspace creation. Any other
 * row selects the groupspace at that position and copies to it.
 */
class ShareUploadHelper$2$1 implements Runnable{
    final ShareUploadHelper$2 listener;
    final String itemName;
    final int position;
    final DialogInterface dialog;
    
    ShareUploadHelper$2$1(ShareUploadHelper$2 listener,
        String itemName, int position,
        DialogInterface dialog) {
      this.listener = listener;
      this.itemName = itemName;
      this.position = position;
      this.dialog = dialog;
    }
    
    @Override
    public void run() {
      if (!listener.activity.getString(R.string.hY).equals(this.itemName)) {
        // The trailing create row has no matching entry in groupspaceItems, so it is skipped here.
        listener.helper.selectedItem = listener.helper.groupspaceItems.get(this.position);
      }
      if (listener.activity.getString(R.string.hY).equals(this.itemName)) {
        // The groupspace is being created on the fly, open the groupspace creation UI.
        listener.helper.openGroupspaceCreation(listener.activity, listener.helper.itemsToShare);
      } else {
        listener.helper.copyItems();
      }
      this.dialog.dismiss();
    }
  }
