/*
 * Fetches and deletes the signed-in user's playlist definitions over HTTP, with URL pieces, header
 * names and parameter names all supplied by ApiConfigManager. Both operations clear the session of
 * the CloudSDK authentication manager first, then make up to two attempts. A 401 or 403 on the
 * first attempt closes the response and refreshes the access token, and the next attempt rebuilds
 * the URL from the current user id. The manager returned by CloudSDK must also implement
 * IAuthenticationManagerEx, because both methods cast it to call clearSession and
 * refreshAccessToken. Success is HTTP 200; any other status becomes a CloudSDKException carrying
 * ERR_HTTP_CODE.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.CloudSDKException.ErrorCode;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlPlaylistParserFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpRequest;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestDataFactory;
import com.minonia.cloudsdk.utils.transport.http.HttpResponseData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads and deletes playlist definitions in the cloud.
 */
public class PlaylistDefinitionControllerImpl{
    /**
     * Creates a fresh request object on every attempt from the URL built for that attempt.
     */
    private final HttpRequestDataFactory requestDataFactory;
    private final ApiConfigManager configManager;
    /**
     * Turns a response body into a parser that yields the PlaylistDefinitions result.
     */
    private final XmlPlaylistParserFactory parserFactory;
    /**
     * Sends the GET and DELETE requests and closes their responses.
     */
    private final HttpRequest httpRequest;

    /**
     * Initializes the controller.
     * @param configManager configManager instance.
     * @param requestDataFactory requestDataFactory instance.
     * @param parserFactory parserFactory instance.
     * @param httpRequest httpRequest instance.
     */
    public PlaylistDefinitionControllerImpl(final ApiConfigManager configManager,
                                            final HttpRequestDataFactory requestDataFactory,
                                            final XmlPlaylistParserFactory parserFactory,
                                            final HttpRequest httpRequest) {
        this.configManager = configManager;
        this.requestDataFactory = requestDataFactory;
        this.parserFactory = parserFactory;
        this.httpRequest = httpRequest;
    }

    /**
     * Get a list of playlist definitions from cloud.
     * 
     * @param playlist PlaylistDefinitionParameters
     *            instance containing the required parameters.
     * @return the playlist definitions, or null if authorization failed on every attempt.
     * @throws CloudSDKException
     *             can throw CloudSDKException.
     * 
     */
    public final PlaylistDefinitions getPlaylistDefinitions(
            final PlaylistDefinitionParameters playlist) throws CloudSDKException {

        // The manager is fetched once and shared by both passes, and clearSession runs only once,
        // before the first request, not between passes.
        IAuthenticationManager authenticationManager = CloudSDK.getInstance()
                .getAuthenticationManager();

        ((IAuthenticationManagerEx) authenticationManager).clearSession();
        // A 401 or 403 on either pass leads to a refresh, and this method never throws for it. If
        // both passes get one, the loop runs out and null is returned.
        for (int i = 0; i < 2; i++) {
            // Playlist definitions URL.
            final String uploadUrl = configManager.getUploadUrl()
                    + configManager.getUserPath()
                    + authenticationManager.getAuthenticationInfo().getUserid()
                    + configManager.getPlaylistSuffixPath();

            // The URL is rebuilt on each pass, so the second attempt uses the user id read again
            // after the token refresh.
            final HttpRequestData httpData = requestDataFactory.create(uploadUrl);
            httpData.addElement(configManager.getAcceptHeader(),
                    configManager.getDvV110MimeType());
            // type, start, count and hideExpired are always added, even when start or count is 0;
            // hideExpired is sent as the text "true" or "false" produced by String.valueOf.
            httpData.addParameter(configManager.getTypeParam(), playlist.getType());
            httpData.addIntParameter(configManager.getStartParam(), playlist.getStart());
            httpData.addIntParameter(configManager.getCountParam(), playlist.getCount());
            httpData.addParameter(configManager.getHideExpiredParam(),
                    String.valueOf(playlist.isHideexpired()));
            // Request the playlist definitions.
            HttpResponseData httpResponseData = null;
            try {
                // The response is closed inside the error branches and again by the finally block
                // on every path out of the try.
                httpResponseData = httpRequest.doGet(httpData);
                // If 403 returns by the verb.
                if ((httpResponseData.getStatusCode() == 403)
                        || (httpResponseData.getStatusCode() == 401)) {
                    // Connection has been forbidden.
                    // Just closes the connection.
                    httpRequest.closeResponse(httpResponseData);

                    // Refresh token.
                    ((IAuthenticationManagerEx) authenticationManager).refreshAccessToken(
                            "1", true, null);
                } else if (httpResponseData.getStatusCode() != 200) {
                    // The status is read before the response is closed, so the exception can still
                    // report it.
                    final int code = httpResponseData.getStatusCode();
                    httpRequest.closeResponse(httpResponseData);

                    throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
                            code);
                } else {
                    // The whole parse runs before the finally block closes the response, because
                    // the return value is computed before finally executes.
                    return parserFactory.createParser(
                            httpResponseData.getContent()).parsePlaylistDefinitions();
                }
            } catch (final IOException e) {
                // Read and transport failures, and parser failures below, are wrapped with their
                // message; the finally block still closes the response.
                throw new CloudSDKException(ErrorCode.ERR_IO, e.getMessage());
            } catch (final XmlPullParserException e) {
                throw new CloudSDKException(ErrorCode.ERR_XML, e.getMessage());
            } finally {
                httpRequest.closeResponse(httpResponseData);
            }
        }

