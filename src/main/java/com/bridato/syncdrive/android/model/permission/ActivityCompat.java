package com.bridato.syncdrive.android.model.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Routes permission requests either to the support library or to a local fallback that never
 * prompts.
 */
public class ActivityCompat extends ContextCompat {

    private final boolean useSupportApi;

    public ActivityCompat(boolean useSupportApi) {
        this.useSupportApi = useSupportApi;
    }

    public final void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {

        if (useSupportApi) {
            android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            // The fallback posts to the main thread and reports the current grant state. It calls
            // onRequestPermissionsResult once with the full array and one result per permission
            // (0 granted, -1 not).
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    final PackageManager pm = activity.getPackageManager();
                    final int[] grantResults = new int[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        int grantedPermission = pm.checkPermission(permissions[i], activity.getPackageName());
                        grantResults[i] = grantedPermission == PackageManager.PERMISSION_GRANTED ? 0 : -1;
                    }
                    onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    /**
     * Returns true when at least one of the given permissions is not granted and no rationale
     * should be shown for it.
     */
    public static boolean hasPermanentlyDeniedPermission(Activity activity, String... permissions) {
        boolean ok = false;
        int nbRejectedAlways = 0;
        for (String permission : permissions) {
            boolean userHasPermission = android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            boolean shouldBeRequested = android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (!userHasPermission && !shouldBeRequested) {
                nbRejectedAlways++;
            }
        }

        // An empty permission list gives false.
        if ((nbRejectedAlways > 0) && (nbRejectedAlways <= permissions.length)) {
            ok = true;
        }
        return ok;
    }
}
