package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.db.provider;

public class CsDbSchema$Shares extends CsDbSchema$BCSTable implements CsDbSchema$SharesColumns {
    public CsDbSchema$Shares(CsDbSchema schema) {
        super(schema);
        // Matches code 1000, while shares followed by a digits-only segment matches 1001.
        super.tableName = "shares";
    }
}
