/*
 * Defines the content URIs callers use to reach the share tables and the integer codes the
 * provider matches them to. AUTHORITY is fixed from the cloud_share_application_id system property
 * when the class is first initialised, falling back to a default package. The base provider sets
 * that property in onCreate before its first use of AUTHORITY. Each nested class pairs a table's
 * column interface with its URI under the root CONTENT_URI.
 */
package com.minonia.cloudshare.api.db.provider;

import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$SharesColumns;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$MembersColumns;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$ResourcesColumns;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$OwnersColumns;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$LinksColumns;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider.CsDbSchema$ResourceSummaryGroupColumns;

/**
 * <br><br>
 * <p/>
 * This class is used to keep the information regarding the special structure of the table.
 * <br><br>
 *
 */
public class CsDbSchema {
    /**
     * With the property unset, this yields com.minonia.cloudshare.cscontentprovider.
     */
    public static final String AUTHORITY = System.getProperty("cloud_share_application_id", "com.minonia.cloudshare") + ".cscontentprovider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    static final String PATH_SHARES = "shares";
    static final String PATH_MEMBERS = "members";
    static final String PATH_RESOURCES = "resources";
    static final String PATH_OWNERS = "owners";
    static final String PATH_LINKS = "links";
    /**
     * Used only as a URI path; the table itself is named resourceSummaryGroup.
     */
    static final String PATH_RESOURCE_SUMMARY_GROUPS = "resourceSummaryGroups";

    /**
     * Each table gets a code in the thousands, plus 1 for the single-row form matched by a numeric
     * id segment; links and summary groups have no item code.
     */
    static final int SHARES = 1000;
    static final int SHARES_ITEM = 1001;

    static final int MEMBERS = 2000;
    static final int MEMBERS_ITEM = 2001;

    static final int RESOURCES = 3000;
    static final int RESOURCES_ITEM = 3001;

    static final int OWNERS = 4000;
    static final int OWNERS_ITEM = 4001;

    static final int LINKS = 5000;

    static final int SUMMARY_GROUPS = 6000;

    public static class Shares implements CsDbSchema$SharesColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_SHARES);

        /**
         * Private constructors keep these classes as holders of constants only.
         */
        private Shares() {}
    }

    public static class Members implements CsDbSchema$MembersColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_MEMBERS);

        private Members() {}
    }

    public static class Resources implements CsDbSchema$ResourcesColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_RESOURCES);

        private Resources() {}
    }

    public static class Owners implements CsDbSchema$OwnersColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_OWNERS);

        private Owners() {}
    }

    public static class Links implements CsDbSchema$LinksColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_LINKS);

        private Links() {}
    }

    public static class ResourceSummaryGroups implements CsDbSchema$ResourceSummaryGroupColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(CsDbSchema.CONTENT_URI, CsDbSchema.PATH_RESOURCE_SUMMARY_GROUPS);

        private ResourceSummaryGroups() {}
    }
}
