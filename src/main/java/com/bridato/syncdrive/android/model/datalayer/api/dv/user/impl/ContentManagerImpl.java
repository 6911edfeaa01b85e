/*
 * Uploads content and looks up existing content through a user service over HTTP. uploadContent
 * sends a file as a multipart POST, with a retry limit that starts at 2 and can be raised by the
 * ConnCheckThread started for each attempt. That thread and the cancel, suspend and resume methods
 * share this object's package-visible fields, synchronizing on this instance. queryContent posts a
 * checksum and, when the server returns a challenge, answers it by hashing the challenge token
 * together with a digest of a byte range of the local file. It then reports whether and where
 * matching content exists. Both requests are sent again once after a 401 or 403, with getAuthToken
 * called in between.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Xml;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.ContentManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.ContentCreateRequest;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.ContentRequest;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentChallenge;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentsResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.XmlContentParser;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlContentParserFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.util.Security;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.ConnectionClient;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthenticationManager;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import javax.inject.Inject;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ContentManagerImpl implements ContentManager {
    /**
     * Post of the current upload attempt; the watcher reads it to abort it, and it is cleared
     * after each attempt.
     */
    HttpPost postRequest = null;
    boolean requestInFlight = false;
    boolean cancelled = false;
    /**
     * Retry limit for uploadContent, reset to 2 on each call; volatile because the watcher thread
     * raises it while the loop runs.
     */
    volatile int maxAttempts = 2;
    /**
     * Uptime at which the current attempt started, or at which resume was called; it drives both
     * the watcher's five-minute limit and the 30-second retry spacing.
     */
    long lastRequestTime = 0;
    private ContentManagerImpl$ConnCheckThread connCheckThread = null;
    /**
     * Null means the transfer was cancelled: cancel clears it, and uploadContent and
     * waitForRetryDelay read it for that.
     */
    TransportCallback transportCallback;
    final ConnectivityState connectivityState;
    /**
     * Current attempt number, kept in a field so the watcher can raise maxAttempts relative to it.
     */
    int attemptIndex = 0;
    private final ApiConfigManager apiConfigManager;
    private final Context context;
    private final Log log;
    private final AuthenticationManager authenticationManager;
    private final ConnectionClient connectionClient;
    private final XmlContentParserFactory xmlContentParserFactory;
    private final HttpRequest httpRequest;
    private final Security security;
    private final ServiceUnavailableHandler serviceUnavailableHandler;

    @Inject
    public ContentManagerImpl(Context context, Log log, ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager,
                              ConnectionClient connectionClient, XmlContentParserFactory xmlContentParserFactory, HttpRequest httpRequest,
                              Security security, ConnectivityState connectivityState, ServiceUnavailableHandler serviceUnavailableHandler,
                              TransportCallback transportCallback) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.connectionClient = connectionClient;
        this.xmlContentParserFactory = xmlContentParserFactory;
        this.httpRequest = httpRequest;
        this.security = security;
        this.connectivityState = connectivityState;
        this.serviceUnavailableHandler = serviceUnavailableHandler;
        this.transportCallback = transportCallback;
    }

    private boolean hasNoCallback() {
        return transportCallback == null;
    }

    /**
     * Returns false when cancelled; otherwise it sleeps until 30 seconds have passed since
     * lastRequestTime, e.g. a failure 12000 ms after the attempt started sleeps 18000 ms. An
     * interrupt ends the sleep early without error. The callback is checked again because cancel
     * may have run during the wait.
     */
    private boolean waitForRetryDelay() {
        if (hasNoCallback()) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        long elapsed = now - lastRequestTime;
        long retryDelayMs = 30000;
        if (elapsed < retryDelayMs) {
            try {
                retryDelayMs -= elapsed;
                Thread.sleep(retryDelayMs);
            } catch (InterruptedException e) {
            }
        }
        if (hasNoCallback()) {
            return false;
        }
        return true;
    }

    @Override
    public final ContentResponse uploadContent(ContentCreateRequest contentRequest) throws ModelException {
        authenticationManager.isLoggedIn();
        // Reset on each call so that a limit raised by an earlier upload's watcher does not carry
        // over.
        maxAttempts = 2;
        HttpResponse response = null;
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            // suspend sets this flag; the upload then gives up before starting the next attempt.
            if (cancelled) {
                return null;
            }
            attemptIndex = attempt;
            String contentType = "";
            int beginChunk = (int) contentRequest.getContentLength();
            MultipartEntity mutiPartEntity = new MultipartEntity();
            String name = contentRequest.getFilename();
            // The extension is taken only when the dot is not the first character and at least two
            // characters follow it: "a.xml" gives "xml", while "a.x" and ".xml" give none.
            int extensionIndex = name.lastIndexOf(".");
            if (extensionIndex > 0) {
                if (extensionIndex < name.length() - 2) {
                    contentType = name.substring(extensionIndex + 1);
                }
            }
            String url = apiConfigManager.getDvUrl() + apiConfigManager.getUserPath() +
                    authenticationManager.getContextToken() + "/" + apiConfigManager.getContentParam();
            String fileParameter;
            postRequest = new HttpPost(url);
            // The match is case-sensitive, so only a lowercase xml extension is sent under the
            // files parameter name; every other file goes under the client key name.
            if (contentType.contentEquals("xml")) {
                fileParameter = apiConfigManager.getFilesParam();
            } else {
                fileParameter = apiConfigManager.getClientKey();
            }
                try {
                    // The size part carries the full content length, the same value later reported
                    // to onProgress on success.
                    mutiPartEntity.addPart(apiConfigManager.getSizeParam(), new StringBody(String.valueOf(beginChunk)));
                mutiPartEntity.addPart("chunk", new StringBody("true"));
                } catch (UnsupportedEncodingException e) {
                    throw new ModelException(e.getClass().toString(), e.getMessage());
                }
            mutiPartEntity.addPart(fileParameter, contentRequest.getBody());
            postRequest.setEntity(mutiPartEntity);
            postRequest.addHeader(apiConfigManager.getAcceptHeader(), apiConfigManager.getDvContentType());
            httpRequest.addAuthHeader(postRequest);
            httpRequest.applyClientConfiguration(postRequest);
            connCheckThread = createConnCheckThread();
            boolean callbackCleared = false;
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setTcpNoDelay(httpParams, true);
                HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000);
                // Both timeouts are 30 seconds; a socket read timeout ends the upload with null
                // rather than a retry.
                HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
                postRequest.setParams(httpParams);
                HttpHost host;
                // HTTPS URLs get an explicit port 443; other URLs rely on HttpHost's defaults for
                // a host given by name only.
                if (url.startsWith("https://")) {
                    Uri data = Uri.parse(url);
                    host = new HttpHost(data.getHost(), 443, "https");
                } else {
                    Uri data = Uri.parse(url);
                    host = new HttpHost(data.getHost());
                }
                // The watcher starts before requestInFlight and lastRequestTime are set; its first
                // check comes only after a 3-second sleep.
                connCheckThread.start();
                requestInFlight = true;
                lastRequestTime = SystemClock.uptimeMillis();
                response = connectionClient.execute(host, postRequest);
                // A null callback at this point means cancel ran while the request was executing.
                callbackCleared = hasNoCallback();
            } catch (SocketTimeoutException socketTimeout) {
                return null;
            } catch (ClientProtocolException cpe) {
                throw new ModelException("err_clientprotocol", cpe.getMessage());
            } catch (IOException e) {
                // Retried only while not suspended, not on the last allowed attempt, and after
                // waitForRetryDelay confirms the transfer was not cancelled. The watcher may have
                // raised maxAttempts: after a network type change on attempt 1 of 2 the limit
                // becomes 4, so attempt 2 still runs.
                if (cancelled || (attempt >= (maxAttempts - 1) || !waitForRetryDelay())) {
                    throw new ModelException("err_io", e.getMessage());
                }
                continue;
            } finally {
                requestInFlight = false;
                // Shares the lock with cancel, which also stops and clears the watcher. The
                // interrupt arrives while stopRequested is false, so the watcher exits without
                // aborting anything.
                synchronized (this) {
                    if (connCheckThread != null) {
                        connCheckThread.interrupt();
                        connCheckThread = null;
                    }
                }
                postRequest = null;
                System.gc();
            }
            // the transfer was cancelled while the request was running
            if (callbackCleared) {
                httpRequest.releaseResponse(response);
                return null;
            }
            if (response == null) {
                throw new ModelException("err_conn");
            }
            int responseCode = response.getStatusLine().getStatusCode();
            // Every status, success included, goes through the maintenance-mode check first.
            apiConfigManager.handleMaintenanceMode(responseCode);
            ContentResponse parsedResponse = null;
            switch (responseCode) {
                case 201:
                    HttpEntity responseEntity = response.getEntity();
                    if (responseEntity != null) {
                        try {
                            XmlContentParser parser = xmlContentParserFactory.createParser(responseEntity.getContent());
                            try {
                                parsedResponse = parser.parseContentResponse();
                            } catch (NullPointerException e) {
                                throw new ModelException("err_io", e.getMessage());
                            }
                            // Locked because cancel may clear the callback from another thread.
                            synchronized (this) {
                                if (transportCallback != null) {
                                    transportCallback.onProgress(beginChunk);
                                }
                            }
                        } catch (XmlPullParserException e) {
                            throw new ModelException("err_xml", e.getMessage());
                        } catch (IOException e) {
                            // An I/O error while reading the reply after suspend counts as
                            // cancellation, not failure.
                            if (cancelled) {
                                return null;
                            }
                            throw new ModelException("err_io", e.getMessage());
                        } finally {
                            httpRequest.releaseEntity(responseEntity);
                        }
                        return parsedResponse;
                    }
                    // A 201 reply without a body yields null.
                    return null;
                case 401:
                case 403:
                    httpRequest.releaseResponse(response);
                    // On the last allowed attempt the status is thrown; otherwise getAuthToken is
                    // called and the upload is sent again.
                    if (attempt == maxAttempts - 1) {
                        throw new ModelException(responseCode);
                    } else {
                        authenticationManager.getAuthToken();
                        continue;
                    }
                default:
                    // Any other status goes to the service-unavailable handler, and the upload
                    // yields null whatever the handler returns.
                    if (!serviceUnavailableHandler.handleHttpResponse(context, response)) {
                        return null;
                    }
                    return null;
            }
        }
        return null;
    }

    @Override
    public final ContentQueryResponse queryContent(ContentRequest request) throws ModelException {
        boolean found = false;
        ContentQueryResponse result = new ContentQueryResponse();
        HttpResponseData response = null;
        // A checksum is required, since it is both the query parameter and the value a found
        // content must match.
        if (request.getChecksum() == null || request.getChecksum().length() == 0) {
            throw new ModelException("err_illegalargument");
        }
        authenticationManager.isLoggedIn();
        // At most two attempts; the loop ends through the return below unless the status is 401 or
        // 403.
        for (int attempt = 0; attempt < 2; attempt++) {
            String url = apiConfigManager.getDvUrl() + apiConfigManager.getUserPath() +
                    authenticationManager.getContextToken() + "/" + apiConfigManager.getContentParam() +
                    "/" + apiConfigManager.getQueryParam();
            // This first HttpRequestData only encodes the checksum query string; the request is
            // then rebuilt from the full URL with that query appended.
            HttpRequestData httpRequestData = new HttpRequestData(url);
            httpRequestData.addParameter("checksum", request.getChecksum());
            String queryString = httpRequestData.getEncodedQuery();
            url += "?" + queryString;
            httpRequestData = new HttpRequestData(url);
            httpRequestData.addElement(apiConfigManager.getAcceptHeader(), apiConfigManager.getDvContentType());
            httpRequestData.addElement(apiConfigManager.getContentTypeHeader(), "application/vnd.vendor.dv-1.0+xml");
            try {
                response = this.httpRequest.post(httpRequestData);
                int responseCode = response.getStatusCode();
                if (responseCode == 403 || responseCode == 401) {
                    // re-authenticate and retry
                    authenticationManager.getAuthToken();
                    continue;
                }
                // When the service-unavailable handler reports true, the query fails with the
                // status code.
                if (serviceUnavailableHandler.handleHttpData(context, response)) {
                    throw new ModelException(responseCode);
                }
                if (responseCode != 200 && responseCode != 404) {
                    throw new ModelException(responseCode);
                }
                // 404 means the server holds no matching content.
                if (responseCode == 404) {
                    result.setLocation(ContentQueryResponse.Location.NONE);
                } else {
                    ContentsResponse contents = xmlContentParserFactory.createParser(response.getContent()).parseContentsResponse();
                    boolean challengesPresent = contents != null && contents.getChallenges() != null
                            && contents.getChallenges().size() > 0;
                    // Only the first challenge is answered, and the contents parsed from the
                    // challenge reply replace those of the first reply.
                    if (challengesPresent) {
                        HttpResponseData challengeResponse = sendChallengeResponse(request.getFilePath(), contents.getChallenges().get(0));
                        try {
                            contents = xmlContentParserFactory.createParser(challengeResponse.getContent()).parseContentsResponse();
                        } finally {
                            httpRequest.closeResponseData(challengeResponse);
                        }
                    }
                    // Only the first content entry is examined; it counts as found when its URL is
                    // non-empty and its checksum equals the requested one exactly, including case.
                    if (contents != null && contents.getContents() != null && contents.getContents().size() > 0) {
                        ContentResponse content = contents.getContents().get(0);
                        if (content != null) {
                            String contentUrl = content.getUrl();
                            String checksum = content.getChecksum();
                            if (contentUrl != null && checksum != null && contentUrl.length() > 0) {
                                if (checksum.contentEquals(request.getChecksum())) {
                                    result.setChecksum(checksum);
                                    result.setUrl(contentUrl);
                                    String tempUrl = content.getTempUrl();
                                    result.setTempUrl(tempUrl);
                                    found = true;
                                }
                            }
                        }
                    }
                    if (found) {
                        // SAL is reported when the match came through the challenge exchange,
                        // ACCOUNT when the first reply held it directly.
                        result.setLocation(challengesPresent ? ContentQueryResponse.Location.SAL : ContentQueryResponse.Location.ACCOUNT);
                    } else {
                        result.setLocation(ContentQueryResponse.Location.NONE);
                    }
                }
            } catch (IOException e) {
                throw new ModelException("err_io", e.getMessage(), e);
            } catch (XmlPullParserException e) {
                throw new ModelException("err_xml", e.getMessage(), e);
            } catch (NullPointerException e) {
                throw new ModelException("err_io", e.getMessage(), e);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e.getException());
            } finally {
                // Runs on every path, including the continue after 401 or 403, so each attempt's
                // response is closed.
                this.httpRequest.closeResponseData(response);
            }
            return result;
        }
        // Reached only when both attempts were answered with 401 or 403; the result is then
        // returned without any of its setters having been called.
        return result;
    }

    /**
     * Digests the challenged byte range of the file, puts the UTF-8 bytes of the challenge token
     * in front, hashes the combination and posts the hash with the token. A 200 leaves the loop
     * with the response still open, and the caller must close it.
     */
    private HttpResponseData sendChallengeResponse(String filePath,
                                                   ContentChallenge challenge) throws ModelException {
        byte[] fileRangeData = this.security.digestFileRange(filePath, challenge.getOffset(), challenge.getLength());
        if (fileRangeData == null) {
            throw new ModelException("err_illegalargument");
        }
        byte[] tokenBytes = encodeUtf8(challenge.getToken());
        if (tokenBytes == null) {
            throw new ModelException("err_illegalargument");
        }
        // Token bytes come first, then the range digest: a 5-byte token and a 32-byte digest give
        // a 37-byte array, with the digest starting at index 5.
        byte[] inputBytes = new byte[fileRangeData.length
                + tokenBytes.length];
        System.arraycopy(tokenBytes, 0, inputBytes, 0, tokenBytes.length);
        System.arraycopy(fileRangeData, 0, inputBytes, tokenBytes.length,
                fileRangeData.length);

        String responseHex = this.security.hashBytes(inputBytes);
        if (TextUtils.isEmpty(responseHex)) {
            throw new ModelException("err_illegalargument");
        }

        HttpResponseData response = null;
        authenticationManager.isLoggedIn();
        for (int attempt = 0; attempt < 2; attempt++) {
            String url = apiConfigManager.getDvUrl() + apiConfigManager.getUserPath() +
                    authenticationManager.getContextToken() + "/" + apiConfigManager.getContentParam() +
                    "/" + apiConfigManager.getQueryParam() + "/response";
            HttpRequestData httpRequestData = new HttpRequestData(url);
            httpRequestData.addElement(apiConfigManager.getAcceptHeader(), apiConfigManager.getDvContentType());
            httpRequestData.addElement(apiConfigManager.getContentTypeHeader(), "application/vnd.vendor.dv-1.0+xml");
            String requestXml = buildChallengeResponseXml(challenge, responseHex);

            httpRequestData.setBody(requestXml);

            try {
                // A response kept from an earlier 401 or 403 is released before it is replaced.
                this.httpRequest.closeResponseData(response);
                response = this.httpRequest.post(httpRequestData);
                int responseCode = response.getStatusCode();
                // A 401 or 403 calls getAuthToken and repeats the post; any status other than 200
                // closes the response and throws.
                if (responseCode == 403 || responseCode == 401) {
                    authenticationManager.getAuthToken();
                } else if (serviceUnavailableHandler.handleHttpData(context, response)) {
                    this.httpRequest.closeResponseData(response);
                    throw new ModelException(responseCode);
                } else if (responseCode == 200) {
                    break;
                } else {
                    this.httpRequest.closeResponseData(response);
                    throw new ModelException(responseCode);
                }
            } catch (IOException e) {
                throw new ModelException("err_io", e.getMessage(), e);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e.getException());
            }
        }
        return response;
    }

    /**
     * Callers turn a null result into err_illegalargument.
     */
    private byte[] encodeUtf8(String data) {
        byte[] encoded = null;
        try {
            encoded = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // an unsupported encoding leaves the result null
        }
        return encoded;
    }

    /**
     * Serializes a UTF-8 XML document whose contentChallengeResponses root holds one
     * contentChallengeResponse element; its response and token attributes carry the hash and the
     * challenge token.
     */
    private static String buildChallengeResponseXml(ContentChallenge challenge,
                                                    String responseHex) throws ModelException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        String tag;
        String ns = "";

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);

            tag = "contentChallengeResponses";
            serializer.startTag(ns, tag);
            // The namespace declarations are written as ordinary attributes in the empty
            // namespace.
            serializer.attribute(ns, "xmlns", "http://dv.vendor.example/ns/1.0");
            serializer.attribute(ns, "xmlns:a", "http://alternate.vendor.example/ns/1.0");
            serializer.attribute(ns, "xmlns:dvi", "http://internal.dv.vendor.example/ns/1.0");

            tag = "contentChallengeResponse";
            serializer.startTag(ns, tag);
            serializer.attribute(ns, "response", responseHex);
            serializer.attribute(ns, "token", challenge.getToken());
            serializer.endTag(ns, tag);

            tag = "contentChallengeResponses";
            serializer.endTag(ns, tag);

            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            throw new ModelException("err_illegalargument", e.getMessage(), e);
        } catch (IllegalStateException e) {
            throw new ModelException("err_illegalargument", e.getMessage(), e);
        } catch (IOException e) {
            throw new ModelException("err_io", e.getMessage(), e);
        } finally {
            // Closing a StringWriter has no effect, so its text can still be read after the
            // finally block.
            IOUtils.closeQuietly(writer);
        }

        return writer.toString();
    }

    /**
     * A Java Thread can be started only once, so every upload attempt needs a fresh watcher.
     */
    private ContentManagerImpl$ConnCheckThread createConnCheckThread() {
        synchronized (this) {
            return new ContentManagerImpl$ConnCheckThread(this, "connCheckThread");
        }
    }

    @Override
    public final void suspend() {
        // Read at the start of each upload attempt, before a retry, and by the watcher, which
        // skips its timeout check while the flag is set.
        cancelled = true;
    }

    @Override
    public final void resume() {
        // Restarting lastRequestTime makes the watcher's five-minute limit and the 30-second retry
        // delay count from the resume.
        if (cancelled) {
            cancelled = false;
            lastRequestTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public final void cancel() {
        synchronized (this) {
            // Acts only once: after the callback has been cleared, further calls do nothing.
            if (!hasNoCallback()) {
                transportCallback = null;
                if (connCheckThread != null) {
                    // With keepCallback false, the watcher aborts the post without raising the
                    // retry limit; uploadContent then finds the callback null and does not retry.
                    connCheckThread.keepCallback = false;
                    connCheckThread.stopRequested = true;
                    connCheckThread.interrupt();
                    connCheckThread = null;
                }
            }
        }
    }
}
