/*
 * Runs one HTTP operation for a request manager and writes its outcome to a store keyed by the
 * operation id. A subclass supplies the method, URL suffix, parameters, headers, ETag, body and
 * response parsing through the abstract hooks. run() builds the URL, sends the request through the
 * shared manager's client and follows 301/302 redirects, plus one re-authentication after a 401.
 * It then maps the HTTP status to a status and error type and reports the result through
 * setResponse or the subclass's saveResponse. Callers must set the context, manager object,
 * service URL, operation id and status code 1 before run() will send anything.
 */
package com.vallevel.service.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.IHttpClient;
import com.vallevel.httpclient.IHttpResponse;
import com.vallevel.service.request.RequestManager.RequestManagerShareObject;
import com.vallevel.tools.IoUtils;
import com.vallevel.tools.IoUtils.IStreamCopyListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Runs on a worker thread through Runnable and receives upload progress callbacks as an
 * IStreamCopyListener.
 */
public abstract class BAbstractRequestConnector implements IStreamCopyListener, Runnable
{
    protected final static boolean LOCAL_DEBUG = false;

    /**
     * Each constant is the index of its verb in METHODS, so METHODS[METHOD_PUT] is "PUT"; run()
     * passes any getMethod() value outside 0 to 4 to doExtraMethod.
     */
    public final static int METHOD_GET = 0;
    public final static int METHOD_POST = 1;
    public final static int METHOD_PUT = 2;
    public final static int METHOD_DELETE = 3;
    public final static int METHOD_SIMULATE = 4;
    public final static String METHODS[] = { "GET", "POST", "PUT", "DELETE", "SIMULATE" };

    /**
     * Null is the value isAuthByToken treats as "no token", since TextUtils.isEmpty returns true
     * for null.
     */
    public final static String INVALID_TOKEN_VALUE = null;

    /**
     * These four references are set together by setParameters and are only logged in this class;
     * subclasses read them.
     */
    public String _stringParameters[];
    protected int _integerParameters[];
    protected Bundle _bundleParameter;
    protected long _longParameters[];

    protected String _serviceUrl;
    protected int _operationId;
    protected int _requestType;
    protected int _requestMode;
    protected int _statusCode;
    protected int _errorType;

    /**
     * Reset to -1 at the start of each run() and set from the response; a value still at -1 after
     * the send means no status was received.
     */
    protected int _iHttpStatusCode = -1;
    protected Map<String, String> _responseHeaders;
    /**
     * Incremented only when the manager's operationEnded returns true, and passed to the store
     * with error responses.
     */
    protected int _retried = 0;
    /**
     * Stays -1 unless buildBody encodes body parameters itself; the value is handed to the client
     * as the upload size.
     */
    protected long _inputSize = -1;

    protected Context _context;
    protected RequestManagerShareObject _requestManagerShareObject;
    /**
     * Assigned inside run() from the manager, so cancel() has nothing to stop before run() reaches
     * that point.
     */
    protected IHttpClient _client;

    // -----------------------------------------------------
    // parameters
    // -----------------------------------------------------
    protected String _username;
    protected String _password;
    protected String _msisdn;
    protected String _authToken;

    public static final String HEADER_FIELD_LOCATION = "Location";
    public static final String PARAM_ERROR_TYPE = "errortype";
    public static final String PARAM_ITEM_URL = "itemURL";
    public static final String PARAM_ITEM_NAME = "itemName";
    public static final String PARAM_OPERATION_ID = "operationId";
    public static final String PARAM_FILE_TYPE = "filetype";
    public static final String PARAM_FILENAME = "fileName";
    public static final String PARAM_FILESIZE = "fileSize";
    public static final String PARAM_CURRENT_SIZE = "currentSize";
    public static final String PARAM_TOKEN = "token";

    /**
     * Always false, because any value ANDed with false is false.
     */
    protected static boolean LOCAL_DEBUG_ELEMENT = CoreConfig.DEBUG & false;

    /**
     * Returns 0 unless a subclass overrides it.
     */
    protected int getThreadPoolClass()
    {
        return 0;
    }

    public String getServiceUrl()
    {
        return _serviceUrl;
    }

