/*
 * Builds upload and download operations that all share one RESTDispatcher and HttpUtils created in
 * the constructor. Settings are read from the Configuration each time they are needed:
 * defaultServer when a download runs, and bufferSize at every create call. The session token and
 * client version are mutable fields that operations read when they run, so setters must be called
 * first. handleError() turns a failed REST call into a callback error, parsing an OSG JSON error
 * body when the response has one. findHeader() is the shared case-insensitive header lookup.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.operations;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.osg.model.Errors;
import com.bridato.lcc.osg.model.OSGObject;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTException;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OSGJSONConvertor;
import com.minonia.cloudsdk.utils.Utilities;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Factory for OSG upload and download operations.
 */
public class OSGOperationFactory {

  private static final String TAG = "OSGOperationFactory";

  private final Platform platform;
  private final Configuration configuration;
  private final Log log;

  private final RESTDispatcher dispatcher;

  private final HttpUtils httpUtils;
  /**
   * Only the first entry is used elsewhere: as the declared content type and as the prefix that
   * marks a JSON error body.
   */
  private static final String JSON_CONTENT_TYPES[] = { "application/vnd.bridato.object-1.0+json" };

  /**
   * Stays null until setSessionToken(); DownloadOperation.run() passes it with each request.
   */
  private String sessionToken;

  private String clientVersion;

  /**
   * Constructs the OSGOperationFactory for the specified platform and
   * settings.
   */
  public OSGOperationFactory( final Platform platform,
                              final Configuration configuration,
                              final String clientApplicationId,
                              final String nonce)
  {
    this.configuration = configuration;
    this.platform = platform;
    log = this.platform.getLog();
    log.verbose(TAG, TAG+" constructor");

    HttpManager httpManager = this.platform.getHttpManager();

    final LCCObject osgObject = new OSGObject();
    // Error bodies are mapped to the Errors model, and only OSGObject is registered as a response
    // type.
    dispatcher = new RESTDispatcher(httpManager,
                                    new LCCObject[] { osgObject },
                                    new Errors().getClass(),
                                    null,
                                    JSON_CONTENT_TYPES,
                                    "http://osg.bridato.com/ns/1.0",
                                    log);

    httpUtils =
        new HttpUtils(this.platform);
    sessionToken=null;
    clientVersion=null;
  }

  public final void setSessionToken(final String sessionToken) {
      this.sessionToken = sessionToken;
  }

  public final void setClientVersion(final String clientVersion) {
      this.clientVersion = clientVersion;
  }

  public final String getSessionToken() {
      return sessionToken;
  }

  public final String getClientVersion() {
      return clientVersion;
  }

  static String getContentType() {
      return JSON_CONTENT_TYPES[0];
  }

  final String getDefaultServer()
  {
    return configuration.getProperty("defaultServer");
  }

  /**
   * Throws NumberFormatException if the property is missing or not an integer, which makes the
   * create call fail.
   */
  private int getBufferSize()
  {
    return Integer.parseInt(configuration.getProperty("bufferSize"));
  }


  /**
   * Creates an UploadOperation to upload a file to OSG.
   */
  public final UploadOperation createUpload(
      String parentId,
      String localPath,
      Boolean checksumEnabled,
      int numberOfRetries,
      Object tag,
      LCCCallback callback, boolean dlgMode
    )
  {
    // Differs from the overload below only in passing -1L and true where that one passes -1 and
    // false; UploadOperation defines what these mean.
    return new UploadOperation(this,
                               parentId,
                               localPath,
                               checksumEnabled,
                               getBufferSize(),
                               -1L,
                               true,
                               tag,
                               callback,
                               dispatcher,
                               httpUtils,
                               platform,
                               dlgMode);
  }

  /**
   * Creates an UploadOperation to upload a file to OSG.
   */
  public final UploadOperation createUpload(
      String parentId,
      String localPath,
      Boolean checksumEnabled,
      Object tag,
      LCCCallback callback, boolean dlgMode)
  {
    return new UploadOperation(this,
                               parentId,
                               localPath,
                               checksumEnabled,
                               getBufferSize(),
                               -1,
                               false,
                               tag,
                               callback,
                               dispatcher,
                               httpUtils,
                               platform,
                               dlgMode);
  }
  /**
   * Re-creates an UploadOperation from serialized state.
   */
  public final UploadOperation createUploadFromBytes(
                                      byte[] state,
                                      Object tag,
                                      LCCCallback callback)
    throws IOException
  {
    // state must be bytes produced by the upload's own serialization; truncated input throws
    // IOException.
    return new UploadOperation(this,
                               state,
                               tag,
                               callback,
                               dispatcher,
                               httpUtils,
                               platform);
  }

