/*
 * Four accessibility states that IPDContentPermission.getAccessibility returns.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public enum EPDContentPermissionAccessibility { NONE, SHARE, VIEW, BLOCK }
