package com.bridato.syncdrive.android.model.application;

import android.content.ContentProvider;

/**
 * A content provider that injects itself through {@link #inject()} on first use: providers are
 * created before the application's object graph exists, so onCreate can't do it.
 */
public abstract class InjectedContentProvider extends ContentProvider {

    protected final void inject() {
        ((InjectedApplication) getContext().getApplicationContext()).inject(this);
    }
}
