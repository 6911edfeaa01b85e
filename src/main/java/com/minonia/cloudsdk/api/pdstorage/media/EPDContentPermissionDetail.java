/*
 * Detail values that IPDContentPermission.getDetail reports beside accessibility.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public enum EPDContentPermissionDetail { NONE, PENDING, COPYRIGHT, VIRUS }
