/*
 * Builds storage-service operations that create and list the repositories of one user. Each
 * operation is a RESTLCCOperation whose createRESTOperation runs only when the operation runs, so
 * the user id, tokens and server are read then, not when the operation was created. The factory
 * holds that changeable state, the URI and header helpers read it, and the dispatcher built in the
 * constructor parses answers with the DV model and error class.
 */
package com.bridato.lcc.dv;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.RESTLCCOperation;
import com.bridato.lcc.dv.model.DVObject;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.dv.model.Repository;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Creates the operations of the storage service at the configured "defaultServer". Requests
 * carry the access token (in the configured authorization header) and the context token (header
 * "x-context-token") as they stand when the operation runs.
 */
public class DVOperationFactory {

    /**
     * Every request here sends mediaTypes[0]; the same array is also handed to the dispatcher.
     */
    private static final String[] mediaTypes = {"application/vnd.bridato.dv-1.16+xml"};
    private final Configuration configuration;
    private final RESTDispatcher dispatcher;
    private final HttpUtils httpUtils;
    private final Log log;
    /**
     * Starts as the username given to the constructor and may be replaced by setUserId; read each
     * time a repositories URI is built.
     */
    private String userId;
    private String accessToken;
    /**
     * Null means no context header is sent; see headers().
     */
    private String contextToken;

    public DVOperationFactory(Platform platform, Configuration configuration, String username, String password) {
        this.configuration = configuration;
        this.log = platform.getLog();
        log.verbose("DVOperationFactory", "DVOperationFactory constructor");
        try {
            dispatcher = new RESTDispatcher(platform.getHttpManager(), new LCCObject[] {new DVObject()}, Errors.class,
                    platform.getXmlPullParserFactory("xml"), mediaTypes, "http://dv.bridato.com/ns/1.0", log);
        } catch (XmlPullParserException e) {
            // Construction fails with an unchecked exception carrying only the parser's message,
            // so a factory never exists without a dispatcher.
            throw new RuntimeException(e.getMessage());
        }
        httpUtils = new HttpUtils(platform);
        userId = username;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final void setContextToken(String contextToken) {
        this.contextToken = contextToken;
    }

    private String repositoriesUri() {
        UriBuilder builder = new UriBuilder(httpUtils);
        builder.addPathSegment(configuration.getProperty("defaultServer"));
        builder.addPathSegment("user/{userUid}/repository");
        Hashtable params = new Hashtable();
        // With no user id, userUid is left out of the map, since a Hashtable cannot hold a null
        // value.
        if (userId != null) {
            params.put("userUid", userId);
        }
        return builder.buildUri(params, null);
    }

    private KeyValuePair[] headers() {
        // Returns null, not an empty array, when no context token is set.
        return contextToken == null ? null : new KeyValuePair[] {new KeyValuePair("x-context-token", contextToken)};
    }

    /**
     * Creates a repository from the given description; the answer holds the stored Repository.
     */
    public final LCCOperation createAddRepositoryOperation(final Repository repository, final Object extras,
            LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                // The repository is sent as the body with no query; repositoriesUri() and
                // headers() are evaluated here, when the operation runs.
                return dispatcher.post(false, repository, null, repositoriesUri(), headers(), mediaTypes[0], accessToken,
                        extras, this);
            }
        };
    }

    /**
     * The repositories of the user; the answer holds Repositories.
     */
    public final LCCOperation createGetRepositoriesOperation(final Object extras, LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                // Same URI and headers as the add operation, with no query and no body.
                return dispatcher.get(false, null, repositoriesUri(), headers(), mediaTypes[0], accessToken, extras, this);
            }
        };
    }
}
