/*
 * Static factory: callers receive an ICloudShareController backed by a CloudShareControllerProxy
 * built from the given arguments.
 */
package com.minonia.cloudsdk.impl.pdstorage.cloudshare;

import android.content.Context;

import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.util.Log;

public class CloudShareControllerFactory {
    public static ICloudShareController create(Context context, Log log, ICloudSDKShareObject cloudSDKShareObject) {
        return new CloudShareControllerProxy(log, context, cloudSDKShareObject);
    }
}
