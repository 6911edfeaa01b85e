package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Subclasses set tableName; an empty or unset name yields a null content URI.
 */
public class CsDbSchema$BCSTable {
    protected String tableName;

    private final CsDbSchema schema;

    public CsDbSchema$BCSTable(CsDbSchema schema) {
        this.schema = schema;
    }

    public final Uri getContentUri() {
        if (!TextUtils.isEmpty(tableName)) {
            return Uri.withAppendedPath(schema.getContentUri(), tableName);
        }
        return null;
    }
}
