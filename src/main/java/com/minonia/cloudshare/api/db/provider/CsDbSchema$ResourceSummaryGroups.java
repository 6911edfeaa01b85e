package com.minonia.cloudshare.api.db.provider;

import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$ResourceSummaryGroupColumns;

public class CsDbSchema$ResourceSummaryGroups implements CsDbSchema$ResourceSummaryGroupColumns {
        /**
         * Uses path resourceSummaryGroups, which the provider maps to the resourceSummaryGroup
         * table.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_RESOURCE_SUMMARY_GROUPS);

        private CsDbSchema$ResourceSummaryGroups() {}
    }
