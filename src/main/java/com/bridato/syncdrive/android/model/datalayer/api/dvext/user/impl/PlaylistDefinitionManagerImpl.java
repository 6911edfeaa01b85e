/*
 * Both methods build the URL from the dvext base, the user path and the current context token,
 * send it with a versioned Accept header, and close each response in a finally block. Transport
 * failures in both methods, and I/O and XML failures in the read, leave as ModelException, so
 * callers catch one type for network and parse errors as well as for bad statuses. Reads parse the
 * body with the playlist parser; deletes return nothing once accepted.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dvext.user.impl;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dvext.user.PlaylistDefinitionManager;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlPlaylistParserFactory;
import com.minonia.android.transport.TransportException;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads and deletes playlist definitions over the playlist service, as PlaylistManagerImpl reads
 * playlists: two passes, the second after a new token when the first was refused (401/403).
 */
@Singleton
public class PlaylistDefinitionManagerImpl implements PlaylistDefinitionManager {

    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;
    private final XmlPlaylistParserFactory parserFactory;
    private final HttpRequest httpRequest;

    @Inject
    public PlaylistDefinitionManagerImpl(ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager,
            XmlPlaylistParserFactory parserFactory, HttpRequest httpRequest) {
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
        this.parserFactory = parserFactory;
        this.httpRequest = httpRequest;
    }

    /**
     * Reads the context token on each call, so a request rebuilt after a token refresh uses
     * whatever token the authentication manager then holds.
     */
    private String userUrl() {
        return apiConfigManager.getDvextUrl() + apiConfigManager.getUserPath() + authenticationManager.getContextToken();
    }

    @Override
    public final PlaylistDefinitions getPlaylistDefinitions(PlaylistDefinitionParameters parameters)
            throws ModelException, AuthModelException {
        authenticationManager.isLoggedIn();
        for (int i = 0; i < 2; i++) {
            // The request is rebuilt inside the loop rather than once, so the second pass calls
            // userUrl again after getAuthToken.
            HttpRequestData request = new HttpRequestData(userUrl() + apiConfigManager.getPlaylistSuffixPath());
            request.addElement(apiConfigManager.getAcceptHeader(), apiConfigManager.getDvV110MimeType());
            request.addParameter(apiConfigManager.getTypeParam(), parameters.getType());
            request.addIntParameter(apiConfigManager.getStartParam(), parameters.getStart());
            request.addIntParameter(apiConfigManager.getCountParam(), parameters.getCount());
            request.addParameter(apiConfigManager.getHideExpiredParam(), String.valueOf(parameters.isHideexpired()));
            HttpResponseData response = null;
            try {
                response = httpRequest.get(request);
                // Only the first pass retries; on the second pass a 401 or 403 falls through to
                // the check below. Example: 401 then 403 gives one getAuthToken call and a
                // ModelException with code 403.
                if (i == 0 && (response.getStatusCode() == 401 || response.getStatusCode() == 403)) {
                    authenticationManager.getAuthToken();
                    continue;
                }
                // Any other status, including 201 or 204, is thrown as ModelException carrying the
                // code and message.
                if (response.getStatusCode() != 200) {
                    throw new ModelException(response.getStatusCode(), response.getStatusMessage());
                }
                // The share uid, server and dv server from the parameters go into the parser,
                // which builds the definitions from the response body.
                return parserFactory.createParser(response.getContent(), parameters.getShareUid(),
                        parameters.getServer(), parameters.getDvServer()).parsePlaylistDefinitions();
            } catch (IOException e) {
                // I/O and XML failures get the codes err_io and err_xml, with the cause kept;
                // transport failures keep their own code and inner exception.
                throw new ModelException("err_io", e.getMessage(), e);
            } catch (XmlPullParserException e) {
                throw new ModelException("err_xml", e.getMessage(), e);
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e.getException());
            } finally {
                // Runs on every exit, including the continue to the second pass, so the refused
                // response is closed before the retry; response is still null when get itself
                // threw.
                httpRequest.closeResponseData(response);
            }
        }
        return null;
    }

    @Override
    public final void deletePlaylist(PlaylistDefinitionParameters parameters) throws ModelException, AuthModelException {
        authenticationManager.isLoggedIn();
        for (int i = 0; i < 2; i++) {
            // The playlist is addressed by appending the specific playlist UID to the playlist
            // path; no count or start parameters are sent here.
            HttpRequestData request = new HttpRequestData(userUrl() + apiConfigManager.getPlaylistPath()
                    + parameters.getSpecificPlaylistUID());
            request.addElement(apiConfigManager.getAcceptHeader(), apiConfigManager.getDvV110MimeType());
            HttpResponseData response = null;
            try {
                response = httpRequest.delete(request);
                if (i == 0 && (response.getStatusCode() == 401 || response.getStatusCode() == 403)) {
                    authenticationManager.getAuthToken();
                    continue;
                }
                // A delete is accepted with 200 or 204, unlike the read, which takes only 200.
                if (response.getStatusCode() != 200 && response.getStatusCode() != 204) {
                    throw new ModelException(response.getStatusCode(), response.getStatusMessage());
                }
                return;
            } catch (TransportException e) {
                throw new ModelException(e.getCode(), e.getMessage(), e.getException());
            } finally {
                httpRequest.closeResponseData(response);
            }
        }
    }
}
