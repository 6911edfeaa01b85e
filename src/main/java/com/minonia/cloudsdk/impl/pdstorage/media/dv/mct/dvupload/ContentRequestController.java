/*
 * Uploads content to a storage service and asks it whether content with a given checksum already
 * exists, answering a server-issued challenge when the query returns one. Each request method
 * first asks the helper for an auth token. It then tries up to twice, calling the helper to
 * refresh the token after a 401 or 403, while any other status ends the loop with a result or an
 * exception. Every status code is recorded in the shared maintenance mode, and a
 * service-unavailable handler can turn a response into an OPERATION_PAUSED error. createContent
 * runs its POST under a ConnCheckThread that aborts it after five minutes or on cancel(). The two
 * share currentPost, requestInFlight, requestStartTime, currentAttempt, maxAttempts and the
 * cancelled and aborted flags, and they coordinate through the controller's own monitor.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Xml;

import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.MaintenanceMode;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.ServiceUnavailableHandler;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentChallenge;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse.Location;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentsResponse;
import com.minonia.cloudsdk.utils.Converter;
import com.bridato.syncdrive.android.model.util.Security;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.cloudsdk.utils.perf.PerformanceMeter;
import com.minonia.cloudsdk.utils.transport.http.ConnectionClient;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;
import com.minonia.cloudsdk.utils.transport.http.HttpResponseData;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * DV-1.0 Content request controller.
 * 
 */
public class ContentRequestController
{
    /** The request helper. */
    private IContentRequestHelper helper;

    /** The api config manager. */
    private final ApiConfigManager configManager;

    /** The auth manager. */
    private final IAuthenticationManager authManager;

    /** The connection client. */
    private final ConnectionClient connectionClient;

    /** The http request. */
    private final HttpRequest httpRequest;

    /** The security. */
    private final Security security;

    /** The maintenance mode. */
    private MaintenanceMode maintenanceMode;

    /** The log. */
    private final Log log;

    /** The context. */
    private final Context context;

    /** The performance meter. */
    private PerformanceMeter performanceMeter;

    /** The access info. */
    private IAccessInfo accessInfo;

    /** The converter. */
    private Converter converter;

    /** The operation id. */
    private String operationId;

    /** handle service unavailable statuses. */
    private final ServiceUnavailableHandler serviceUnavailableHandler;

    /** The current post. */
    HttpPost currentPost = null;

    /** monitor http invocation */
    private ConnCheckThread connCheckThread;

    /** indicates whether http invocation is in flight */
    boolean requestInFlight = false;

    /** cancel the operation */
    boolean cancelled;

    /** the current attempt */
    int currentAttempt;

    /** set true to abort request */
    boolean aborted = false;

    /** how many times total to re-try */
    volatile int maxAttempts = 2;

    /** request start time in ms */
    long requestStartTime = 0;

    /**
     * Instantiates a new content request controller.
     *
     * @param context the context
     * @param log the log
     * @param configManager the configManager
     * @param authManager the auth manager
     * @param connectionClient the connection client
     * @param httpRequest the http request
     * @param security the security
     * @param accessInfo the access info
     * @param serviceUnavailableHandler Service Unavailable Handler
     * @param operationId Service Unavailable operationId
     * @param performanceMeter the new performance meter
     * @param helper the request helper
     */
    public ContentRequestController(Context context, Log log, ApiConfigManager configManager,
            IAuthenticationManager authManager, ConnectionClient connectionClient,
            HttpRequest httpRequest, Security security, IAccessInfo accessInfo,
            ServiceUnavailableHandler serviceUnavailableHandler, String operationId,
            PerformanceMeter performanceMeter, IContentRequestHelper helper)
    {
        this.context = context;
        this.log = log;
        this.configManager = configManager;
        this.authManager = authManager;
        this.connectionClient = connectionClient;
        this.httpRequest = httpRequest;
        this.security = security;
        this.operationId = operationId;
        this.performanceMeter = performanceMeter;
        this.helper = helper;
        // The maintenance mode is the one held by the object returned from
        // CloudSDKShareObjectImpl.getInstance(), so the status codes this controller records there
        // go into that shared object rather than into controller-local state.
        maintenanceMode = CloudSDKShareObjectImpl.getInstance().getMaintenanceMode();
        this.accessInfo = accessInfo;
        // One Converter serves every HttpRequestData and XmlContentParser this controller creates.
        converter = new Converter(context, log);
        this.serviceUnavailableHandler = serviceUnavailableHandler;
    }