    public void setStatusCode(int statusCode)
    {
        _statusCode = statusCode;
    }

    public int getStatusCode()
    {
        return _statusCode;
    }

    public void setErrorType(int errorType)
    {
        this._errorType = errorType;
    }

    public void setRetried(int retried)
    {
        this._retried = retried;
    }

    public void setCredentials(String username, String password)
    {
        _username = username;
        _password = password;
    }

    /**
     * Returns true when _authToken is null or empty; run() only configures basic authentication in
     * that case, since a non-empty token is already sent in the Authorization header.
     */
    public boolean isAuthByToken()
    {
        return TextUtils.isEmpty(_authToken);
    }

    public void setMsisdn(String msisdn)
    {
        this._msisdn = msisdn;
    }

    public void setAuthtoken(String token)
    {
        this._authToken = token;
    }

    public void setContext(Context context)
    {
        this._context = context;
    }

    public void setRequestManager(RequestManagerShareObject requestManagerShareObject)
    {
        this._requestManagerShareObject = requestManagerShareObject;
    }

    public void setServiceUrl(String serviceUrl)
    {
        this._serviceUrl = serviceUrl;
    }

    public void setOperationId(int operationId)
    {
        this._operationId = operationId;
    }

    public void setRequestType(int requestType)
    {
        this._requestType = requestType;
    }

    public void setRequestMode(int requestMode)
    {
        this._requestMode = requestMode;
    }

    /**
     * Stores the caller's array and Bundle references as given.
     */
    public void setParameters(String stringParameters[], int integerParameters[], long longParameters[], Bundle bundleParameter)
    {
        _stringParameters = stringParameters;
        _integerParameters = integerParameters;
        _longParameters = longParameters;
        _bundleParameter = bundleParameter;
    }

    protected long getInputSize()
    {
        return _inputSize;
    }

