/*
 * Uploads a media file to the UCM storage service, as one multipart POST for small files or as a
 * resumable series of ranged PUTs, and turns each outcome into an UploadStatus. The instance
 * method runs the static upload inside an AsyncTask. That task's UI-thread callbacks forward
 * progress and a Boolean result to an optional Delegate and to optional listeners. Every path
 * first fetches a browser upload ticket from the BSCA REST service, which supplies the upload
 * token and the target URLs. The static fields mUploadChunkSize and mUploadToken carry state
 * between the static helpers, so uploadFile must set the chunk size before any chunk is sent.
 */
package com.att.android.digitallocker.async;

import android.os.AsyncTask;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.bsca.interfaces.rest.RestClient;
import com.att.android.digitallocker.model.UploadItem;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.android.digitallocker.upload.UploadQueueItems;
import com.att.android.digitallocker.upload.UploadService;
import com.att.android.digitallocker.upload.UploadService.UploadStatus;
import com.att.android.digitallocker.utils.DLConstants;
import com.att.android.digitallocker.utils.HttpClientFactory;
import com.att.android.digitallocker.utils.HttpMultipartClient;
import com.att.android.digitallocker.utils.HttpMultipartClient.Progress;
import com.att.android.digitallocker.utils.UserPreferenceMetadata;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.data.CreateBrowserUploadTicket;
import com.att.eds.digitallocker.bsca.actions.data.CreateBrowserUploadTicket.Request;
import com.att.eds.digitallocker.bsca.model.SessionError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only the callback targets and a ticket string exposed through accessors. All
 * network work happens in static methods, so an instance matters only for routing progress and
 * completion on the async path.
 */
public class FileUploader {

    private static final String TAG = "DigitalLocker.async.FileUploader";

    /**
     * Number of attempts doInBackground makes. At 1 the loop body runs exactly once, and a failed
     * status is returned without a second try.
     */
    private static final int MAX_NUMBER_OF_RETRIES = 1;

    /**
     * Set by getPartialUploadId from the Upload-id response header. Being static, it is shared by
     * all uploads; the resume logic reads the id back from the media item instead.
     */
    private static String uploadId = null;
    private String mUploadTicket;
    /**
     * Chosen by getFileUploadChunkSize at the start of each static uploadFile call, then read by
     * kickOffPartialUpload and sendChunksOfData. It is 0 until the first upload starts, so those
     * helpers depend on uploadFile running first.
     */
    private static long mUploadChunkSize = 0;

    /**
     * The trapoline to communicate with callers.
     */
    private HttpMultipartClient.Delegate mDelegate;

    /**
     * Optional. It is notified on the UI thread alongside mDelegate for every progress update.
     */
    private HttpMultipartClient.OnUploadProgressListener mOnUploadProgressListener;

    /**
     * Optional. It receives the final Boolean alongside mDelegate, but only when the task finishes
     * without being cancelled.
     */
    private HttpMultipartClient.OnUploadCompleteListener mOnUploadCompleteListener;

    public FileUploader() {
    }

    /**
     * Upload a file asynchronously.
     * 
     * @param uploadItem
     *            The upload item to be uploaded
     */
    public void uploadFile(UploadItem uploadItem) {
        // Each call creates a fresh task because an AsyncTask instance can be executed only once.
        // Storing the task on the item lets code that holds the item reach the running task.
        AsyncTask<UploadItem, Progress, Boolean> task = new FileUploadTask();
        uploadItem.setTask(task);
        task.execute(new UploadItem[] {
            uploadItem
        });
    }
    public String getUploadTicket() {
        return mUploadTicket;
    }

    public void setUploadTicket(String uploadTicket) {
        this.mUploadTicket = uploadTicket;
    }

    public HttpMultipartClient.Delegate getDelegate() {
        return mDelegate;
    }

    public void setDelegate(HttpMultipartClient.Delegate delegate) {
        this.mDelegate = delegate;
    }

    public HttpMultipartClient.OnUploadProgressListener getOnUploadProgressListener() {
        return mOnUploadProgressListener;
    }

    public void setOnUploadProgressListener(
            HttpMultipartClient.OnUploadProgressListener onUploadProgressListener) {
        this.mOnUploadProgressListener = onUploadProgressListener;
    }

    public HttpMultipartClient.OnUploadCompleteListener getOnUploadCompleteListener() {
        return mOnUploadCompleteListener;
    }

    public void setOnUploadCompleteListener(
            HttpMultipartClient.OnUploadCompleteListener onUploadCompleteListener) {
        this.mOnUploadCompleteListener = onUploadCompleteListener;
    }

