/*
 * Status that IPDPaginatedListCallback.onProgressItem receives with each item and the total.
 */
package com.minonia.cloudsdk.api;

public enum EPDStatus {
    SYNCED,
    ENDED
}
