/*
 * Marker key type for members; it adds nothing to the base key.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

import com.minonia.cloudsdk.api.IPDKey;

public interface IPDMemberKey extends IPDKey {
}