  /**
   * Creates a DownloadOperation to download a file from OSG.
   */
  public final DownloadOperation createDownload(String contentId,
                                 String localPath,
                                 Object tag,
                                 DownloadOperation.DownloadLCCCallback callback, boolean mode)
  {
    return new DownloadOperation(this,
                                 contentId,
                                 localPath,
                                 getBufferSize(),
                                 tag,
                                 callback,
                                 dispatcher,
                                 httpUtils,
                                 platform,
                                 mode);
  }

  /**
   * Re-creates a DownloadOperation from state saved by serialize().
   */
  public final DownloadOperation createDownloadFromBytes(byte[] state,
                                         Object tag,
                                         DownloadOperation.DownloadLCCCallback callback)
    throws IOException
  {
    // state must come from DownloadOperation.serialize(); an IOException here means the bytes were
    // truncated or in another layout.
    return new DownloadOperation(this,
                                 state,
                                 tag,
                                 callback,
                                 dispatcher,
                                 httpUtils,
                                 platform);
  }

  /**
   * Turns a failure into exactly one callback.onError() call, except for a 401 without a JSON
   * body, which reports nothing.
   */
  final void handleError(Throwable t, LCCCallback callback)
  {
  	// Only a RESTException carries a status, headers and body stream; any other Throwable is
  	// simply mapped.
  	if (t instanceof RESTException)
  	{
  		RESTException e = (RESTException) t;
  		InputStream in = e.getInputStream();
  		KeyValuePair[] headers = e.getHeaders();
  		String contentType = findHeader(headers, "Content-Type");
  		log.warning(TAG, "handleError, RESTException with status code "+e.getStatusCode());
  		// A prefix match, so a value with parameters, such as a charset after the media type,
  		// still counts as the OSG JSON error type.
  		if (contentType != null && contentType.startsWith(JSON_CONTENT_TYPES[0]))
  		{
  			log.warning(TAG, "handleError, contentType="+contentType);
  			try {
  				if (in != null) {
  					String errorsAsString = OSGJSONConvertor.readStreamToString(in);
  					// A null or empty body has no details to parse, so the original exception is
  					// mapped instead.
  					if (errorsAsString != null && !errorsAsString.equals("")) {
  						// Errors object is parsed
  						JSONObject errorsAsJson = new JSONObject(errorsAsString);
  						// The parsed Errors object replaces the raw body, so the new exception
  						// carries no content stream.
  						RESTException restException = new RESTException(e.getStatusCode(), headers, OSGJSONConvertor.parseErrors(errorsAsJson), null /*content*/, null);
  						callback.onError(ThrowableMapper.map(restException));
  					} else {
  						callback.onError(ThrowableMapper.map(t));
  					}
  				} else {
  					callback.onError(ThrowableMapper.map(t));
  				}
  			} catch (IOException ex) {
  				log.warning(TAG, "handleError, can't read details, throw new exception");
  				// The error details couldn't be read: report the HTTP exception
  				// wrapped in a PDStorageManagerException.
  				callback.onError(new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION,
  						e.getStatusCode(),
  						Utilities.convertHeaders(e.getHeaders()),
  						e.getMessage(), e));
  			} catch (Exception ex) {
  				// Other failures while parsing, such as a malformed body rejected by JSONObject,
  				// fall back to mapping the original exception.
  				log.warning(TAG, "handleError, error caught, throw new exception");
  				callback.onError(ThrowableMapper.map(e));
  			} finally {
  				// In the JSON branch the stream is closed in every case, because the body has been
  				// consumed or abandoned.
  				if (in != null)	{
  					try	{
  						in.close();
  					}	catch (IOException ex){
  						log.logError(TAG, "exception ", ex);
  					}
  				}
  			}
  		} else {
  			log.warning(TAG, "handleError, no content-type");
  			// For a non-401 status the open stream becomes the new exception's content and is not
  			// closed here. A 401 closes the stream and sends no callback.
  			if (401 != e.getStatusCode()) {
  				RESTException restException = new RESTException(e.getStatusCode(), headers, null, in /*content*/, null);
  				callback.onError(ThrowableMapper.map(restException));
  			} else if (in != null) {
  				try {
  					in.close();
  				} catch (IOException ex) {
  					log.logError(TAG, "exception ", ex);
  				}
  			}
  		}
  	} else {
  		log.warning(TAG, "handleError, not a RESTException: "+t.getClass().getName());
  		callback.onError(ThrowableMapper.map(t));
  	}
  }

    /**
     * Matches names case-insensitively and returns the first match, or null when none is found.
     * headers must not be null.
     */
    static String findHeader(KeyValuePair[] headers, String name) {
    	for (int i = 0; i < headers.length; i++) {
    		KeyValuePair header = headers[i];
    		if (header.getKey().equalsIgnoreCase(name)) {
    			return header.getValue();
    		}
    	}
    	return null;
    }
}
