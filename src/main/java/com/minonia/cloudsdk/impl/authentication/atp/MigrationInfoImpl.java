/*
 * Exposes three migration values, held as strings, through IMigrationInfo. Nothing in this class
 * assigns the fields, so each getter returns null on a freshly constructed instance.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.minonia.cloudsdk.api.authentication.IMigrationInfo;

public class MigrationInfoImpl implements IMigrationInfo {

    private String lastLegacyUpload;
    private String minutesUntilCompletion;
    private String status;

    @Override
    public String getLastLegacyUpload() {
        return lastLegacyUpload;
    }

    @Override
    public String getMinutesUntilCompletion() {
        return minutesUntilCompletion;
    }

    @Override
    public String getStatus() {
        return status;
    }
}