    /*
     * Task used to upload a document to storage.
     */
    private class FileUploadTask extends AsyncTask<UploadItem, Progress, Boolean> implements
            HttpMultipartClient.Delegate {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * AsyncTask calls this instead of onPostExecute after cancellation, so neither mDelegate
         * nor the completion listener hears about a cancelled upload.
         */
        protected void onCancelled() {
            Log.i(TAG, "Task was canceled while running");
            super.onCancelled();
        }

        protected void onProgressUpdate(Progress... values) {
            // Runs on the UI thread for each publishProgress call. Only the first Progress of the
            // batch is forwarded, which matches onUploadProgress publishing one value at a time.
            Progress progress = values[0];
            super.onProgressUpdate(values);
            if (mDelegate != null) {
                mDelegate.onUploadProgress(progress);
            }
            if (mOnUploadProgressListener != null) {
                mOnUploadProgressListener.onUploadProgress(progress);
            }
        }

        /**
         * Runs on the worker thread and passes the task itself as the delegate. Progress reported
         * by the static upload code is therefore routed through publishProgress, and cancellation
         * is read back through shouldUploadBeCancelled. Only UploadStatus.SUCCESS counts as sent;
         * every other status, including UCM_FILE_CHUNK_SUCCESS, yields false.
         */
        protected Boolean doInBackground(UploadItem... uploadItem) {
            boolean fileSentSuccessfully = false;
            for (int i = 0; i < MAX_NUMBER_OF_RETRIES; i++) {
                UploadStatus status = uploadFile(uploadItem[0], this);
                if (status == UploadStatus.SUCCESS) {
                    fileSentSuccessfully = true;
                } else {
                    fileSentSuccessfully = false;
                }
                if (fileSentSuccessfully) {
                    break;
                }
            }
            return Boolean.valueOf(fileSentSuccessfully);
        }

        /**
         * Runs on the UI thread with the Boolean from doInBackground and reports it to both
         * optional callbacks in turn.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.i(TAG, "Task completed: " + result);
            if (mDelegate != null) {
                mDelegate.onUploadComplete(result.booleanValue());
            }
            if (mOnUploadCompleteListener != null) {
                mOnUploadCompleteListener.onUploadComplete(result.booleanValue());
            }
        }

        @Override
        public void onUploadProgress(Progress progress) {
            // Called from the upload code on the worker thread. publishProgress hands the value to
            // onProgressUpdate on the UI thread, so the callbacks never run on the worker.
            publishProgress(new Progress[] {
                progress
            });
        }

        @Override
        public boolean shouldUploadBeCancelled() {
            // Exposes AsyncTask's cancelled flag to HttpMultipartClient, which receives this task
            // as its delegate.
            return isCancelled();
        }

        @Override
        public void onUploadComplete(boolean success) {
            // Do nothing; completion is reported from onPostExecute.
        }
    }

    /*
     * Static methods for uploading files. These are also used by the async FileUploadTask.
     */
    public static UploadService.UploadStatus uploadFile(UploadItem uploadItem,
            HttpMultipartClient.Delegate delegate) {
    	UploadService.UploadStatus status = UploadService.UploadStatus.SUCCESS;
        File srcFile = new File(uploadItem.getMediaItem().getPath());
        long fileSize = srcFile.length();
        Log.d(TAG, "fileSize = " + fileSize);
        // Only files no larger than the chosen chunk size go through startUpload. Tracing
        // getFileUploadChunkSize, that means files of at most 524,288 bytes; an empty or missing
        // file has length 0 and also takes this path. A 600,000-byte file gets a 524,288-byte
        // chunk and goes partial, and a 3,000,000-byte file gets 1,048,576 and goes partial too.
        mUploadChunkSize = getFileUploadChunkSize(fileSize);
        if (fileSize <= mUploadChunkSize) {
            Log.d(TAG, "normal file upload...");
            status = startUpload(uploadItem, delegate);
        } else {
            // A stored upload id means an earlier partial session exists. The resume branch
            // therefore asks the server how far that session got instead of starting over.
            if (uploadItem.getMediaItem().getUploadId() == null) {
                Log.d(TAG, "initiate partial upload");
                status = initiatePartialUpload(uploadItem, delegate);
            } else if (uploadItem.getMediaItem().getUploadId() != null) {
                Log.d(TAG, "continue partial upload with uploadId");
                // A fresh ticket is requested for the resume because its ticket value becomes the
                // static mUploadToken. getPartialUploadStatus and the chunk PUTs both send that
                // token.
                Action action = getBrowserUploadTicket();
                CreateBrowserUploadTicket res;
                if (action instanceof CreateBrowserUploadTicket) {
                    res = (CreateBrowserUploadTicket) action;
                    if (action.isSuccessful()) {
                        Log.d(TAG, "action.isSuccessful()");
                        String mPartialUrl = res.getResponse().getPartialUploadUrl();
                        mUploadToken = res.getResponse().getTicket();

                        // Both values are required. The URL is the base for every partial request,
                        // and the token goes into each request's x-upload-token header.
                        if (mPartialUrl == null || mUploadToken == null) {
                        	status = UploadService.UploadStatus.UCM_UPLOAD_ERROR;
                        } else {
							try {
								// bytesWritten is the byte count the server reports as stored, and
								// kickOffPartialUpload starts its first range at that offset. For
								// example, 1,048,576 stored bytes of a 3,000,000-byte file resume
								// with the range 1048576-2097151.
								long bytesWritten = getPartialUploadStatus(mPartialUrl, uploadItem.getMediaItem().getUploadId());
								Log.d(TAG, "bytesWritten: " + bytesWritten);
								status = kickOffPartialUpload(uploadItem, bytesWritten, mPartialUrl, delegate);
							} catch (PartialUploadException e) {
								status = UploadService.UploadStatus.UCM_UPLOAD_ERROR;
								try {
									// An exception that carries an HTTP response is mapped through
									// the UCM error body in that response. An exception without a
									// response falls back to UCM_UPLOAD_ERROR.
									if (e.getResponse() != null) {
										status = handleUCMError(e
												.getResponse());
									} else {
										status = UploadService.UploadStatus.UCM_UPLOAD_ERROR;
									}
									Log.d(TAG,
											"getPartialUploadStatus exception status :"
													+ status);
								} catch (IOException ex) {
									// handleUCMError can throw while reading the error body, and
									// that read failure is reported as a network error.
									status = UploadService.UploadStatus.NETWORK_ERROR;
									Log.d(TAG,
											"getPartialUploadStatus IOException.. ex"
													+ ex.toString());
								}
							}
                        }

                    } else {
                        Log.d(TAG, "action.failed..");
                        // An INVALID_CREDENTIALS session error means the stored session token was
                        // not accepted, and it is reported as NO_SESSION. Any other ticket failure
                        // becomes BSCA_ERROR.
                        if (action.getResponse().getSessionError() != null
                                && action.getResponse().getSessionError().getType() 
                                	== SessionError.Type.INVALID_CREDENTIALS) {
                        	status = UploadService.UploadStatus.NO_SESSION;
                        } else {
                            status = UploadService.UploadStatus.BSCA_ERROR;
                        }
                    }
                }
            }
        }
        Log.d(TAG, "continue partial upload status :" + status);
        return status;
    }

    private static UploadService.UploadStatus startUpload(UploadItem uploadItem,
            HttpMultipartClient.Delegate delegate) {
    	 UploadService.UploadStatus status = UploadService.UploadStatus.SUCCESS;
        // send progress notification
        Progress progress = new Progress();
        // An initial Progress of 0 of 100 bytes is reported before any network call, so the caller
        // sees the upload start while the ticket request is still running.
        progress.uploadStartTime = new Date();
        progress.totalBytesSent = 0;
        progress.totalBytesToSend = 100;
        delegate.onUploadProgress(progress);
        // Builds the same ticket request as getBrowserUploadTicket, timed here for the log.
        Request request = new CreateBrowserUploadTicket.Request();
        CreateBrowserUploadTicket action = new CreateBrowserUploadTicket();
        request.setSessionToken(UserPreferenceMetadata.getString(
                DigitalLockerApplication.getAppContext(), "ATTLocker",
                "prefSessionToken"));
        request.setDeviceInfo(BSCAAdapter.getDefaultDeviceInfo());
        action.setRequest(request);
        RestClient restClient = new RestClient(action);
        long startTime = System.currentTimeMillis();
        CreateBrowserUploadTicket res = (CreateBrowserUploadTicket) restClient.executeAction();
        long duration = System.currentTimeMillis() - startTime;
        Log.d(TAG, "data.CreateBrowserUploadTicket: " + duration + " ms");
        if (!res.isSuccessful()) {
            Log.d(TAG, "Could not create an upload ticket");
            status = res.getResponse().getSessionError() != null
                    && res.getResponse().getSessionError().getType() 
                    	== SessionError.Type.INVALID_CREDENTIALS ? 
                    			UploadService.UploadStatus.NO_SESSION 
                    			: UploadService.UploadStatus.BSCA_ERROR;
        } else {
            CreateBrowserUploadTicket.Response response = res.getResponse();
            // The ticket authorises the upload as the Upload-Token form field, and the UCM URL is
            // the POST target.
            String uploadTicket = response.getTicket();
            String uploadUrl = response.getUcmUrl();

            HttpMultipartClient uploadClient = null;
            try {
                uploadClient = new HttpMultipartClient();
                uploadClient.setDelegate(delegate);
                uploadClient.addField("Upload-Token", uploadTicket);
                uploadClient.addField("Object-Name", uploadItem.getName());
                uploadClient.addField("X-Duplicate", "true");
                uploadClient.addField("Created-Date", deriveCreatedDate(uploadItem));
                uploadClient.addFile(new File(uploadItem.getMediaItem().getPath()));
                DefaultHttpClient client = HttpClientFactory.getHttpClientForUpload();
                HttpPost post = new HttpPost(uploadUrl);
                post.setEntity(uploadClient);
                startTime = System.currentTimeMillis();
                HttpResponse ucmResponse = client.execute(post);
                duration = System.currentTimeMillis() - startTime;
                Log.d("UCM-STATS", "upload: " + duration + " ms, size: "
                        + uploadClient.getContentLength());
                // On 200, a present and non-blank Content-Id header is the stored object's id. It
                // is trimmed and written to the upload item, the media item and the persisted
                // upload queue keyed by getLastUserIdHash(). A 200 without the header still
                // returns SUCCESS.
                if (ucmResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    Header[] hdrs = ucmResponse.getHeaders("Content-Id");
                    if (hdrs != null && hdrs.length > 0) {
                        String contentId = hdrs[0].getValue();
                        if (contentId != null && contentId.trim().length() > 0) {
                            uploadItem.setContentId(contentId.trim());
                            DigitalLockerApplication theApp = ((DigitalLockerApplication) DigitalLockerApplication
                                    .getAppContext());
                            uploadItem.getMediaItem().setId(contentId.trim());
                            UploadQueueItems.updateItemWithUcmId(theApp, theApp.getLastUserIdHash(),
                                    uploadItem.getMediaItem(), contentId.trim());
                        }
                    }
                } else {
                	status = handleUCMError(ucmResponse);
                }
                // Hands the connection back to the upload client's pool.
                EntityUtils.consume(ucmResponse.getEntity());
            } catch (FileNotFoundException e) {
            	// FileNotFoundException is a subclass of IOException, so it has to be caught
            	// first. It is reported as a read error rather than a network error.
            	status = UploadService.UploadStatus.FILE_READ_ERROR;
            } catch (IOException e) {
                // failure
                Log.d(TAG, "Upload failed");
                e.printStackTrace();
                // Determine if the failure was due to a file read error
                // (vs. a network failure).
                if ((uploadClient != null) && (uploadClient.didReadErrorOccur())) {
                	status = UploadService.UploadStatus.FILE_READ_ERROR;
                } else {
                	status = UploadService.UploadStatus.NETWORK_ERROR;
                }
            }
        }
        return status;
    }

    /*
     * Maps the UCM Response to an UploadStatus.
     */
    private static UploadService.UploadStatus getUCMStatus(int ucmStatus) {
    	// Any code not listed below maps to NETWORK_ERROR.
    	UploadService.UploadStatus status = UploadService.UploadStatus.NETWORK_ERROR;

        switch (ucmStatus) {
            case DLConstants.UCM_ERROR_OBJECT_TOO_LARGE:
                // File is too large
                status = UploadService.UploadStatus.UCM_OBJECT_TOO_LARGE;
                break;
            case 133:
                status = UploadService.UploadStatus.UCM_DUPLICATE_ERROR;
                break;
            case DLConstants.UCM_ERROR_QUOTA_EXEEDED:
                status = UploadService.UploadStatus.OVER_QUOTA_ERROR;
                break;
            // Five request-shape errors collapse into a single UCM_UPLOAD_ERROR, so callers cannot
            // tell them apart by status.
            case DLConstants.UCM_ERROR_MISSING_CALL_PARAMETER:
            case DLConstants.UCM_ERROR_INVAILD_PARAMETER:
            case DLConstants.UCM_ERROR_UPLOAD_TOKNE_MISSING:
            case DLConstants.UCM_ERROR_REQUEST_RANGE_NOT_AVAILABLE:
            case DLConstants.UCM_ERROR_CONTENT_LENGTH_MISSING:
                status = UploadService.UploadStatus.UCM_UPLOAD_ERROR;
                break;
            case DLConstants.UCM_ERROR_MAX_FILES:
                status = UploadService.UploadStatus.UCM_MAX_SAFE_FILES_ERROR;
                break;
            case DLConstants.UCM_ERROR_REQUEST_TIMED_OUT:
                status = UploadService.UploadStatus.UCM_TIME_OUT;
                break;
            default:
                status = UploadService.UploadStatus.NETWORK_ERROR;
                break;
        }
        return status;
    }

    /*
     * Gets the UCM error code from an UCM error reponse, *not* an HTTP error. UCM returns JSON for
     * erroneous responses.
     * 
     * If the "code" field cannot be grabbed, this method returns 0.
     */
    private static int getUCMErrorCode(StringBuffer ucmErrorResponse) {
        Object ucmErrorCode = 0; // fallback when no code can be read
        String response = ucmErrorResponse.toString();
        JSONObject json;
        try {
            json = new JSONObject(response);
            // json.get returns whatever type the JSON holds, and the cast below expects an
            // integer. For example, a body of {"code":7} yields 7.
            ucmErrorCode = json.get("code");
        } catch (JSONException e) {
            // Catching this because the 'code' value could not be read from
            // the UCM error. In this case, the upload status becomes
            // NETWORK_ERROR.
            e.printStackTrace();
        }
        Log.d(TAG, "(Integer)ucmErrorCode=" + (Integer) ucmErrorCode);
        return (Integer) ucmErrorCode;
    }

    /**
     * Given an upload item, figure out the date it would be uploaded with. This would be the first
     * non-null value in
     * <CODE>getDateModified<CODE>, <CODE> getDateAdded <CODE>, current date, formatted in GMT.
     * 
     * @param uploadItem
     *            the UploadItem to use to derive the upload date.
     */
    private static String deriveCreatedDate(UploadItem uploadItem) {
        String retval;
        // The pattern writes a literal +0000 offset. That offset is correct only because the
        // formatter's time zone is set to GMT on the next line; without it, local time would be
        // printed with a wrong offset.
        SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss +0000");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        if (uploadItem.getMediaItem().getDateModified() != null) {
            retval = formatter.format(uploadItem.getMediaItem().getDateModified());
            Log.d(TAG, " getDateModified Formatter string " + retval);
        } else if (uploadItem.getMediaItem().getDateAdded() != null) {
            retval = formatter.format(uploadItem.getMediaItem().getDateAdded());
            Log.d(TAG, " getDateAdded Formatter string " + retval);
        } else {
            // With neither date set, the current time is used, so repeated calls for the same item
            // can give different values.
            retval = formatter.format(new Date());
            Log.d(TAG, " new Date Formatter string " + retval);
        }
        return retval;
    }
    
