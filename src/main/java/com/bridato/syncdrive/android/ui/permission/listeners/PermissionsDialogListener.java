package com.bridato.syncdrive.android.ui.permission.listeners;

/**
 * What the user chose in, or the state reported by, a permission dialog.
 */
public interface PermissionsDialogListener {

    void onPermissionsGranted();

    void onMandatoryPermissionsDenied();

    void onOptionalPermissionsDenied();

    void onPermissionsPermanentlyDenied();

    void onContinueInDenyMode();

    void onOpenSettings();
}
