/*
 * Declares an empty interface that has no methods or constants.
 */
package com.minonia.cloudsdk.impl.api;

public interface ICloudSDKObjectInstance {
}
