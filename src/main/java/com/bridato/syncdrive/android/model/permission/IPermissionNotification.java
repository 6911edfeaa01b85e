/*
 * Contract for a permission notification: checks whether it can show, whether it is shown, and
 * dismissal.
 */
package com.bridato.syncdrive.android.model.permission;

import android.content.Context;

public interface IPermissionNotification {
    boolean canNotify(Context context);
    boolean isNotificationShown(Context context);
    void dismiss();
}