    /**
     * Refresh access token.
     */
    private void refreshToken()
    {
        // Called after a 401 or 403 so that the next attempt of the surrounding loop can run with
        // a new token; sendChallenge also calls it after its final attempt.
        helper.refreshAccessToken();
    }

    /**
     * Ensure auth token.
     */
    private void ensureAuthToken()
    {
        // Runs once before each retry loop, not once per attempt; later attempts depend on
        // refreshToken instead.
        helper.getAuthTokenIfNeeded();
    }

    /**
     * Creates the content.
     *
     * @param req the req
     * @return the content response
     */
    public final ContentResponse createContent(ContentCreateRequest req) throws PDStorageManagerException
    {
        // Sends req's body as a multipart POST and returns the body of a 201 reply parsed into a
        // ContentResponse. It returns null in several cases: the request was cancelled, the socket
        // timed out, the status was not 201, 401 or 403 and the handler did not claim it, a 201
        // carried no entity, abort() had been called before an attempt, or reading the body failed
        // after abort().
        ContentResponse contentsResponse = null;

        //
        // Make sure that we have a good token
        //
        ensureAuthToken();

        HttpResponse response;
        //
        // Now that we have an auth token, send request to create content
        //
        for (maxAttempts = 2, currentAttempt = 0; currentAttempt < maxAttempts; currentAttempt++)
        {
            // maxAttempts is reset to 2 on every call, and the watcher thread may raise it while a
            // request runs. abort() does not touch a request already in flight. It takes effect
            // only here, before the next attempt, and when reading a 201 body.
            if (aborted)
            {
                break;
            }

            // The measure spans both building and executing the request, and the outer finally
            // ends it even when an exception escapes.
            performanceMeter.startMeasure();

            int rscode;
            try
            {
                //
                // set up post
                //
                MultipartEntity multiPart = null;
                String fileExtension = "";
                int indx = -1;
                long contentSize = req.getContentLength();

                multiPart = new MultipartEntity();

                //
                // Adjust the Content Upload URI with the file extension
                //
                indx = req.getFilename().lastIndexOf(".");
                // An extension is taken only if the dot is not the first character and at least
                // two characters follow it. For example, "a.xml" gives index 1 and length 5, and 1
                // < 3 yields "xml". "a.b" gives 1 < 1, which is false, and ".xml" fails index > 0,
                // so both leave the extension empty.
                if ((indx > 0) && (indx < (req.getFilename().length() - 2)))
                {
                    // get the string past the "."
                    fileExtension = req.getFilename().substring(indx + 1);
                }

                // The parts are concatenated as they are, and the only separator inserted is the
                // slash after the owner. Any other separators must already be part of the
                // configured values.
                String contentUri = configManager.getClientId() + configManager.getUserPath()
                        + accessInfo.getOwner() + "/" + configManager.getContentParam();

                currentPost = new HttpPost(contentUri);
                String multipartName = null;

                // Only an extension that is exactly "xml" (case-sensitive) sends the body under
                // getFilesPath(). Any other extension, or none, uses getApiKey() as the part name.
                if (fileExtension.contentEquals("xml"))
                {
                    multipartName = configManager.getFilesPath();
                } else
                {
                    multipartName = configManager.getApiKey();
                }

                try
                {
                    // The parts go into the multipart in this order: size, then the "chunk" flag,
                    // then the body. StringBody's checked encoding exception becomes
                    // OTHER_EXCEPTION.
                    multiPart.addPart(configManager.getSizeParam(), new StringBody(String.valueOf(contentSize)));

                    // force multipart chunked
                    multiPart.addPart("chunk", new StringBody("true"));

                } catch (UnsupportedEncodingException e)
                {
                    throw new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION, e);
                }

                multiPart.addPart(multipartName, req.getBody());
                //
                // set post request entity
                //
                currentPost.setEntity(multiPart);

                currentPost.addHeader(configManager.getAcceptHeader(), configManager.getDvV1MimeType());
                // Each attempt builds a new HttpPost, so the authorization and client headers are
                // added again on every retry.
                httpRequest.addAuthorizationHeader(currentPost);
                httpRequest.addClientHeaders(currentPost);

                try
                {
                    // A new watcher is created for every attempt under the controller's lock,
                    // which is the same lock cancel() uses to reach connCheckThread.
                    connCheckThread = createConnCheckThread();
                    HttpHost targetHost = null;

                    // For https the port is fixed at 443 whatever the URI says. Otherwise HttpHost
                    // takes the URI's port (the scheme's default when it names none).
                    if (contentUri.startsWith("https://"))
                    {
                        Uri uriTmp = Uri.parse(contentUri);
                        int port = 443;

                        targetHost = new HttpHost(uriTmp.getHost(), port, "https");
                    } else
                    {
                        Uri uriTmp = Uri.parse(contentUri);

                        targetHost = new HttpHost(uriTmp.getHost(), uriTmp.getPort());
                    }

                    // The watcher starts before requestInFlight is set. Its first check comes only
                    // after a three-second sleep, and until then it skips any request that is not
                    // marked in flight.
                    connCheckThread.start();

                    // These two fields let the watcher see that a request is running and measure
                    // its age in uptime milliseconds.
                    requestInFlight = true;
                    requestStartTime = SystemClock.uptimeMillis();
                    response = connectionClient.execute(targetHost, currentPost);

                    // A cancel() during execute makes the watcher abort the post. If execute still
                    // returns a response, that response is dropped and null is returned without
                    // another attempt.
                    if (cancelled)
                    {
                        return null;
                    }

                } catch (SocketTimeoutException se)
                {
                    // A socket timeout is not retried. The method returns null instead of
                    // throwing.
                    return null;
                } catch (ClientProtocolException e)
                {
                    throw new PDStorageManagerException(ErrorCode.ERR_CP, e);
                } catch (IOException e)
                {
                    throw new PDStorageManagerException(ErrorCode.ERR_IO, e);
                }
                finally
                {
                    // Clearing requestInFlight first makes any later watcher check skip. The
                    // interrupt ends the watcher's sleep, and because stopRequested stays false on
                    // this path, the watcher exits without aborting anything. Clearing the field
                    // stops a later cancel() from signalling a finished thread.
                    requestInFlight = false;
                    synchronized (this)
                    {
                        if (connCheckThread != null)
                        {
                            connCheckThread.interrupt();
                            connCheckThread = null;
                        }
                    }
                    // With currentPost cleared, the watcher's checks skip and abortPost does
                    // nothing until the next attempt sets a new post.
                    currentPost = null;
                }
                if (response == null)
                {
                    // A null response that was not cancelled is reported as ERR_CONN.
                    throw new PDStorageManagerException(ErrorCode.ERR_CONN);
                }

                //
                // Did we get a good response?
                //
                rscode = response.getStatusLine().getStatusCode();
            } finally
            {
                performanceMeter.endNamedMeasure("create content request", 0);
            }

            // Every status code is recorded here, including 201 and error statuses, before any
            // branch on it.
            maintenanceMode.setHttpCode2(rscode);

            if (rscode == HttpStatus.SC_CREATED)
            {
                HttpEntity entity = response.getEntity();
                // A 201 without an entity ends the loop and returns null.
                if (entity != null)
                {
                    XmlContentParser contentParser;
                    try
                    {
                        contentParser = new XmlContentParser(converter, log, entity.getContent());
                        try
                        {
                            // A NullPointerException raised while parsing is reported as ERR_IO,
                            // the same as a read failure.
                            contentsResponse = contentParser.parseContentResponse();
                        } catch (NullPointerException npe)
                        {
                            throw new PDStorageManagerException(ErrorCode.ERR_IO, npe);
                        }
                    } catch (XmlPullParserException e)
                    {
                        throw new PDStorageManagerException(ErrorCode.ERR_XML, e);
                    } catch (IOException ioe)
                    {
                        // After abort() a read failure is swallowed, and the loop then breaks with
                        // contentsResponse still null.
                        if (!aborted)
                        {
                            throw new PDStorageManagerException(ErrorCode.ERR_IO, ioe);
                        }
                    } finally
                    {
                        // The entity is consumed whether parsing succeeded or failed.
                        httpRequest.consumeEntity(entity);
                    }
                }
                break;
            } else if (rscode == HttpStatus.SC_FORBIDDEN || rscode == HttpStatus.SC_UNAUTHORIZED)
            {
                // refresh the token and retry, or throw if we've already retried

                httpRequest.consumeResponse(response);

                // With maxAttempts at 2, a 401 or 403 on attempt 0 refreshes the token and
                // retries, while on attempt 1 it throws ERR_FORBIDDEN. If the watcher has raised
                // maxAttempts to 3, the throw moves to attempt 2.
                if (currentAttempt == maxAttempts - 1)
                { // last retry did not work
                    throw new PDStorageManagerException(ErrorCode.ERR_FORBIDDEN, rscode, 0,
                            "after several attempts, the server response code is " + rscode);
                }
                refreshToken();
            } else
            {
                // This branch handles any status other than 201, 401 and 403. If there is no
                // handler or the handler declines the response, the loop breaks and null is
                // returned. If the handler claims it, OPERATION_PAUSED is thrown.
                if (serviceUnavailableHandler == null
                        || !serviceUnavailableHandler.handleResponse(operationId, response))
                {
                    // the response details are read but not used
                    Utilities.describeResponse(response);
                } else
                {
                    throw new PDStorageManagerException(ErrorCode.OPERATION_PAUSED, rscode, 0,
                            "The server is in maintenance mode. A retry is scheduled.");
                }
                break;
            }
        }
        return contentsResponse;
    }

    // ///////////// Query Content Request ///////////////////////////////////////////////////////////////////////////

    /**
     * Query content.
     *
     * @param req the req
     * @return the content query response
     * @throws PDStorageManagerException the PD storage manager exception
     */
    public final ContentQueryResponse queryContent(ContentRequest req) throws PDStorageManagerException
    {
        // Asks the server whether content whose checksum is req.getFilename() exists. The returned
        // response carries location NONE, ACCOUNT or SAL, and when the content is found it also
        // carries the checksum, name and length. Statuses 200 and 404 end the loop, 401 and 403
        // retry once, and anything else throws. This means the final cqr always comes from a
        // break, never from the loop running out.
        int rscode = 0;
        ContentQueryResponse cqr = new ContentQueryResponse();
        HttpResponseData responseData = null;

        // A null or empty filename is rejected with ERR_ILLEGAL before any token work or request.
        if ((req.getFilename() == null) || (req.getFilename().length() == 0))
        {
            throw new PDStorageManagerException(ErrorCode.ERR_ILLEGAL);
        }

        ensureAuthToken();

        //
        // Now that we have an auth token, send request
        //
        for (int attemptsLeft = 2; attemptsLeft > 0; attemptsLeft--)
        {
            // The URI is rebuilt on every attempt. The first HttpRequestData only renders the
            // checksum query string, which is then appended after "?". The second HttpRequestData
            // is built from that full URI and carries the headers.
            String uri = configManager.getClientId() + configManager.getUserPath()
                    + accessInfo.getOwner() + "/" + configManager.getContentParam() + "/"
                    + configManager.getQueryParam();
            HttpRequestData httpData = new HttpRequestData(converter, uri);
            httpData.addParameter("checksum", req.getFilename());
            uri += ("?" + httpData.toQueryString());
            HttpRequestData reqData = new HttpRequestData(converter, uri);
            reqData.addElement(configManager.getAcceptHeader(), configManager.getDvV1MimeType());
            reqData.addElement(configManager.getContentTypeHeader(), "application/vnd.bridato.dv-1.0+xml");

            try
            {
                try
                {
                    performanceMeter.startMeasure();
                    // doPost sends no body here. The measure covers only the HTTP exchange and is
                    // ended even if doPost throws.
                    responseData = httpRequest.doPost(reqData);

                    rscode = responseData.getStatusCode();

                } finally
                {
                    performanceMeter.endNamedMeasure("query content request", 0);
                }

                maintenanceMode.setHttpCode2(rscode);

                // 401/403 is checked before the service-unavailable handler, so the handler never
                // sees auth failures. Only these codes repeat the loop. If both attempts get them,
                // ERR_FORBIDDEN is thrown.
                if (rscode == HttpStatus.SC_FORBIDDEN || rscode == HttpStatus.SC_UNAUTHORIZED)
                {
                    if (attemptsLeft == 1)
                    {
                        throw new PDStorageManagerException(ErrorCode.ERR_FORBIDDEN, rscode, 0,
                                "after several attempts, the server response code is " + rscode);
                    }
                    refreshToken();
                } else if (serviceUnavailableHandler != null
                        && serviceUnavailableHandler.handleData(operationId, responseData))
                {
                    throw new PDStorageManagerException(ErrorCode.OPERATION_PAUSED, rscode, 0,
                            "The server is in maintenance mode. A retry is scheduled.");
                }
                //
                // HTTP OK (Content)
                //
                else if (rscode == HttpStatus.SC_OK || rscode == HttpStatus.SC_NOT_FOUND)
                {
                    // set not on server by default
                    cqr.setLocation(Location.NONE);

                    // A 404 means the content is not on the server. The loop breaks with location
                    // NONE and skips parsing.
                    if (rscode == HttpStatus.SC_NOT_FOUND)
                    {
                        break;
                    }

                    XmlContentParser parser = new XmlContentParser(converter, log, responseData.getContent());
                    ContentsResponse respObj = parser.parseContentsResponse();

                    // a challenge has to be answered if the server sent one
                    boolean challengeNeeded = (respObj != null && respObj.getChallenges() != null
                            && !respObj.getChallenges().isEmpty());

                    // Only the first challenge is answered. The parsed reply to the challenge
                    // replaces respObj, so the content check below uses the reply to the challenge
                    // and not the original query result.
                    if (challengeNeeded)
                    {
                        // send challenge and re-use the same response object if successful
                        HttpResponseData cresp = sendChallenge(req.getCharset(), respObj.getChallenges().get(0));
                        // This measure covers parsing the challenge reply. cresp is closed in the
                        // finally whether or not parsing succeeds.
                        performanceMeter.startMeasure();
                        try
                        {
                            parser = new XmlContentParser(converter, log, cresp.getContent());
                            respObj = parser.parseContentsResponse();
                        } finally
                        {
                            httpRequest.closeResponse(cresp);
                            performanceMeter.endNamedMeasure("read content response", 0);
                        }
                    }

                    boolean foundOnServer = false;
                    // Only the first content entry is examined. It counts as found when its token
                    // is non-empty and its checksum equals the requested filename exactly. The
                    // token is then stored as the name.
                    if (respObj != null && respObj.getContents() != null && !respObj.getContents().isEmpty())
                    {
                        ContentResponse user = respObj.getContents().get(0);
                        if (user != null)
                        {
                            String owner = user.getToken();
                            String checksum = user.getChecksum();
                            if (owner != null && checksum != null && owner.length() > 0 && checksum.contentEquals(req.getFilename()))
                            {
                                cqr.setChecksum(checksum);
                                cqr.setName(owner);
                                cqr.setLength(user.getLength());
                                foundOnServer = true;
                            }
                        }
                    }
                    // For example, a match after a challenge gives SAL, a match without a
                    // challenge gives ACCOUNT, and no match, such as an empty contents list, gives
                    // NONE.
                    cqr.setLocation(foundOnServer ? (challengeNeeded ? Location.SAL : Location.ACCOUNT) : Location.NONE);
                    break;
                } else
                {
                    // A status that is not 200, 404, 401 or 403 and is not claimed by the handler
                    // fails at once, with no retry.
                    throw new PDStorageManagerException(ErrorCode.OTHER_EXCEPTION, rscode, 0, "the server response code is " + rscode);
                }
            } catch (IOException ioe)
            {
                // Read, XML, argument and null-pointer failures are each turned into a
                // PDStorageManagerException. IllegalArgumentException and NullPointerException are
                // both reported as ERR_IO.
                throw new PDStorageManagerException(ErrorCode.ERR_IO, ioe);
            } catch (XmlPullParserException xpe)
            {
                throw new PDStorageManagerException(ErrorCode.ERR_XML, xpe);
            } catch (IllegalArgumentException iae)
            {
                throw new PDStorageManagerException(ErrorCode.ERR_IO, iae);
            } catch (NullPointerException ne)
            {
                throw new PDStorageManagerException(ErrorCode.ERR_IO, ne);
            } catch (CloudSDKException cse)
            {
                throw new PDStorageManagerException(cse);
            } finally
            {
                // The query response is closed at the end of every attempt, including one that
                // only refreshed the token, before the next attempt builds its request.
                httpRequest.closeResponse(responseData);
            }
        }
        return cqr;
    }

    // //////////////////////// Send Challenge Response ////////////////////

    /**
     * Send challenge.
     *
     * @param accountId the account id
     * @param challenge the challenge
     * @return the http response data
     * @throws PDStorageManagerException the PD storage manager exception
     */
    private HttpResponseData sendChallenge(String accountId, ContentChallenge challenge) throws PDStorageManagerException
    {
        // Computes the challenge answer, then POSTs it up to twice and returns the last response
        // without closing it, so the caller must close it. A 200 ends the loop. A 401 or 403 on
        // both attempts also ends the loop without an exception, and that second response is what
        // the caller receives.
        String md5Resp;

        performanceMeter.startMeasure();
        try
        {

            // digestFileRange receives accountId together with the challenge's offset and length.
            // A null digest stops the method with ERR_ILLEGAL before any request is sent.
            byte[] pd = security.digestFileRange(accountId, challenge.getOffset(), challenge.getLength());
            if (pd == null)
            {
                throw new PDStorageManagerException(ErrorCode.ERR_ILLEGAL, "No file part digest");
            }
            byte[] tok = toUtf8Bytes(challenge.getToken());
            if (tok == null)
            {
                throw new PDStorageManagerException(ErrorCode.ERR_ILLEGAL, "No token");
            }
            // The token bytes come first and the digest follows. For example, a 4-byte token and a
            // 16-byte digest give a 20-byte array: the token at indexes 0 to 3 and the digest at
            // indexes 4 to 19.
            byte[] value = new byte[tok.length + pd.length];
            // copy data into new array
            System.arraycopy(tok, 0, value, 0, tok.length);
            System.arraycopy(pd, 0, value, tok.length, pd.length);

            // compute final response value from token + part digest
            md5Resp = security.hashBytes(value);
            // A null or empty hash from hashBytes is rejected with ERR_ILLEGAL.
            if (TextUtils.isEmpty(md5Resp))
            {
                throw new PDStorageManagerException(ErrorCode.ERR_ILLEGAL);
            }
        } finally
        {
            // This measure covers only computing the answer, not posting it.
            performanceMeter.endNamedMeasure("compute content challenge", 0);
        }

        HttpResponseData responseData = null;
        //
        // Make sure that we have a good token
        //
        ensureAuthToken();
        //
        // Now that we have an auth token, send the challenge response
        //
        //
        // If status is 401 or 403, re-try; otherwise give up.
        //
        for (int attemptsLeft = 2; attemptsLeft > 0; attemptsLeft--)
        {
            // The endpoint is the query URI with "/response" appended, and it has no query string.
            String uri = configManager.getClientId() + configManager.getUserPath()
                    + accessInfo.getOwner() + "/" + configManager.getContentParam() + "/"
                    + configManager.getQueryParam() + "/response";
            HttpRequestData reqData = new HttpRequestData(converter, uri);
            reqData.addElement(configManager.getAcceptHeader(), configManager.getDvV1MimeType());
            reqData.addElement(configManager.getContentTypeHeader(), "application/vnd.bridato.dv-1.0+xml");

            // The XML body is rebuilt on each attempt from the same challenge and hash.
            reqData.setBody(buildChallengeXml(challenge, md5Resp));

            try
            {
                performanceMeter.startMeasure();
                int rscode;
                try
                {
                    responseData = httpRequest.doPost(reqData);
                    //
                    // Did we get a good response?
                    //
                    rscode = responseData.getStatusCode();

                } finally
                {
                    performanceMeter.endNamedMeasure("post content challenge", 0);
                }

                maintenanceMode.setHttpCode2(rscode);

                if (rscode == HttpStatus.SC_FORBIDDEN || rscode == HttpStatus.SC_UNAUTHORIZED)
                {
                    // The response is closed only when another attempt follows. On the last
                    // attempt it is left open so that it can be returned, and the token is still
                    // refreshed.
                    if (attemptsLeft > 1)
                    {
                        httpRequest.closeResponse(responseData);
                    }
                    refreshToken();
                } else if (serviceUnavailableHandler != null
                        && serviceUnavailableHandler.handleData(operationId, responseData))
                {
                    throw new PDStorageManagerException(ErrorCode.OPERATION_PAUSED, rscode, 0,
                            "The server is in maintenance mode. A retry is scheduled.");
                }
                //
                // HTTP OK (Content)
                //
                else if (rscode == HttpStatus.SC_OK)
                {
                    // On a 200 the response is returned open so that the caller can read its body.
                    break;
                } else
                {
                    throw new PDStorageManagerException(ErrorCode.OTHER_EXCEPTION, rscode, 0, "the server response code is " + rscode);
                }
            } catch (IOException ioe)
            {
                throw new PDStorageManagerException(ErrorCode.ERR_IO, ioe);
            } catch (CloudSDKException cse)
            {
                throw new PDStorageManagerException(cse);
            }
        }
        return responseData;
    }

    // //////////// Helper Methods /////////////////////////////////////////////

    /**
     * To utf8 bytes.
     *
     * @param chalTok the chal tok
     * @return the byte[]
     */
    private byte[] toUtf8Bytes(String chalTok)
    {
        // Returns null only if UTF-8 is reported as unsupported. The exception's message is
        // fetched and discarded, so nothing is logged.
        byte[] token = null;
        try
        {
            token = chalTok.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee)
        {
            uee.getMessage();
        }
        return token;
    }

    /**
     * Builds the challenge XML.
     *
     * @param challenge the challenge
     * @param md5Resp the md5 resp
     * @return the string
     * @throws PDStorageManagerException the PD storage manager exception
     */
    private static String buildChallengeXml(ContentChallenge challenge, String md5Resp) throws PDStorageManagerException
    {
        // Writes a UTF-8 document with one root element and one child element, and the child
        // carries the response hash and the challenge token as attributes. The namespace
        // declarations are written as plain attributes with an empty namespace, so every tag stays
        // unprefixed. Serializer argument and state errors become ERR_ILLEGAL, and write errors
        // become ERR_IO.
        XmlSerializer serial = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            serial.setOutput(writer);
            serial.startDocument("UTF-8", null);

            serial.startTag("", "contentChallengeResponses");
            serial.attribute("", "xmlns", "http://dv.example/ns/1.0");
            serial.attribute("", "xmlns:a", "http://alternate.example/ns/1.0");
            serial.attribute("", "xmlns:dvi", "http://internal.dv.example/ns/1.0");

            serial.startTag("", "contentChallengeResponse");
            serial.attribute("", "response", md5Resp);
            serial.attribute("", "token", challenge.getToken());
            serial.endTag("", "contentChallengeResponse");

            serial.endTag("", "contentChallengeResponses");

            serial.endDocument();

            return writer.toString();
        } catch (IllegalArgumentException e)
        {
            throw new PDStorageManagerException(ErrorCode.ERR_ILLEGAL, e);
        } catch (IllegalStateException e)
        {
            throw new PDStorageManagerException(ErrorCode.ERR_ILLEGAL, e);
        } catch (IOException e)
        {
            throw new PDStorageManagerException(ErrorCode.ERR_IO, e);
        }
        finally
        {
            // This runs after writer.toString() has already produced the return value, so closing
            // does not affect the result.
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * creates connection check thread
     */
    private ConnCheckThread createConnCheckThread()
    {
        // The thread is only constructed here, under the controller's lock, and createContent
        // starts it.
        synchronized (this)
        {
            return new ConnCheckThread(this, "connCheckThread");
        }
    }

    /**
     * Aborts the operation.
     */
    public final void abort()
    {
        // Only sets the flag, without locking or touching the post in flight. createContent checks
        // it before each attempt and when a body read fails, and the watcher skips its timeout
        // check while it is set.
        aborted = true;
    }

    /**
     * Cancels/terminates the operation.
     */
    public final void cancel()
    {
        // Runs once under the lock, so a second call does nothing. If a watcher exists, it is
        // marked not retryable and told to stop, and the interrupt wakes it so that it aborts the
        // current post through abortPost. If there is no watcher yet, a watcher started later
        // reads cancelled on entry and aborts at once.
        synchronized (this)
        {

            if (!cancelled)
            {
                cancelled = true;

                if (connCheckThread != null)
                {
                    connCheckThread.retryable = false;
                    connCheckThread.stopRequested = true;
                    connCheckThread.interrupt();
                    connCheckThread = null;
                }

            }
        }
    }

    /**
     * Watches the request of a controller and aborts it when it runs too long.
     */
    static class ConnCheckThread extends Thread
    {
        /**
         * cancel() sets stopRequested. retryable decides whether a timeout abort also cancels the
         * operation or instead allows an extra attempt.
         */
        final ContentRequestController controller; //whose request to monitor
        private volatile boolean running = false;
        volatile boolean stopRequested = false;

        volatile boolean retryable = true;

        public ConnCheckThread(ContentRequestController controller, String name)
        {
            super(name);
            this.controller = controller;
        }

        /**
         * Polls every three seconds while no stop is requested. It aborts a request whose age
         * passes five minutes, or aborts the current post when a stop is requested.
         */
        @Override
        public void run()
        {
            // set when this thread aborted a request that ran too long
            boolean timedOut = false;
            // The flags are set under the controller's monitor, the same lock that cancel() and
            // the finally block in createContent hold, and keep a cancel that came first.
            synchronized (controller)
            {
                running = true;
                stopRequested = controller.cancelled;
                retryable = !controller.cancelled;
            }
            while (!stopRequested)
            {
                try
                {
                    Thread.sleep(3000);
                } catch (InterruptedException ie)
                {
                    // An interrupt comes from createContent's finally after a normal end, or from
                    // cancel(). Either way the polling ends.
                    break;
                }
                synchronized (controller)
                {
                    // The timeout is checked only while a request is in flight, not aborted, and
                    // has a live, unaborted post.
                    if (!controller.requestInFlight || controller.aborted || (controller.currentPost == null || controller.currentPost.isAborted()))
                    {
                        continue;
                    }
                    // For example, with a start at uptime 1,000,000 ms, a check at 1,301,000 gives
                    // 301,000 ms, which exceeds 300,000, so the post is aborted. Because of the
                    // three-second polling, aborts happen between 300 and about 303 seconds after
                    // the start.
                    long requestTime = SystemClock.uptimeMillis() - controller.requestStartTime;
                    int maxRequestTime = 300000; // 5min
                    if (requestTime > maxRequestTime)
                    {
                        if (!controller.aborted)
                        {
                            // timedOut keeps the exit block below from calling abortPost a second
                            // time.
                            timedOut = true;
                            abortPost();
                            break;
                        }
                    }
                }
            }
            synchronized (controller)
            {
                // Only a stop request aborts here, either from cancel() or from a cancel that came
                // before the thread started. The plain interrupt from createContent's finally
                // leaves stopRequested false.
                if (stopRequested && !timedOut)
                {
                    abortPost();
                }
                running = false;
            }
        }

        /**
         * Both callers hold the controller's monitor. A non-retryable abort marks the controller
         * cancelled, so if execute returns, createContent discards the response and returns null.
         * A retryable abort raises maxAttempts to currentAttempt + 3 and never lowers it. For
         * example, at attempt 0 it goes from 2 to 3, and at attempt 1 from 2 to 4.
         */
        private void abortPost()
        {
            if (controller.currentPost != null)
            {
                if (!controller.currentPost.isAborted())
                {
                    if (!retryable)
                    {
                        controller.cancelled = true;
                    } else
                    {
                        if (controller.maxAttempts < ((controller.currentAttempt + 2) + 1))
                        {
                            controller.maxAttempts = (controller.currentAttempt + 2) + 1;
                        }
                    }
                    controller.currentPost.abort();
                }
            }
        }
    }

    /**
     * Callbacks a ContentRequestController uses to get and refresh the auth token.
     */
    public interface IContentRequestHelper
    {

        /**
         * Gets the auth token if needed.
         */
        public void getAuthTokenIfNeeded();

        /**
         * Refresh access token.
         */
        public void refreshAccessToken();

    }
}
