package com.minonia.cloudshare.api.db.provider;

import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$LinksColumns;

public class CsDbSchema$Links implements CsDbSchema$LinksColumns {
        /**
         * Content URI for the links table: the provider root plus links.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_LINKS);

        private CsDbSchema$Links() {}
    }
