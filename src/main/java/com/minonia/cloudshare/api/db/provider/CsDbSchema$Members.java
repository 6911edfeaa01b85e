package com.minonia.cloudshare.api.db.provider;

import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$MembersColumns;

public class CsDbSchema$Members implements CsDbSchema$MembersColumns {
        /**
         * Content URI for the members table: the provider root plus members.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_MEMBERS);

        private CsDbSchema$Members() {}
    }
