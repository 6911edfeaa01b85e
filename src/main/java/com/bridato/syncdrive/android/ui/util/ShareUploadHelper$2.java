package com.bridato.syncdrive.android.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

class ShareUploadHelper$2 implements DialogInterface.OnClickListener {
    ShareUploadHelper$2(ShareUploadHelper helper, Activity activity) {
      this.helper = helper;
      this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int position) {
      // Decisions use the label of the checked row, while the clicked position indexes
      // groupspaceItems.
      ListView list = ((AlertDialog) dialog).getListView();
      /* get selected item */
      final String itemName = (String) list.getAdapter().getItem(list.getCheckedItemPosition());
      // Acts 500 ms later. The dialog stays open until the task dismisses it.
      list.postDelayed(new ShareUploadHelper$2$1(this, itemName, position, dialog), 500L);
    }
    
    final ShareUploadHelper helper;
    
    final Activity activity;
  }