        // Reached only when both passes got a 401 or 403.
        return null;
    }

    /**
     * This method deletes playlist from the cloud.
     * 
     * @param playlist PlaylistDefinitionParameters
     * @throws CloudSDKException generic CloudSDK exception.
     */
    public final void deletePlaylist(final PlaylistDefinitionParameters playlist) 
                                throws CloudSDKException {
        // The manager is fetched once, and its session is cleared before the first attempt only.
        IAuthenticationManager authenticationManager = CloudSDK.getInstance()
                .getAuthenticationManager();

        ((IAuthenticationManagerEx) authenticationManager).clearSession();
        // Two attempts, as in getPlaylistDefinitions. If both get 401 or 403, the second status is
        // thrown as ERR_HTTP_CODE.
        for (int i = 0; i < 2; i++) {
            // Get deletion URL.
            final String deleteURL = configManager.getUploadUrl()
                    + configManager.getUserPath()
                    + authenticationManager.getAuthenticationInfo().getUserid()
                    + configManager.getPlaylistPath()
                    + playlist.getSpecificPlaylistUID();

            // The delete URL is the user's playlist path followed by the playlist UID, with no
            // query parameters; it is rebuilt each pass so the current user id is used.
            final HttpRequestData httpData = requestDataFactory.create(deleteURL);
            httpData.addElement(configManager.getAcceptHeader(),
                    configManager.getDvV110MimeType());
            httpData.setStatusCode(200);
            // Request the deletion of the selected playlist.
            HttpResponseData httpResponseData = null;
            try {
                httpResponseData = httpRequest.doDelete(httpData);
                // If 403 returns by the verb.
                if ((httpResponseData.getStatusCode() == 403)
                        || (httpResponseData.getStatusCode() == 401)) {
                    // Connection has been forbidden.
                    if (i > 0) {
                        // This response is not closed here; the finally block closes it as the
                        // exception leaves the try.
                        throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
                                httpResponseData.getStatusCode());
                    }

                    // Just closes the connection.
                    httpRequest.closeResponse(httpResponseData);

                    // Refresh token.
                    ((IAuthenticationManagerEx) authenticationManager).refreshAccessToken(
                            "1", true, null);
                } else if (httpResponseData.getStatusCode() != 200) {
                    // Any status other than 200, 401 or 403 fails here, for example 204 or 404.
                    final int code = httpResponseData.getStatusCode();

                    throw new CloudSDKException(ErrorCode.ERR_HTTP_CODE,
                            code);
                } else {
                    // Success ends the loop, and the finally block closes the response on this
                    // path too.
                    break;
                }
            } finally {
                httpRequest.closeResponse(httpResponseData);
            }
        }
    }

}