    /**
     * Sends the request, handles the response and always reports back to the manager in the
     * finally block, even after an exception.
     */
    public void run()
    {
        Thread.yield();

        _iHttpStatusCode = -1;
        boolean error = false;
        int status = -1;
        String url = null;
        boolean retry = false;
        boolean removeCacheInAuthenticator = false;

        // buildUrl returns null when the service URL is empty, which ends the operation here with
        // status -2 and error type 10 before any client is obtained.
        url = buildUrl();
        if (TextUtils.isEmpty(url))
        {
            Log.e(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "Request URL is empty.");
            _errorType = 10;
            setResponse(-2, null, _errorType, -1);
            // The operation is removed rather than ended, so the manager's retry decision in
            // operationEnded is never reached for this case.
            if (_requestManagerShareObject != null)
                _requestManagerShareObject.operationRemoved(_operationId);
            return;
        }

        // Only status code 1 starts a network call; any other value is reported unchanged in the
        // else branch.
        if (_statusCode == 1)
        {
            _errorType = 0;

            try
            {
                // create client
                _client = _requestManagerShareObject.getHttpClient(_requestMode);
                IHttpResponse response = null;

                // update request header
                Map<String, String> headers;
                // Order matters because later puts replace earlier ones: subclass headers come
                // first, then the token and ETag headers, and the manager's shared headers are
                // added last, so they win on any duplicate key.
                headers = new HashMap<String, String>();
                getHeaders(headers);

                // token based auth header
                if (!TextUtils.isEmpty(_authToken))
                {
                    // With token "abc" the header value becomes NWB token="abc" authVersion="1.0".
                    headers.put("Authorization", "NWB token=\"" + _authToken
                            + "\" authVersion=\"1.0\"");
                }

                // ETAG
                String etag = getEtag();
                // A non-null ETag makes the request conditional, and a 304 answer is then routed
                // to onResultNotModified.
                if (etag != null)
                    headers.put("If-None-Match", etag);

                // extra ETAG
                setExtraEtag(etag, headers);

                // add extra headers if defined
                if (_requestManagerShareObject.getHeaders() != null && _requestManagerShareObject.getHeaders().size() > 0)
                    headers.putAll(_requestManagerShareObject.getHeaders());

                // Credentials are always passed to the client, but run() decides separately
                // whether basic authentication is switched on.
                _client.setCredentials(_username, _password);
                // basic authentication on https or when forced, if required
                if (isAuthByToken())
                {
                    boolean requestedForceBasicAuthentication = url.startsWith("https://") || _requestManagerShareObject.isBasicAuthenticationForced();
                    _client.setBasicAuthentication(requestedForceBasicAuthentication && isBasicAuthenticationRequired());
                }

                // The loop repeats only when isRedirectUrl is set, either by a 301/302 that has a
                // Location header or by the single 401 re-authentication.
                boolean isRedirectUrl = false;
                String redirectUrl = "";
                do
                {
                    isRedirectUrl = false;

                    // The body is rebuilt on every pass because the stream from the previous pass
                    // was consumed by the earlier send.
                    InputStream body = buildBody();
                    // use redirectUrl after a 301 or 302 response
                    if (!TextUtils.isEmpty(redirectUrl))
                        url = redirectUrl;

                    // ---------------------
                    // Send the request
                    // ---------------------
                    try
                    {
                        // The start time measures only the send and the status handling, and is
                        // used for the debug log below.
                        long start = System.currentTimeMillis();
                        int method = getMethod();

                        String infos = "";
                        if (CoreConfig.DEBUG)
                        {
                            if (_requestManagerShareObject != null)
                                infos = "network: " + _requestManagerShareObject.getNetWorkType();
                        }
                        // GET and DELETE send no body; POST and PUT stream the body with its size
                        // and the subclass's progress listener.
                        switch (method)
                        {
                            case METHOD_GET:
                            {
                                if (CoreConfig.DEBUG)
                                {
                                    Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + infos + " METHOD_GET url: " + url + " size: "
                                            + getInputSize() + " operationId = " + _operationId);
                                }
                                response = _client.get(url, headers);
                                break;
                            }
                            case METHOD_POST:
                            {
                                if (CoreConfig.DEBUG)
                                {
                                    Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + infos + " METHOD_POST url: " + url + " size: "
                                            + getInputSize() + " operationId = " + _operationId);
                                }
                                response = _client.post(url, headers, body, getInputSize(),
                                        getInputStreamListener());
                                break;
                            }
                            case METHOD_PUT:
                            {
                                if (CoreConfig.DEBUG)
                                {
                                    Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + infos + " METHOD_PUT url: " + url + " size: "
                                            + getInputSize() + " operationId = " + _operationId);
                                }
                                response = _client.put(url, headers, body, getInputSize(),
                                        getInputStreamListener());
                                break;
                            }
                            case METHOD_DELETE:
                            {
                                if (CoreConfig.DEBUG)
                                {
                                    Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + infos + " METHOD_DELETE url: " + url + " size: "
                                            + getInputSize() + " operationId = " + _operationId);
                                }
                                response = _client.delete(url, headers);
                                break;
                            }
                            // No request is sent; the null response is handled below by parsing
                            // getSimulatedResponse().
                            case METHOD_SIMULATE:
                            {
                                if (CoreConfig.DEBUG)
                                {
                                    Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "METHOD_SIMULATE");
                                }
                                response = null;
                                break;
                            }
                            // Any method code the base class does not know is delegated to the
                            // subclass with the same URL, headers, body and size.
                            default:
                            {
                                if (CoreConfig.DEBUG)
                                {
                                    Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + infos + " doExtraMethod url: " + url
                                            + " size: " + getInputSize() + " operationId = " + _operationId);
                                }
                                response = doExtraMethod(method, url, headers, body, getInputSize(),
                                        getInputStreamListener());
                                break;
                            }
                        }

                        long duration = System.currentTimeMillis() - start;

                        // ------------------------
                        // Read response header
                        // ------------------------
                        if (response == null)
                        {
                            // A simulated run parses getSimulatedResponse() (null by default) and
                            // saves it, leaving error false.
                            if (method == METHOD_SIMULATE)
                            {
                                parseResponse(getSimulatedResponse());
                                saveResponse();
                            }
                            else
                            {
                                // A null response from a real method is treated as a network
                                // failure: error type 20, status -2.
                                _errorType = 20;
                                error = true;
                                status = -2;
                                _iHttpStatusCode = -1;
                            }
                            if (_requestManagerShareObject != null)
                                _requestManagerShareObject.checkNetworkReachability();
                        }
                        else
                        {
                            _iHttpStatusCode = response.getStatusCode();
                            // A status of 0 or -1 with a connected network sets error type 26
                            // without flagging an error, so the finally block can let the manager
                            // decide whether to retry.
                            if(_iHttpStatusCode == 0 || _iHttpStatusCode == -1)
                            {
                                Log.e(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "No status code received: communication error.");
                                if (_requestManagerShareObject != null && _requestManagerShareObject.isNetworkConnected())
                                {
                                    _errorType = 26;
                                    error = false;
                                }
                                else
                                {
                                    _errorType = 20;
                                    error = true;
                                    if (_requestManagerShareObject != null)
                                        _requestManagerShareObject.checkNetworkReachability();
                                }
                                status = -2;
                            }
                            else if (_iHttpStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED)
                            {
                                // Status 5 is recorded, and the subclass's return value decides
                                // whether this counts as an error.
                                status = 5;
                                _errorType = 0;
                                // inherited
                                error = onResultNotModified();
                            }
                            else if (_iHttpStatusCode == HttpURLConnection.HTTP_MOVED_PERM || _iHttpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP)
                            {
                                // Without a non-empty Location header nothing is set, so the loop
                                // ends and no error response is written.
                                if (response.getHeaders().containsKey(HEADER_FIELD_LOCATION))
                                {
                                    String location = response.getHeaders().get(HEADER_FIELD_LOCATION);
                                    if (!TextUtils.isEmpty(location))
                                    {

                                        URL oldUrl = new URL(url);
                                        redirectUrl = new URL(oldUrl, location).toString();

                                        if (CoreConfig.DEBUG)
                                            Log.d(CoreConfig.SYNC_CORE_TAG,
                                                    getTAGLog() + "process redirect url is " + redirectUrl);

                                        retry = true;
                                        isRedirectUrl = true;
                                        // Basic authentication is turned on for the redirected
                                        // request whatever the earlier decision was.
                                        _client.setBasicAuthentication(true);
                                    }
                                }
                            }
                            else if(_iHttpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                            {
                                // The retry flag limits re-authentication to one attempt; because
                                // a redirect also sets retry, a 401 after a redirect goes straight
                                // to error type 401.
                                if (!retry && isBasicAuthenticationRequired() && !TextUtils.isEmpty(_username))
                                {
                                    // try reauth
                                    retry = true;
                                    // Repeating the loop resends to the same URL, now with basic
                                    // authentication enabled.
                                    isRedirectUrl = true;
                                    _client.setBasicAuthentication(true);
                                }
                                else
                                {
                                    status = -2;
                                    error = true;
                                    _errorType = 401;
                                    // Marks the shared authenticator cookie to be reset in the
                                    // finally block.
                                    removeCacheInAuthenticator = true;
                                }
                            }
                            else if (_iHttpStatusCode == HttpURLConnection.HTTP_FORBIDDEN)
                            {
                                // A 403 is never retried; it sets error type 403 and also resets
                                // the authenticator cookie.
                                status = -2;
                                error = true;
                                _errorType = 403;
                                removeCacheInAuthenticator = true;
                            }
                            else if (_iHttpStatusCode >= 500)
                            {
                                // server side error
                                status = -2;
                                // Every status from 500 upward is reported as error type 503; for
                                // example, a 500 becomes 503.
                                error = true;
                                _errorType = 503;
                            }
                            else if (_iHttpStatusCode == HttpURLConnection.HTTP_NO_CONTENT)
                            {
                                // A 204 has no body, so only the headers are kept and saveResponse
                                // runs without parseResponse.
                                _responseHeaders = response.getHeaders();
                                status = 0;
                                saveResponse();
                            }
                            else
                            {
                                // ------------------------
                                // Read response body
                                // ------------------------
                                _responseHeaders = response.getHeaders();
                                // This branch also reads bodies of statuses not handled above,
                                // such as 200 or 404; subclasses can use checkError to tell them
                                // apart.
                                InputStream inputStream = response.getContent();
                                if (inputStream != null)
                                {
                                    // The stream is closed whether or not the subclass chose to
                                    // parse it.
                                    if (hasResponseToParse(inputStream))
                                        parseResponse(inputStream);
                                    inputStream.close();
                                    saveResponse();
                                }
                                else
                                {
                                    // A response without a content stream sets error type 24.
                                    status = -2;
                                    error = true;
                                    _errorType = 24;
                                }
                            }
                        }

                        // -----------------------------------------
                        // HTTP logging
                        // -----------------------------------------
                        if (CoreConfig.DEBUG)
                        {
                            // Content-Length is logged only when the response headers were kept,
                            // which happens in the 204 branch and the body branch.
                            if (_responseHeaders != null && _responseHeaders.containsKey("Content-Length"))
                            {
                                Log.i(CoreConfig.SYNC_CORE_TAG, getTAGLog() + " status code = " + _iHttpStatusCode + " size: " + _responseHeaders.get("Content-Length") + " request duration = " + duration
                                        + " ms operationId = " + _operationId);
                            }
                            else
                            {
                                Log.i(CoreConfig.SYNC_CORE_TAG, getTAGLog() + " status code = " + _iHttpStatusCode + " request duration = "
                                        + duration + " ms operationId = " + _operationId);
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        // MalformedURLException from the redirect resolution is an IOException, so
                        // it also lands here with error type 20.
                        Log.e(CoreConfig.SYNC_CORE_TAG, getTAGLog(), e);
                        error = true;
                        _errorType = 20;
                        status = -2;
                    }
                    catch (Exception e)
                    {
                        // Any other exception, including ones thrown by subclass parsing, becomes
                        // error type 10.
                        Log.e(CoreConfig.SYNC_CORE_TAG, getTAGLog(), e);
                        error = true;
                        _errorType = 10;
                        status = -2;
                    }
                    finally
                    {
                        // The response is released on every pass, including a redirect pass that
                        // loops again.
                        if (response != null)
                            response.release();
                    }
                }
                while (isRedirectUrl);
            }
            finally
            {

                // Runs after the loop whether it ended normally or by an exception thrown outside
                // the inner catch.
                if (_requestManagerShareObject != null)
                {
                    // A true return from the manager increments the retry counter; a false return
                    // turns a pending error type 26 into a hard error.
                    if (_requestManagerShareObject.operationEnded(_operationId, _errorType))
                    {
                        _retried++;
                    }
                    else
                    {
                        // For example, a 0 status with the network up gave error false and type
                        // 26; if the manager does not take it back, it is reported as error type
                        // 20.
                        if(!error && _errorType == 26)
                        {
                            _errorType = 20;
                            error = true;
                        }
                    }
                }
                // Successful runs write nothing here, because their result is stored by the
                // subclass's saveResponse.
                if (error)
                {
                    if (CoreConfig.DEBUG)
                    {
                        Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + " set response with error " + _errorType + " status" + status);
                    }

                    try
                    {
                        // A failure to store the error is caught and logged so the cookie reset
                        // below still runs.
                        setResponse(status, null, _errorType, _retried);
                    }
                    catch (Exception e)
                    {
                        Log.e(CoreConfig.SYNC_CORE_TAG, getTAGLog() + " exception while calling setResponse()", e);
                    }
                }
                // Runs only after a 401 without a retry or after a 403.
                if (_requestManagerShareObject != null && removeCacheInAuthenticator)
                {
                    _requestManagerShareObject.resetAuthenticatorCookie();
                }
            }
        }
        else
        {
            // The existing status and error type are written back unchanged, and the operation is
            // removed from the manager.
            if (CoreConfig.DEBUG)
            {
                Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "could not launch request, status code: " + _statusCode);
            }
            setResponse(_statusCode, null, _errorType, _retried);
            if (_requestManagerShareObject != null)
                _requestManagerShareObject.operationRemoved(_operationId);
        }
    }

    /**
     * Joins the service URL, the subclass suffix and, for GET, DELETE and SIMULATE, the encoded
     * request parameters; returns null when the service URL is empty.
     */
    public String buildUrl()
    {
        // ----------------------------------------------
        // Build Url
        // ----------------------------------------------
        StringBuilder builder = new StringBuilder();
        boolean isFirstUrlParam = true;
        String serviceUrl = getServiceUrl();
        if (TextUtils.isEmpty(serviceUrl))
        {
            Log.e(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "buildUrl: empty service URL.");
            return null;
        }
        // Tracks whether a query string already exists so the parameters start with "?" or "&".
        isFirstUrlParam = serviceUrl.indexOf("?") == -1 ? true : false;
        builder.append(serviceUrl);
        String suffixUrl = getSuffixUrl();
        if (!TextUtils.isEmpty(suffixUrl))
        {
            // Adds one slash only when the service URL lacks one; a suffix that already begins
            // with "/" still gets one when the service URL does not end in "/".
            if (!serviceUrl.endsWith("/"))
            {
                builder.append("/");
            }
            builder.append(suffixUrl);
            // Once a "?" has been seen in the service URL the flag stays false, whatever the
            // suffix holds.
            if (isFirstUrlParam)
                isFirstUrlParam = suffixUrl.indexOf("?") == -1;
        }
        // ----------------------------------------------
        // Prepare url parameters
        // ----------------------------------------------
        int method = getMethod();
        // POST and PUT carry their parameters in the body instead, through buildBody.
        if ((method == METHOD_GET) || (method == METHOD_DELETE) || (method == METHOD_SIMULATE))
        {
            Map<String, String> parameters = new HashMap<String, String>();
            getRequestParameters(parameters);
            if (parameters.size() > 0)
            {
                builder.append(isFirstUrlParam ? "?" : "&");
                builder.append(getUrlEncoded(parameters, false).toString());
            }
        }

        // ----------------------------------------------
        // Return url
        // ----------------------------------------------
        return builder.toString();
    }

    /**
     * Returns null for GET, DELETE and extra methods, and also when no body stream or body
     * parameters exist.
     */
    public InputStream buildBody()
    {
        InputStream ismessageBody = null;
        if ((getMethod() == METHOD_POST) || (getMethod() == METHOD_PUT)
                || (getMethod() == METHOD_SIMULATE))
        {
            // A subclass stream takes priority, and in that case _inputSize is not set here.
            ismessageBody = getInputStreamBody();
            if (ismessageBody == null)
            {
                HashMap<String, String> parameters = new HashMap<String, String>();
                getBodyParameters(parameters);
                // Body values are joined without URL encoding, and the order follows HashMap
                // iteration, which is not fixed.
                String messageBody = getParam(parameters, false).toString();
                if (CoreConfig.DEBUG)
                {
                    Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "Body - size : " + messageBody.length() + " Value : "
                            + messageBody);
                }
                if (!TextUtils.isEmpty(messageBody))
                {
                    // getBytes() uses the platform default charset, and the byte count becomes the
                    // upload size; for "a=1&b=2" that is 7.
                    byte[] messageBytes = messageBody.getBytes();
                    _inputSize = messageBytes.length;
                    ismessageBody = new ByteArrayInputStream(messageBytes);
                }
            }
        }
        return ismessageBody;
    }

    // -------------------------------------------------
    // toolbox
    // -------------------------------------------------

    /**
     * Encodes HTTP parameters, with the values URL encoded.
     */
    protected StringBuilder getUrlEncoded(Map<String, String> parameters, boolean beginWithQuestionMark)
    {
        // add parameters
        StringBuilder parmsBuilder = new StringBuilder();
        // The flag changes only when a pair is written, so skipped null entries never produce "&&"
        // or a leading "&".
        boolean firstParameter = true;
        for (Entry<String, String> parameter : parameters.entrySet())
        {
            // Entries with a null key or value are logged and dropped rather than written as
            // "null".
            if (parameter == null || parameter.getKey() == null || parameter.getValue() == null)
            {
                Log.w(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "getUrlEncoded - error: some parameters are null");
                continue;
            }
            if (firstParameter)
            {
                if (beginWithQuestionMark)
                    parmsBuilder.append("?");
                firstParameter = false;
            }
            else
            {
                parmsBuilder.append("&");
            }
            parmsBuilder.append(parameter.getKey().toString());
            parmsBuilder.append("=");
            // Only the value is encoded, with the platform default charset; keys are appended as
            // they are, so "a b" becomes "a+b".
            String value = URLEncoder.encode(parameter.getValue().toString());
            parmsBuilder.append(value);
        }

        return parmsBuilder;
    }

    /**
     * Same joining rules as getUrlEncoded, but values are copied raw, so a value containing "&" or
     * "=" changes how the pairs split.
     */
    protected StringBuilder getParam(Map<String, String> parameters, boolean beginWithQuestionMark)
    {
        // add parameters
        StringBuilder parmsBuilder = new StringBuilder();
        boolean firstParameter = true;
        for (Entry<String, String> parameter : parameters.entrySet())
        {
            if (parameter == null || parameter.getKey() == null || parameter.getValue() == null)
            {
                Log.w(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "getParam - error: some parameters are null");
                continue;
            }
            if (firstParameter)
            {
                if (beginWithQuestionMark)
                    parmsBuilder.append("?");
                firstParameter = false;
            }
            else
            {
                parmsBuilder.append("&");
            }
            parmsBuilder.append(parameter.getKey().toString());
            parmsBuilder.append("=");
            // values are not encoded here
            String value = parameter.getValue().toString();
            parmsBuilder.append(value);
        }

        return parmsBuilder;
    }

    /**
     * Will return the value corresponding to the requested http header field
     * 
     * @param field
     *            - the header field
     */
    protected String getResponseHeader(String field)
    {
        // Returns null until a response has stored its headers, which only the 204 and
        // body-reading branches do.
        return (_responseHeaders != null) ? _responseHeaders.get(field) : null;
    }

    // ---------------------------------------------------------------------
    // Response processing
    // ---------------------------------------------------------------------

    protected void setSystemError(int errorCode)
    {
        // Stores status -2 with the given code; checkError passes the HTTP status here, so a 404
        // becomes error type 404.
        setResponse(-2, null, errorCode);

    }

    protected void setApplicationError(int errorCode)
    {
        // Stores status 30 with the given error code and no response text.
        setResponse(30, null, errorCode);
    }

    protected void setResponse(String response)
    {
        // A successful result: status 0 with error type -1.
        setResponse(0, response, -1);
    }

    protected void setResponse(int status, int errorCode)
    {
        setResponse(status, null, errorCode, 0);
    }

    protected void setResponse(int status, String response, int errorCode)
    {
        setResponse(status, response, errorCode, 0);
    }

    /**
     * Every setResponse overload ends here; the fields are updated first, and a failed store write
     * is only logged.
     */
    protected void setResponse(int status, String reponse, int errorCode, int retries)
    {
        this._statusCode = status;
        this._errorType = errorCode;
        if (!RequestTools.setRequestResponse(_context, _operationId, status, reponse, errorCode, retries))
        {
            Log.e(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "setResponse - operationId = " + _operationId + " error update response");
        }
    }

    /**
     * Writes the same way as setResponse but always with a retry count of 0.
     */
    protected void setResponseIntermediate(int status, String reponse, int errorCode)
    {
        this._statusCode = status;
        this._errorType = errorCode;
        if (!RequestTools.setRequestResponse(_context, _operationId, status, reponse, errorCode, 0))
        {
            Log.e(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "setResponse - operationId = " + _operationId + " error update response");
        }
    }

    // ---------------------------------------
    // Log
    // ---------------------------------------
    public void logRequest()
    {
        // Logs at verbose level the operation id, each non-null string parameter, every integer
        // and long parameter, and whether a Bundle is present.
        Log.v(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "operationId = " + _operationId);

        if (_stringParameters != null)
        {
            for (int i = 0; i < _stringParameters.length; i++)
            {
                if (_stringParameters[i] != null)
                {
                    Log.v(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "stringParameter" + i + " = " + _stringParameters[i]);
                }
            }
        }
        if (_integerParameters != null)
        {
            for (int i = 0; i < _integerParameters.length; i++)
            {
                Log.v(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "integerParameter" + i + " = "
                        + _integerParameters[i]);
            }
        }
        if (_longParameters != null)
        {
            for (int i = 0; i < _longParameters.length; i++)
            {
                Log.v(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "longParameter" + i + " = "
                        + _longParameters[i]);

            }
        }
        if (_bundleParameter != null)
        {
            Log.v(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "bundleParameter not null");
        }
    }

    // ---------------------------------------------------
    // Override me
    // ---------------------------------------------------

    public abstract int getMethod();

    public abstract void getRequestParameters(Map<String, String> parameters);

    public abstract void getBodyParameters(Map<String, String> parameters);

    public abstract InputStream getInputStreamBody();

    public abstract String getStringBody();

    /**
     * Defaults to false, which disables basic authentication on the first attempt and prevents the
     * 401 retry.
     */
    protected boolean isBasicAuthenticationRequired()
    {
        return false;
    }

    public abstract String getSuffixUrl();

    public abstract void saveResponse();

    public abstract String getTAGLog();

    public abstract IoUtils.IStreamCopyListener getInputStreamListener();

    /**
     * Delegates to the client obtained in run(); before then it only logs in debug builds.
     */
    public void cancel()
    {
        if (_client != null)
            _client.cancel();
        else
        {
            if (CoreConfig.DEBUG)
            {
                Log.d(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "cancel() no connection to cancel.");
            }
        }
    }

    /**
     * Progress and end callbacks do nothing here; only the start callback changes stored state.
     */
    public void onStreamCopyProgress(long readedBytesNB, String totalSizeBytes)
    {

    }

    public void onStreamCopyStart(String totalSizeBytes)
    {
        // Marks the stored request with status 2 when streaming begins; a failed update is only
        // logged.
        if (!RequestTools.updateRequestStatus(_context, _operationId, 2))
        {
            Log.e(CoreConfig.SYNC_CORE_TAG, getTAGLog() + "onStreamCopyStart - updating request status failed");
        }
    }

    public void onStreamCopyEnd(String totalSizeBytes)
    {
    }

    public void onStreamCopyError(String totalSizeBytes)
    {
    }

    /**
     * Returns null unless a subclass overrides it, so a simulated run parses a null stream by
     * default.
     */
    protected InputStream getSimulatedResponse()
    {
        return null;
    }

    public abstract boolean hasResponseToParse(InputStream inputStream);
    
    /**
     * The result was not modified on the server. You can update the object.
     */
    public abstract boolean onResultNotModified();

    /**
     * For a 2xx status, a nonzero _errorType is stored as an application error; any other status
     * is stored as a system error with the HTTP code as its error type; SIMULATE always returns
     * false.
     */
    protected boolean checkError()
    {
        boolean error = false;
        if (getMethod() != METHOD_SIMULATE)
        {
            if (_iHttpStatusCode >= 200 && _iHttpStatusCode < 300)
            {
                if (_errorType != 0)
                {
                    error = true;
                    setApplicationError(_errorType);
                }
            }
            else
            {
                error = true;
                setSystemError(_iHttpStatusCode);
            }
        }
        return error;
    }
    public abstract void initialize();
    public abstract void parseResponse(InputStream inputStream);
    
    /**
     * Called for method codes outside the built-in five; the returned response goes through the
     * same status handling as the built-in methods.
     */
    public abstract IHttpResponse doExtraMethod(int method, String url, Map<String,String> headers, InputStream body, long size, IStreamCopyListener listener);
    public abstract void getHeaders(Map<String,String> headers);
    public abstract int getContentLength();
    public abstract String getContentType();
    /**
     * A null return sends no If-None-Match header, and setExtraEtag still receives that null.
     */
    public abstract String getEtag();
    public abstract void setExtraEtag(String etag, Map<String,String> headers);
    

    
    public String removeSlashServiceUrl() {
        if(!TextUtils.isEmpty(_serviceUrl))
        {
            if(_serviceUrl.endsWith("/"))
            {
                _serviceUrl = _serviceUrl.substring(0, _serviceUrl.length() - 1);
            }
        }
        return _serviceUrl;
    }
}