    private static UploadService.UploadStatus handleUCMError(HttpResponse ucmResponse) throws IOException {
		 int ucmErrorCode = 0;
    	 UploadService.UploadStatus status = UploadService.UploadStatus.NETWORK_ERROR;
		 // A null response gives NETWORK_ERROR without reading anything. Otherwise the whole error
		 // body is read, its JSON code extracted and mapped through getUCMStatus. An IOException
		 // from reading the body propagates to the caller.
		 if (ucmResponse != null) {
		    // Grab the UCM error
		    Log.d(TAG, "Upload failed: HTTP response from UCM is " + ucmResponse.getStatusLine().getStatusCode());
			BufferedReader reader = new BufferedReader(new InputStreamReader(ucmResponse.getEntity().getContent()));								
			try {
			StringBuffer b = new StringBuffer();
			String s;
			while ((s = reader.readLine()) != null) {
				// Lines are rejoined with newlines. JSON parsing ignores that whitespace, so the
				// body's original line breaks need not be preserved.
				b.append(s).append('\n');
			}
			Log.d(TAG, "b = " + b.toString());
			if (b != null) {
				ucmErrorCode = getUCMErrorCode(b);
			}
            // Map UCM error code -> UploadStatus
        	Log.d(TAG, "errorCode = " + ucmErrorCode);
			status = getUCMStatus(ucmErrorCode);
			Log.d(TAG, "status = " + status.toString());
			} finally {
				// Closing the reader in finally also closes the response content stream when
				// reading throws.
				reader.close();
			}
		 }  
		 return status;
    }
    
