package com.bridato.syncdrive.android.ui.gui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.RestoreFolderFragment;

import java.util.ArrayList;

class RestoreActivity$InitUiRunnable$1
  implements Runnable
{
  final RestoreActivity$InitUiRunnable initUiRunnable;
  final boolean hasError;
  final RestoreActivity activity;
  final ArrayList folders;

  RestoreActivity$InitUiRunnable$1(RestoreActivity$InitUiRunnable initUiRunnable, boolean hasError, RestoreActivity activity, ArrayList folders)
  {
    this.initUiRunnable = initUiRunnable;
    this.hasError = hasError;
    this.activity = activity;
    this.folders = folders;
  }

  @Override
  public void run()
  {
    if (this.hasError)
    {
      // The folder list could not be loaded, show a generic error.
      this.activity.mWarningFactory.showWarningFromActivity(this.activity, "err_generic");
      this.activity.finish();
    }
    else if (this.folders.size() > 0)
    {
      if (this.activity.findViewById(R.id.fw) != null)
      {
        if (this.activity.savedState == null)
        {
          this.activity.folderFragment = new RestoreFolderFragment();
          Bundle args = new Bundle();
          args.putInt("fragment_visibility", 0);
          args.putParcelableArrayList("folders", this.folders);
          this.activity.folderFragment.setArguments(args);

          try
          {
            this.activity.getSupportFragmentManager().beginTransaction().replace(R.id.fw, this.activity.folderFragment).commitAllowingStateLoss();
          }
          catch (IllegalStateException e)
          {
            e.getMessage();
          }
        }
        else
        {
          Fragment frag = this.activity.getSupportFragmentManager().findFragmentById(R.id.fw);

          if (frag instanceof RestoreFolderFragment)
          {
            this.activity.folderFragment = ((RestoreFolderFragment)frag);

            if (this.activity.folderFragment.getArguments() != null)
            {
              this.activity.folderFragment.getArguments().putAll(this.activity.getIntent().getExtras());
            }
            else
            {
              this.activity.folderFragment.setArguments(this.activity.getIntent().getExtras());
            }
          }
        }
      }
    }
    else
    {
      // No folders to choose from, start scanning right away.
      this.activity.showScannerFragment(0, null);
      this.activity.showActionFragment(8);
    }
  }
}
