/*
 * Names the SQLite database file and its six table names, which the helper uses to open and drop
 * tables and the provider uses to pick each operation's table.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.helper;

public interface CsDatabaseHelper$Tables
{
  public static final String SHARES                  = "shares";
  public static final String SHARE_DATABASE          = "cloudsdk_share.db";
  public static final String RESOURCES               = "resources";
  public static final String MEMBERS                 = "members";
  public static final String OWNERS                  = "owners";
  public static final String LINKS                   = "links";
  public static final String RESOURCE_SUMMARY_GROUP  = "resourceSummaryGroup";
}
