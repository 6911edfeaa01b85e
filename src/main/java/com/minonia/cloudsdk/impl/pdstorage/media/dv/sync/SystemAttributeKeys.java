/*
 * Declares no members; a type can implement it only as a marker.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync;

public interface SystemAttributeKeys
{
}
