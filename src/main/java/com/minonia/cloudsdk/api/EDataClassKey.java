/*
 * Data classes the SDK can store, listed by ISDKInfo.getSupportedDataClasses.
 */
package com.minonia.cloudsdk.api;

public enum EDataClassKey {
    FILE,
    FOLDER,
    REPOSITORY,
    ALBUM,
    PLAYLIST,
    CONTACT,
    MESSAGE,
    CALLLOG,
    SETTINGS,
    CALENDAR,
    GROUPSPACE,
    FILE_SETTINGS
}
