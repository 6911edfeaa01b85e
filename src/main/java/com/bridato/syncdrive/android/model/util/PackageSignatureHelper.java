/*
 * Reads the first signing certificate of this app from the package manager, caches its bytes and
 * compares other byte arrays with it byte by byte.
 */
package com.bridato.syncdrive.android.model.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
@SuppressLint({"PackageManagerGetSignatures"})
public class PackageSignatureHelper {
    private final Context context;
    // Stays null until a signature has been read, so getSignature asks the package manager again
    // on each call until one is found.
    private byte[] cachedSignature;

    @Inject
    public PackageSignatureHelper(Context context) {
        this.context = context;
    }

    public final byte[] getSignature() {
        PackageInfo packageInfo;
        if (this.cachedSignature == null) {
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, which fills the signatures array read
                // below.
                packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 64);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                // Only the first signature is kept when the package has several.
                this.cachedSignature = packageInfo.signatures[0].toByteArray();
            }
        }
        return this.cachedSignature;
    }

    // True only when both arrays are non-null, of equal length and equal at every index; the first
    // differing byte ends the loop with false.
    public final boolean matchesSignature(byte[] packageSignature) {
        boolean matches = false;
        byte[] signature = getSignature();
        if (packageSignature != null && signature != null && signature.length == packageSignature.length) {
            int i = 0;
            while (true) {
                if (i >= signature.length) {
                    matches = true;
                    break;
                } else if (signature[i] != packageSignature[i]) {
                    break;
                } else {
                    i++;
                }
            }
        }
        return matches;
    }
}
