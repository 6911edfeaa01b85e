/*
 * Uses the path resourceSummaryGroups, which the provider's matcher maps to the SQL table
 * resourceSummaryGroup.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

public class CsDbSchema$ResourceSummaryGroups extends CsDbSchema$BCSTable
        implements CsDbSchema$ResourceSummaryGroupColumns {

    public CsDbSchema$ResourceSummaryGroups(CsDbSchema schema) {
        super(schema);
        super.tableName = "resourceSummaryGroups";
    }
}
