package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

public class CsDbSchema$Members extends CsDbSchema$BCSTable implements CsDbSchema$MembersColumns {

    public CsDbSchema$Members(CsDbSchema schema) {
        super(schema);
        // This path segment matches URI code 2000, the members table.
        super.tableName = "members";
    }
}
