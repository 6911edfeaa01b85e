/*
 * Two permission levels that IPDGroupspaceItem.getPermission reports for a groupspace.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public enum EPDPermission { READONLY, READWRITE }
