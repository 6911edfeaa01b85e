package com.minonia.cloudshare.api.db.provider;

import android.net.Uri;

/**
 * <br><br>
 * <p/>
 * This class is used to keep the information regarding the special structure of the table.
 * <br><br>
 *
 */
public class CsDbSchema {
    /**
     * Fixed when the class loads. It uses the property the provider sets, or the built-in default
     * package name if the property is unset.
     */
    public static final String AUTHORITY = System.getProperty("cloud_share_application_id", "com.minonia.cloudshare") + ".cscontentprovider";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    static final String PATH_SHARES = "shares";
    static final String PATH_MEMBERS = "members";
    static final String PATH_RESOURCES = "resources";
    static final String PATH_OWNERS = "owners";
    static final String PATH_LINKS = "links";
    /**
     * The path is plural, but the table it maps to is resourceSummaryGroup.
     */
    static final String PATH_RESOURCE_SUMMARY_GROUPS = "resourceSummaryGroups";

    /**
     * These codes only need to be distinct within the provider's uriMatcher2.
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

}
