package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

public class CsDbSchema$Owners extends CsDbSchema$BCSTable implements CsDbSchema$OwnersColumns {

    public CsDbSchema$Owners(CsDbSchema schema) {
        super(schema);
        // This path segment matches URI code 4000, the owners table.
        super.tableName = "owners";
    }
}
