package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

public class CsDbSchema$Links extends CsDbSchema$BCSTable implements CsDbSchema$LinksColumns {

    public CsDbSchema$Links(CsDbSchema schema) {
        super(schema);
        // This path segment matches URI code 5000 in CsContentProvider.
        super.tableName = "links";
    }
}
