package com.bridato.syncdrive.android.model.application;

/**
 * Told of an error by its code (such as "err_backup_aborted"), to show it to the user.
 */
public interface ErrorListener {

    void onError(String errorCode);
}
