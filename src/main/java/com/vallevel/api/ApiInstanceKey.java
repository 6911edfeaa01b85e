package com.vallevel.api;

/**
 * Keys of the API instances that ApiLauncherFactory provides.
 */
public enum ApiInstanceKey {
    SYNC,
    USER_DIRECTORY,
    REMOTE_ACCESS,
    PUSH_NOTIFICATION,
    CONTACTS_IMPORT
}
