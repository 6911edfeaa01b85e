package com.minonia.cloudshare.helpers;

/**
 * Marker for a data item visited by a share visitor.
 */
public interface ShareDataItem {

}
