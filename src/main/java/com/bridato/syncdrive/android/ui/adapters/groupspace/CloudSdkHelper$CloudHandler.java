/*
 * Dispatches the helper's posted messages to listener callbacks on the thread whose Looper this
 * Handler is bound to, choosing the call by message.what. The callbacks put a code in what, a
 * status or value in arg1, sometimes a second value in arg2, and a listener or parameter holder in
 * obj. For result codes, arg1 0 leads to the listener's onSuccess and any other value to onError
 * with the exception stored in the holder. A message whose obj is null reaches no listener.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.os.Handler;
import android.os.Message;

import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;

class CloudSdkHelper$CloudHandler extends Handler
{
    /**
     * Handler's no-argument constructor binds to the Looper of the constructing thread, so this
     * must be created on a thread that has a Looper or Handler's constructor throws.
     */
    private CloudSdkHelper$CloudHandler() {
    }
    
    /**
     * Package-visible entry point; the byte argument is ignored and construction goes through the
     * private constructor.
     */
    CloudSdkHelper$CloudHandler(final byte unused) {
        this();
    }
    
    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            // Plain listener codes: arg1 goes straight to SDKListener.onSuccess, so a status of 1,
            // as the logout callback posts on failure, still arrives through onSuccess.
            case 1: 
            case 2:
            case 6:
            case 9:
            case 12:
                if (message.obj != null) {
                    ((CloudSdkHelper.SDKListener)message.obj).onSuccess(message.arg1);
                    return;
                }
                break;
            // Upload (4) and copy (22) results: arg1 0 passes the holder's file to onSuccess, and
            // any other value passes its exception to onError.
            case 22:
            case 4:
                if (message.obj != null) {
                    final CloudSdkHelper$MsgUploadDownloadParameters msgUploadDownloadParameters = (CloudSdkHelper$MsgUploadDownloadParameters)message.obj;
                    if (message.arg1 == 0) {
                        msgUploadDownloadParameters.listener.onSuccess(msgUploadDownloadParameters.file);
                        return;
                    }
                    msgUploadDownloadParameters.listener.onError(msgUploadDownloadParameters.exception);
                    return;
                }
                break;
            // Progress for the copy (23) and upload (5) codes: obj is the listener itself, and
            // arg1 and arg2 go to onProgress in that order.
            case 23:
            case 5:
                if (message.obj != null) {
                    ((CloudSdkHelper.SDKListenerUploadDownload)message.obj).onProgress(message.arg1, message.arg2);
                    return;
                }
                break;
            // Download result, handled the same way as codes 4 and 22: arg1 0 delivers the
            // holder's file, and anything else delivers its exception.
            case 7:
                if (message.obj != null) {
                    final CloudSdkHelper$MsgUploadDownloadParameters msgUploadDownloadParameters2 = (CloudSdkHelper$MsgUploadDownloadParameters)message.obj;
                    if (message.arg1 == 0) {
                        msgUploadDownloadParameters2.listener.onSuccess(msgUploadDownloadParameters2.file);
                        return;
                    }
                    msgUploadDownloadParameters2.listener.onError(msgUploadDownloadParameters2.exception);
                    return;
                }
                break;
            // Download progress, delivered like codes 5 and 23.
            case 8:
                if (message.obj != null) {
                    ((CloudSdkHelper.SDKListenerUploadDownload)message.obj).onProgress(message.arg1, message.arg2);
                    return;
                }
                break;
            case 10:
                if (message.obj != null) {
                    final Object payload = message.obj;
                    final int result = message.arg1;
                }
                break;
            case 11:
                // Also checks the holder's class, so an obj of another type is dropped; on failure
                // the stored exception is wrapped in a PDStorageManagerException with
                // ERR_REMOTE_SYNC_CONNECTION before it reaches onError.
                if (message.obj != null && message.obj instanceof CloudSdkHelper$MsgSyncParameters) {
                    final CloudSdkHelper$MsgSyncParameters msgSyncParameters = (CloudSdkHelper$MsgSyncParameters)message.obj;
                    if (message.arg1 == 0) {
                        msgSyncParameters.listener.onSuccess(msgSyncParameters.resultCode);
                        return;
                    }
                    msgSyncParameters.listener.onError(new PDStorageManagerException(ErrorCode.ERR_REMOTE_SYNC_CONNECTION, msgSyncParameters.exception));
                    return;
                }
                break;
            case 16:
                if (message.obj != null) {
                    final Object payload = message.obj;
                }
                break;
            case 17:
                if (message.obj != null) {
                    final Object payload = message.obj;
                }
                break;
            // Generic value result: success passes the holder's value and failure passes its
            // exception.
            case 18:
                if (message.obj != null) {
                    final CloudSdkHelper$MsgParameters msgParameters = (CloudSdkHelper$MsgParameters)message.obj;
                    if (message.arg1 == 0) {
                        msgParameters.listener.onSuccess(msgParameters.value);
                        return;
                    }
                    msgParameters.listener.onError(msgParameters.exception);
                    return;
                }
                break;
            // arg1 and the holder's paginated list go to onListLoaded; this code has no success or
            // failure branch.
            case 19:
                if (message.obj != null) {
                    final CloudSdkHelper$MsgPagesParameters msgPagesParameters = (CloudSdkHelper$MsgPagesParameters)message.obj;
                    msgPagesParameters.listener.onListLoaded(message.arg1, msgPagesParameters.paginatedList);
                    return;
                }
                break;
            // arg1 goes to onPageLoaded together with the offset, limit and page stored in the
            // holder.
            case 20:
                if (message.obj != null) {
                    final CloudSdkHelper$MsgPageParameters msgPageParameters = (CloudSdkHelper$MsgPageParameters)message.obj;
                    msgPageParameters.listener.onPageLoaded(message.arg1, msgPageParameters.offset, msgPageParameters.limit, msgPageParameters.page);
                    return;
                }
                break;
            // arg1 and the holder's index go to onRangeChanged; the item stored in the holder is
            // not passed on.
            case 21:
                if (message.obj != null) {
                    final CloudSdkHelper$MsgItemParameters msgItemParameters = (CloudSdkHelper$MsgItemParameters)message.obj;
                    msgItemParameters.listener.onRangeChanged(message.arg1, msgItemParameters.index);
                }
                break;
            default:
                break;
        }
    }
}
