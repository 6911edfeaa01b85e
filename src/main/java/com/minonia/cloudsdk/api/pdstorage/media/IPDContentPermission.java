/*
 * Content permission: an accessible flag with detail and accessibility enum values.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

public interface IPDContentPermission {
    
    public boolean isAccessible();
    
    public EPDContentPermissionDetail getDetail();
    public EPDContentPermissionAccessibility getAccessibility();
}
