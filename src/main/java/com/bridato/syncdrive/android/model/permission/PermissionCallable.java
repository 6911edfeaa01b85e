/*
 * Pairs a runnable action with the permission request it depends on.
 */
package com.bridato.syncdrive.android.model.permission;

public interface PermissionCallable {
    public void run();
    public PermissionRequest getRequest();
}
