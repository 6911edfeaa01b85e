/*
 * Downloads a file by handing the open HTTP response stream to the caller's stream callback
 * instead of writing it to disk. startTransfer builds a GET request with the configured extra
 * headers, authorization, identity encoding and per-download parameters, then runs it on this
 * instance's own UrlConnectionClient. Status 401 or 403 raises AuthenticationException, while 200
 * or 206 delivers the stream. Any other status, a missing stream or an I/O failure is reported
 * through _dvCallback. The operation cannot be paused and resumed: pause terminates and cancels
 * it, and resume always throws. endTransfer is empty, so nothing is finalised for targetFile.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileKey;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.BPDPausableOperation;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvPDStorageController;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.cloudsdk.utils.transport.http.UrlConnectionClient;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class DvDownloadStreamOperation extends DvDownloadOperation
{

    private final byte[] mBuffer = new byte[32768];
    private String _downloadUrl = null;
    /**
     * Each operation creates its own client in the constructor.
     */
    private transient UrlConnectionClient httpClient;


    public DvDownloadStreamOperation(Log log, DvConfiguration dvConfiguration, final DvApi dvApi, final String operationId, final PDFileItem item, final IAccessInfo authenticationInfo, final DvPDStorageController.OperationManager opManager, final String downloadUrl, final String targetFile, final IPDFileStorageManager.IPDStorageContentCallback callback, IPDStorageManager.IPDStreamCallback<IPDFileKey> streamCallback)
    {
        super(log, dvConfiguration, dvApi, operationId, item, authenticationInfo, opManager, downloadUrl, targetFile, callback, streamCallback);
        _downloadUrl = downloadUrl;
        httpClient = new UrlConnectionClient();
    }

    @Override
    public void pause(final CloudSDKException.ErrorCode errorCode, final boolean byUser)
    {
        // The errorCode and byUser arguments are ignored. Any pause ends the operation for good.
        _state = BPDPausableOperation.STATE.TERMINATED;
        doCancel();
    }

    @Override
    public void resume() throws PDStorageManagerException
    {
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_ILLEGAL, "non-resumable operation.");
    }

    @Override
    protected PDFileItem startTransfer(final PDFileItem item, final String accessToken) throws PDStorageManagerException, AuthenticationException
    {
        PDFileItem newItem = null;
        // Clears any earlier cancel so that the check before the request reflects only cancels
        // made during this call.
        mCancelled = false;

        String url = _downloadUrl;
        // Fallback order: the download URL, then the local path, then the item id. For example, a
        // download URL of "" and no local path leave item.getId() as the URL.
        if (TextUtils.isEmpty(_downloadUrl))
        {
            url = TextUtils.isEmpty(item.getLocalPath()) ? item.getId() : item.getLocalPath();
        }

        final List<Header> headers = new ArrayList<Header>();
        final Map<String, String> additionalHeaders = mDvConfiguration.getAdditionalHeaders();
        if (additionalHeaders != null)
        {

            for (Map.Entry<String, String> entry : additionalHeaders.entrySet())
            {
                final Header header = new Header(entry.getKey(), entry.getValue());
                headers.add(header);
            }
        }

        // Added after the configured extra headers, so if those already contain an Authorization
        // entry, both end up in the list.
        final Header authHeader = new Header("Authorization", mDvConfiguration.getFormattedAuthorizationHeaderValue(accessToken));
        headers.add(authHeader);

        // Identity encoding asks the server not to compress the body, so the stream handed out
        // carries the stored bytes.
        final Header acceptEncodingHeader = new Header("Accept-encoding", "identity");
        headers.add(acceptEncodingHeader);


        // Per-download parameters are sent as headers, not query parameters.
        // getAdditionalHttpParams must not return null.
        final Set<Map.Entry<String, String>> downloadHttpParams = getAdditionalHttpParams().entrySet();
        for (Map.Entry<String, String> entry : downloadHttpParams)
        {
            final Header header = new Header(entry.getKey(), entry.getValue());
            headers.add(header);
        }

        final Request request = new Request("GET", url, headers, null);

        if (!mCancelled)
        {
            int statusCode = -1;
            Response response = null;
            try
            {
                // An I/O failure is reported through notifyError, and the method returns null
                // without throwing.
                response = httpClient.execute(request, 120000, 5000);
            }
            catch (final IOException e)
            {
                _dvCallback.notifyError(e);
                return null;
            }

            PDStorageManagerException error = null;

            // With no response, statusCode stays -1 and falls through to the unsupported-status
            // branch.
            if (response != null)
            {
                statusCode = response.getStatus();
            }

            if (statusCode == 403 || statusCode == 401)
            {
                String body = Utilities.getBodyAsString(response);
                String reason = response.getReason();
                throw new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, statusCode, body, reason);
            }
            else if ((statusCode == 200) || (statusCode == 206))
            {
                TypedInput typedInput = null;
                if (response != null)
                {
                    typedInput = response.getBody();
                }
                try
                {
                    InputStream stream = null;
                    if (typedInput != null)
                    {
                        stream = typedInput.in();
                    }
                    // The stream is not closed here; reading it and closing it are left to the
                    // stream callback.
                    if (stream != null)
                    {
                        // hand the stream to the caller once, then drop the callback
                        final DvTransferOperation.DvTransferCallback transferCallback = _dvCallback;
                        final IPDFileKey key = item.getKey();
                        if (transferCallback.operation._streamCallback != null)
                        {
                            transferCallback.operation._streamCallback.onStart(transferCallback.operation._operationId, key, stream);
                            transferCallback.operation._streamCallback = null;
                        }
                    }
                    else
                    {
                        // A 200 or 206 reply without a body is reported as OPERATION_FAILED.
                        error = new PDStorageManagerException(CloudSDKException.ErrorCode.OPERATION_FAILED, "no stream available for download.");
                    }
                }
                catch (final IOException e)
                {
                    error = new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO, e);
                }
            }
            else
            {
                final String errorMessage = String.format("Unsupported status code in downloads: %d", statusCode);
                // For example, status 404 produces ERR_IO with the message "Unsupported status
                // code in downloads: 404".
                error = new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO, statusCode, 0, errorMessage);
            }

            if (error != null)
            {
                _dvCallback.notifyError(error);
            }
            else
            {
                // Success only marks the state as TERMINATED; no item is returned.
                _state = BPDPausableOperation.STATE.TERMINATED;
            }
        }

        return newItem;
    }

    @Override
    protected void endTransfer(final String targetFile, PDFileItem item)
    {

    }
}