    private static long getPartialUploadStatus(String ucmPartialUploadUrl, String uploadId) throws PartialUploadException {  
    	Log.d(TAG , "getPartialUploadStatus():");
        // The status URL is the partial-upload base URL with the upload id appended directly, so
        // any separator must already end the base URL.
        StringBuilder sb = new StringBuilder(ucmPartialUploadUrl);              
        sb.append(uploadId);
        StringBuilder sb2 = new StringBuilder();
        String line;
        BufferedReader reader = null;
        InputStream is;
        long bytesWritten = 0L;
    	try {
            HttpGet get = new HttpGet(sb.toString());
            // Uses the static mUploadToken, which the caller must have set from a fresh ticket
            // before this call.
            get.setHeader("x-upload-token", mUploadToken);
            DefaultHttpClient client = HttpClientFactory.getHttpClientForUpload();
            HttpResponse ucmResponse = client.execute(get);
            // On 200 the body is JSON whose "bytes" field is the number of bytes the server holds
            // for this upload id. A missing or non-numeric field raises JSONException, which is
            // wrapped below.
            if (ucmResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // read text in response
                is = ucmResponse.getEntity().getContent();
                reader = new BufferedReader(new InputStreamReader(is));
                while ((line = reader.readLine()) != null) {
                	sb2.append(line);
                }                       
				JSONObject o =  new JSONObject(sb2.toString()); 
		        bytesWritten = o.getLong("bytes");
            } else {
            	// A non-OK status is thrown with its response so the caller can map the UCM error
            	// body. I/O and JSON failures are wrapped with their cause instead.
            	throw new PartialUploadException(ucmResponse);
            }
        } catch (IOException e) {
        	throw new PartialUploadException(e);
        } catch (JSONException e) {
        	throw new PartialUploadException(e);
        } finally {
        	// Only the 200 path opens the reader. Close failures are swallowed so they cannot
        	// replace the result or a pending exception.
        	if (reader != null) {
        		try {
					reader.close();
				} catch (Exception e) {
		            // ignore
		        }
        	}
        }
    	return bytesWritten;
    }
 
