package com.minonia.cloudsdk.api.authentication;

/**
 * State of the migration of the user's legacy account.
 */
public interface IMigrationInfo {

    String getLastLegacyUpload();

    String getMinutesUntilCompletion();

    String getStatus();
}
