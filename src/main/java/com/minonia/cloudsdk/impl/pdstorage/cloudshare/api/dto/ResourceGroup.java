package com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto;

/**
 * Marker interface with no members; ResourceSummaryGroup is the implementation shown.
 */
public interface ResourceGroup {

}
