package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

public class CsDbSchema$Resources extends CsDbSchema$BCSTable implements CsDbSchema$ResourcesColumns {

    public CsDbSchema$Resources(CsDbSchema schema) {
        super(schema);
        // This path segment matches URI code 3000, the resources table.
        super.tableName = "resources";
    }
}
