/*
 * Kinds of stored item, returned by IPDKey.getType to classify keys.
 */
package com.minonia.cloudsdk.api;

public enum EPDItemType {
    ALBUM,
    FILE,
    FOLDER,
    REPOSITORY,
    PLAYLIST,
    EVENT,
    GROUPSPACE
}
