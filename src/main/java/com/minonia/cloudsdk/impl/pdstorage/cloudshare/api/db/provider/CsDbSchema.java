/*
 * Derives the provider authority from the app's package name plus a fixed suffix, and the root
 * content URI from that authority, recomputing both on each call.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

import android.content.Context;
import android.net.Uri;

public class CsDbSchema {

    private final Context context;

    public CsDbSchema(Context context) {
        this.context = context;
    }

    public final String getAuthority() {
        return context.getPackageName() + ".cloudsdk.cscontentprovider";
    }

    public final Uri getContentUri() {
        return Uri.parse("content://" + getAuthority());
    }

}
