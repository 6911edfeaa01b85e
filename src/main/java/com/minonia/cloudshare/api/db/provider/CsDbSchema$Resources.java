package com.minonia.cloudshare.api.db.provider;

import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$ResourcesColumns;

public class CsDbSchema$Resources implements CsDbSchema$ResourcesColumns {
        /**
         * Content URI for the resources table: the provider root plus resources.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_RESOURCES);

        private CsDbSchema$Resources() {}
    }
