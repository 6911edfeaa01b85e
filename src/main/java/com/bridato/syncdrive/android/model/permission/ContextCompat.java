package com.bridato.syncdrive.android.model.permission;

import android.content.Context;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;

import javax.inject.Inject;

/**
 * Permission checks through the support library, and the delivery of request results that the
 * local fallback of ActivityCompat produces to a callback set on it.
 */
public class ContextCompat {

    private OnRequestPermissionsResultCallback resultCallback;

    @Inject
    public ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, permission);
    }

    public final void setOnRequestPermissionsResultCallback(OnRequestPermissionsResultCallback callback) {
        this.resultCallback = callback;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (resultCallback != null) {
            resultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
