package com.bridato.syncdrive.android.model.gui.description.local;

import android.net.Uri;

/**
 * Pairs one URI with its own projection; a null projection makes getProjection return the helper's
 * defaultProjection.
 */
class LocalDescriptionFactoryImpl$QueryHelper$UriProjectionHolder {

    Uri uri;
    String[] projection;
    final LocalDescriptionFactoryImpl$QueryHelper queryHelper;

    LocalDescriptionFactoryImpl$QueryHelper$UriProjectionHolder(final LocalDescriptionFactoryImpl$QueryHelper queryHelper,
                                                                final Uri uri,
                                                                final String[] projection) {
        this.queryHelper = queryHelper;
        this.uri = uri;
        this.projection = projection;
    }
}
