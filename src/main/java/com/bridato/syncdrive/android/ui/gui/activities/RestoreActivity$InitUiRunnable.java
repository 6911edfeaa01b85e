/*
 * Loads the restore folder list on a background thread and hands the outcome to the activity's UI
 * thread as a FolderListUiRunnable. A ModelException and a null list both count as an error, and
 * in either case the folder list passed on is null.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class RestoreActivity$InitUiRunnable
  implements Runnable
{
  /**
   * Weak so that a slow load does not keep the activity alive; if the activity has been collected
   * by the time the load ends, the result is dropped.
   */
  private final WeakReference<RestoreActivity> activityRef;
  private final RestoreUtils restoreUtils;

  public RestoreActivity$InitUiRunnable(RestoreActivity restoreActivity, RestoreUtils restoreUtils)
  {
    this.activityRef = new WeakReference<>(restoreActivity);
    this.restoreUtils = restoreUtils;
  }

  @Override
  public void run() {
    ArrayList<RestoreUtils.MobileFolder> folders = null;
    boolean hasError;
    try {
      folders = this.restoreUtils.getMobileFolders();
      hasError = folders == null;
    } catch (ModelException e) {
      hasError = true;
    }
    RestoreActivity restoreActivity = this.activityRef == null ? null : this.activityRef.get();
    if (restoreActivity != null) {
      restoreActivity.runOnUiThread(new RestoreActivity.FolderListUiRunnable(this, hasError, restoreActivity, folders));
    }
  }
}
