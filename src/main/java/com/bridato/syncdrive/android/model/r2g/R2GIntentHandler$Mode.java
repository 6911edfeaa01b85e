/*
 * The two launch modes that R2GIntentHandler reads from strings with valueOf.
 */
package com.bridato.syncdrive.android.model.r2g;

public enum R2GIntentHandler$Mode {
    settings,
    registration
}
