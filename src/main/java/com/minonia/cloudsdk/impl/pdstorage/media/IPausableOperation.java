/*
 * Contract for operations that can be paused or canceled, with optional notification, and that
 * report their state and paused data.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.impl.IPausedData;

import java.io.IOException;

public interface IPausableOperation {

    public IPausedData getPausedData();

    public void pause(CloudSDKException.ErrorCode errorCode, boolean bNotify)
            throws IOException;

    public void cancel(CloudSDKException.ErrorCode errorCode, boolean bNotify);

    public BPDPausableOperation.STATE getState();

}
