package com.minonia.cloudshare.api.db.provider;

import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$SharesColumns;

public class CsDbSchema$Shares implements CsDbSchema$SharesColumns {
        /**
         * Content URI for shares. Appending a numeric id addresses one share.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_SHARES);

        private CsDbSchema$Shares() {}
    }
