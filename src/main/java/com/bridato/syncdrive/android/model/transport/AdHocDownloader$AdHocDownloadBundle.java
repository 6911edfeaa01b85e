/*
 * Wraps a Bundle so wrappers are equal only when both bundles hold a "path" key with equal string
 * values, and hashes that same value so equal wrappers share a hash code.
 */
package com.bridato.syncdrive.android.model.transport;

import android.os.Bundle;
import android.text.TextUtils;

public class AdHocDownloader$AdHocDownloadBundle {
    final Bundle bundle;

    public AdHocDownloader$AdHocDownloadBundle(Bundle adHocBundle) {
        this.bundle = adHocBundle;
    }

    public final Bundle getBundle() {
        return this.bundle;
    }

    @Override
    public boolean equals(Object o) {
        // If either bundle lacks "path", the result is false, even for a wrapper compared with
        // itself.
        if (!(o instanceof AdHocDownloader$AdHocDownloadBundle) || !((AdHocDownloader$AdHocDownloadBundle) o).bundle.containsKey("path") || !this.bundle.containsKey("path")) {
            return false;
        }
        return TextUtils.equals(((AdHocDownloader$AdHocDownloadBundle) o).bundle.getString("path"), this.bundle.getString("path"));
    }

    @Override
    public int hashCode() {
        String path = this.bundle.getString("path");
        return path == null ? 0 : path.hashCode();
    }
}
