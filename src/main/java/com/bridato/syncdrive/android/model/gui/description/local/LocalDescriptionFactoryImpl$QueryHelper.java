package com.bridato.syncdrive.android.model.gui.description.local;

import android.net.Uri;

import java.util.ArrayList;

class LocalDescriptionFactoryImpl$QueryHelper {

    final ArrayList<LocalDescriptionFactoryImpl$QueryHelper$UriProjectionHolder> holders =
            new ArrayList<LocalDescriptionFactoryImpl$QueryHelper$UriProjectionHolder>();
    String selection;
    String[] defaultProjection;
    String[] selectionArgs;
    String sortOrder;
    String groupBy;

    private LocalDescriptionFactoryImpl$QueryHelper() {
    }

    // Accessor constructor used by the enclosing factory
    LocalDescriptionFactoryImpl$QueryHelper(final byte unused) {
        this();
    }

    final void addUri(final Uri uri) {
        addUri(uri, null);
    }

    final void addUri(final Uri uri, final String[] projection) {
        // Null URIs are ignored, and a URI equal to one already held is not added again, so the
        // first projection given for it is kept.
        if (uri == null || containsUri(uri)) {
            return;
        }
        holders.add(new LocalDescriptionFactoryImpl$QueryHelper$UriProjectionHolder(this, uri, projection));
    }

    private boolean containsUri(final Uri uri) {
        for (LocalDescriptionFactoryImpl$QueryHelper$UriProjectionHolder holder : holders) {
            if (uri.equals(holder.uri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Positions follow insertion order; an out-of-range position throws IndexOutOfBoundsException.
     */
    final Uri getUri(final int position) {
        LocalDescriptionFactoryImpl$QueryHelper$UriProjectionHolder holder = holders.get(position);
        return holder.uri;
    }

    final String[] getProjection(final int position) {
        LocalDescriptionFactoryImpl$QueryHelper$UriProjectionHolder holder = holders.get(position);
        // A null per-URI projection falls back to defaultProjection as it is when read, so it may
        // be set after addUri.
        return holder.projection == null ? defaultProjection : holder.projection;
    }

    final void clear() {
        holders.clear();
        selection = null;
        defaultProjection = null;
        selectionArgs = null;
        sortOrder = null;
        groupBy = null;
    }
}
