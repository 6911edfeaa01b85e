package com.minonia.cloudshare.api.db.provider;

import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$OwnersColumns;

public class CsDbSchema$Owners implements CsDbSchema$OwnersColumns {
        /**
         * Content URI for the owners table: the provider root plus owners.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_OWNERS);

        private CsDbSchema$Owners() {}
    }