    /**
     * Holds the current upload token, refreshed from each ticket request and sent as
     * x-upload-token by every partial-upload request. It is static, so all uploads in the process
     * share one value.
     */
    private static String mUploadToken = null;
    
    private static UploadStatus getPartialUploadId(String ucmPartialUploadUrl,
            UploadItem uploadItem, HttpMultipartClient.Delegate delegate) {
        Log.d(TAG, "getPartialUploadId():");
        // Cleared first so that a failed request leaves no id from an earlier file in the static
        // field.
        uploadId = null;
        UploadStatus status = UploadStatus.SUCCESS;
        Log.d(TAG, "ucmPartialUploadUrl:" + ucmPartialUploadUrl);
        StringBuilder sb = new StringBuilder(ucmPartialUploadUrl);
        // Builds the base URL, then the URL-encoded file name, then ?length= with the file size in
        // bytes. For example, a 3,000,000-byte file gets ?length=3000000, and a space in the name
        // is encoded as a plus sign.
        sb.append(URLEncoder.encode(uploadItem.getName()));
        sb.append("?length=");
        sb.append(new File(uploadItem.getMediaItem().getPath()).length());
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The POST carries an empty form body. The name and length travel in the URL, and the
            // token and created date travel in headers.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
            DefaultHttpClient client = HttpClientFactory.getHttpClientForUpload();
            HttpPost post = new HttpPost(sb.toString());
            post.setHeader("x-upload-token", mUploadToken);
            post.setHeader("X-Created-Date", deriveCreatedDate(uploadItem));
            post.setEntity(entity);
            long startTime = System.currentTimeMillis();

            long dura = System.currentTimeMillis() - startTime;

            HttpResponse ucmResponse = client.execute(post);
            long duration = System.currentTimeMillis() - startTime;
            Log.d(TAG, "start partial upload: " + duration + " ms");
            // A 204 No Content response opens a new session. The Upload-id header is saved on the
            // media item and persisted to the upload queue, which is what lets a later uploadFile
            // call take the resume branch. Without the header, nothing is stored and the status
            // remains SUCCESS.
            if (ucmResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                Header hdr = ucmResponse.getFirstHeader("Upload-id");
                if (hdr != null) {
                    uploadId = hdr.getValue();
                    uploadItem.getMediaItem().setUploadId(uploadId);
                    DigitalLockerApplication theApp = ((DigitalLockerApplication) DigitalLockerApplication
                            .getAppContext());
                    UploadQueueItems.updateItemWithUploadId(theApp, theApp.getLastUserIdHash(),
                            uploadItem.getMediaItem(), uploadId);
                    Log.d(TAG, "upload id for " + uploadItem.getName() + ":" + hdr.getValue());
                }
            } else {
                status = handleUCMError(ucmResponse);
                Log.d(TAG, "status = " + status.toString());
            }

        } catch (IOException e) {
            // I/O failures, including those thrown by handleUCMError while reading the error body,
            // become NETWORK_ERROR.
            e.printStackTrace();
            status = UploadStatus.NETWORK_ERROR;
        }
        return status;
    }

    private static UploadService.UploadStatus initiatePartialUpload(UploadItem uploadItem,
            HttpMultipartClient.Delegate delegate) {
        UploadStatus status = UploadStatus.SUCCESS;
        // The sequence is a ticket, then an upload id, then chunks from offset 0. Each step runs
        // only if the previous one succeeded.
        Action action = getBrowserUploadTicket();
        CreateBrowserUploadTicket res;
        if (action instanceof CreateBrowserUploadTicket) {
            res = (CreateBrowserUploadTicket) action;
            if (action.isSuccessful()) {
                String mPartialUrl = res.getResponse().getPartialUploadUrl();
                // The ticket value doubles as the upload token for all following partial requests
                // until kickOffPartialUpload refreshes it.
                mUploadToken = res.getResponse().getTicket();
                Log.d("TAG", "mPartialUrl =" + mPartialUrl);
                Log.d("TAG", "mUploadToken =" + mUploadToken);

                if (mPartialUrl == null || mUploadToken == null) {
                    Log.d("TAG", "stopping upload..");
                    status = UploadStatus.UCM_UPLOAD_ERROR;
                } else {
                    status = getPartialUploadId(mPartialUrl, uploadItem, delegate);
                    if (status == UploadStatus.SUCCESS) {
                        status = kickOffPartialUpload(uploadItem, 0L, mPartialUrl, delegate);
                    }
                }
            } else {
                if (action.getResponse().getSessionError() != null
                        && action.getResponse().getSessionError().getType() 
                        	== SessionError.Type.INVALID_CREDENTIALS) {
                	status = UploadStatus.NO_SESSION;
                } else {
                	status = UploadStatus.BSCA_ERROR;
                }
            }
        }
        Log.d("TAG", "status =" + status);
        return status;
    }

    private static UploadService.UploadStatus kickOffPartialUpload(UploadItem uploadItem,
            long bytesWritten, String ucmPartialUploadUrl, HttpMultipartClient.Delegate delegate) {
        // send progress notification
        Progress progress = new Progress();
        progress.uploadStartTime = new Date();
        progress.totalBytesSent = 0;
        progress.totalBytesToSend = 100;
        delegate.onUploadProgress(progress);

        File file = new File(uploadItem.getMediaItem().getPath());
        // start partial upload and send data in chunks
        UploadStatus status = UploadStatus.SUCCESS;
        long fileSize = file.length();
        long from = bytesWritten;
        long to = from;
        // The loop covers inclusive byte ranges from the resume offset to the last byte. For a
        // 3,000,000-byte file with 1,048,576-byte chunks, the ranges are 0-1048575,
        // 1048576-2097151, and then 2097152-2999999, because 2097152 plus 1048576 exceeds the
        // size. When the offset is already at or past the file size, the loop is skipped and
        // SUCCESS is returned.
        while (from <= (fileSize - 1)) {
            if ((from + mUploadChunkSize) > fileSize) {
                to = fileSize - 1;
            } else {
                to = from + mUploadChunkSize - 1;
            }

            status = sendChunksOfData(uploadItem, ucmPartialUploadUrl, delegate, fileSize, from, to);
            // After an intermediate chunk, a new ticket is fetched and its value becomes the token
            // for the next PUT. If that request fails, the previous token stays in mUploadToken.
            if (status == UploadStatus.UCM_FILE_CHUNK_SUCCESS) {
                Log.d(TAG, "getting new upload token for next chunk");
                Action action = getBrowserUploadTicket();
                CreateBrowserUploadTicket res;
                if (action.isSuccessful()) {
                    res = (CreateBrowserUploadTicket) action;
                    mUploadToken = res.getResponse().getTicket();
                } else {
                    Log.d(TAG, "getting upload token failed");
                }
            }
            from += mUploadChunkSize;
            // The loop stops on anything but UCM_FILE_CHUNK_SUCCESS, which means SUCCESS from a
            // final chunk or an error status. If the last range is sent and still returns
            // UCM_FILE_CHUNK_SUCCESS, the loop ends on the offset check and that status is
            // returned.
            if (status != UploadStatus.UCM_FILE_CHUNK_SUCCESS) {
                Log.d(TAG, "status = " + status.toString());
                break;
            }
        }
        Log.d(TAG, "end of sending chunks");
        return status;
    }

    /**
     * Synchronously runs the CreateBrowserUploadTicket REST action with the stored session token
     * and default device info. Callers check isSuccessful and read the ticket and URLs from its
     * response. Because it blocks, it runs on the worker thread like the rest of the static upload
     * path.
     */
    public static Action getBrowserUploadTicket() {
        Request request = new CreateBrowserUploadTicket.Request();
        CreateBrowserUploadTicket action = new CreateBrowserUploadTicket();
        request.setSessionToken(UserPreferenceMetadata.getString(
                DigitalLockerApplication.getAppContext(), "ATTLocker",
                "prefSessionToken"));
        request.setDeviceInfo(BSCAAdapter.getDefaultDeviceInfo());
        action.setRequest(request);
        RestClient restClient = new RestClient(action);
        return (CreateBrowserUploadTicket) restClient.executeAction();
    }

    private static UploadService.UploadStatus sendChunksOfData(UploadItem uploadItem,
            String ucmPartialUploadUrl, HttpMultipartClient.Delegate delegate, long fileSize,
            long from, long to) {
        HttpMultipartClient uploadClient = null;
        UploadStatus status = UploadStatus.SUCCESS;

        // The PUT target is the partial-upload base URL followed by the upload id stored on the
        // media item.
        StringBuilder sb = new StringBuilder(ucmPartialUploadUrl)
                .append(uploadItem.getMediaItem().getUploadId());
        HttpPut put = new HttpPut(sb.toString());
        try {
            uploadClient = new HttpMultipartClient();
            uploadClient.setPartialUpload(true);
            uploadClient.setDelegate(delegate);
            uploadClient.addFile(new File(uploadItem.getMediaItem().getPath()));

            uploadClient.setChunkRange(from, to, mUploadChunkSize);
            DefaultHttpClient client = HttpClientFactory.getHttpClientForUpload();
            put.addHeader("x-upload-token", mUploadToken);
            // The Content-Range value has the form bytes first-last/total, with inclusive ends.
            // For example, the first chunk of a 3,000,000-byte file with 1,048,576-byte chunks is
            // bytes 0-1048575/3000000.
            put.addHeader("content-range", "bytes " + String.valueOf(from) + "-"
                    + String.valueOf(to) + "/" + String.valueOf(fileSize));
            put.addHeader("X-Duplicate", "true");
            put.setEntity(uploadClient);
            long startTime = System.currentTimeMillis();
            Log.d(TAG, "http execute:");
            HttpResponse ucmResponse = client.execute(put);
            Log.d(TAG,
                    "Http Response Code :=" + ucmResponse.getStatusLine().getStatusCode());
            long duration = System.currentTimeMillis() - startTime;
            Log.d(TAG,
                    "upload: " + duration + " ms, size: " + uploadClient.getContentLength());
            // A 204 response means the chunk was accepted. When Content-Id is present, the object
            // id is stored as in startUpload and SUCCESS is returned; a header with a blank value
            // returns the initial SUCCESS without storing an id. A 204 without the header yields
            // UCM_FILE_CHUNK_SUCCESS, so the loop continues.
            if (ucmResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                Header[] hdrs = ucmResponse.getHeaders("Content-Id");
                if (hdrs != null && hdrs.length > 0) {
                    // A Content-Id header marks the last chunk of the file.
                    String contentId = hdrs[0].getValue();
                    if (contentId != null && contentId.trim().length() > 0) {
                        uploadItem.setContentId(contentId.trim());
                        Log.d(TAG, "Partial upload success ..Content Id: ="
                                + contentId.trim());
                        DigitalLockerApplication theApp = ((DigitalLockerApplication) DigitalLockerApplication
                                .getAppContext());
                        uploadItem.getMediaItem().setId(contentId.trim());
                        UploadQueueItems.updateItemWithUcmId(theApp, theApp.getLastUserIdHash(),
                                uploadItem.getMediaItem(), contentId.trim());
                        status = UploadStatus.SUCCESS;
                    }
                    return status;
                }
                status = UploadStatus.UCM_FILE_CHUNK_SUCCESS;
                Log.d(TAG, "chunk upload success");
            } else {
                status = handleUCMError(ucmResponse);
            }
        } catch (FileNotFoundException e) {
        	// Caught before IOException because it is a subclass, and reported as a read error as
        	// in startUpload.
        	status = UploadService.UploadStatus.FILE_READ_ERROR;
        } catch (IOException e) {
            Log.d(TAG, "Upload failed.." + e.toString());
            e.printStackTrace();
            // Determine if the failure was due to a file read error
            // (vs. a network failure).
            if ((uploadClient != null) && (uploadClient.didReadErrorOccur())) {
                status = UploadService.UploadStatus.FILE_READ_ERROR;
            } else {
            	status = UploadService.UploadStatus.NETWORK_ERROR;
            }
        }
        return status;
    }

    private static long getFileUploadChunkSize(long fileSize) {
        // Files up to 1,048,576 bytes (1 MiB), including a length of 0, get 524,288-byte chunks.
        // Larger files below 1 GiB get 1,048,576-byte chunks, and files of 1 GiB or more get
        // 5,242,880. Every length falls in one branch, so the initial value is returned only
        // through the first.
        long bufferSize = 0x80000;
        if (fileSize <= 0x100000) {
            bufferSize = 0x80000;
        } else if (fileSize > 0x100000 && fileSize < 0x40000000) {
            bufferSize = 0x100000;
        } else if (fileSize >= 0x40000000) { // if file size is at least 1
            // GB, buffer size to use is 5MB
            bufferSize = 5 * 0x100000;
        }
        Log.d(TAG, "upload chunk size = " + bufferSize);
        return bufferSize;
    }
}
