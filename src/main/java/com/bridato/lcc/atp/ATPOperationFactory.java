/*
 * Each factory method returns a RESTLCCOperation that builds its form, URI and headers only when
 * it runs, so it reads the configuration at that moment. The request goes out through the single
 * dispatcher, and the answer comes back to the operation itself as the RESTCallback. Sign-in and
 * user-details answers are read from the body stream into model objects; sign-out passes on the
 * dispatcher's own result.
 */
package com.bridato.lcc.atp;

import com.bridato.http.HttpUtils;
import com.bridato.http.UriBuilder;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCObject;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.RESTLCCOperation;
import com.bridato.lcc.atp.model.ATPObject;
import com.bridato.lcc.atp.model.AccessToken;
import com.bridato.lcc.atp.model.Errors;
import com.bridato.lcc.atp.model.ProvisioningDetails;
import com.bridato.lcc.osg.OSGJSONConvertor;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Creates the operations of the sign-in service at the configured "defaultServer": sign-in
 * (oauth2/sessions, answered by an AccessToken), user details (provision, answered by
 * ProvisioningDetails) and sign-out. Every request names the configured "applicationIdentifier"
 * and "service" in its x-application-identifier and x-scope-service headers.
 */
public class ATPOperationFactory {

    private static final String MEDIA_TYPE = "application/json";
    private final Configuration configuration;
    private final RESTDispatcher dispatcher;
    private final HttpUtils httpUtils;
    private final Log log;

    public ATPOperationFactory(Platform platform, Configuration configuration) {
        this.configuration = configuration;
        this.log = platform.getLog();
        log.verbose("ATPOperationFactory", "ATPOperationFactory constructor");
        // Created once per factory and shared by every operation it makes, with application/json
        // as the only media type listed.
        dispatcher = new RESTDispatcher(platform.getHttpManager(), new LCCObject[] {new ATPObject()}, Errors.class, null,
                new String[] {MEDIA_TYPE}, "http://sng.bridato.com/ns/2.0", log);
        httpUtils = new HttpUtils(platform);
    }

    private String uri(String path) {
        UriBuilder builder = new UriBuilder(httpUtils);
        builder.addPathSegment(configuration.getProperty("defaultServer"));
        builder.addPathSegment(path);
        return builder.buildUri(null, null);
    }

    /**
     * Read anew for each request, so later configuration changes are used; a header whose property
     * is null is left out, and if both are null no header array is passed (null).
     */
    private KeyValuePair[] headers() {
        return pairs(new String[] {"x-application-identifier", configuration.getProperty("applicationIdentifier"),
                "x-scope-service", configuration.getProperty("service")});
    }

    /**
     * Reads the array as name, value, name, value. A pair with a null value is dropped, and a
     * trailing name with no value is ignored. If nothing is left, the result is null, not an empty
     * array: {"a","1","b",null} gives [a=1], and {"b",null} gives null.
     */
    private static KeyValuePair[] pairs(String[] namesAndValues) {
        Vector v = new Vector();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                v.addElement(new KeyValuePair(namesAndValues[i], namesAndValues[i + 1]));
            }
        }
        KeyValuePair[] a = new KeyValuePair[v.size()];
        v.copyInto(a);
        return a.length == 0 ? null : a;
    }

    /**
     * Reads the whole body as text and parses it as one JSON object; a body that isn't an object
     * throws, and onSuccess then reports the failure through onError.
     */
    private static JSONObject json(RESTResponse response) throws Exception {
        return new JSONObject(OSGJSONConvertor.readStream(response.getInputStream()));
    }

    /**
     * Signs in with the given grant (password, refresh token, assertion...).
     */
    public final LCCOperation createAuthenticationOperation(final String username, final String password,
            final String grantType, final String clientSecret, final String scope, final String clientId,
            final String forceCarriersList, final String assertion, final String tenantId, final String refreshToken,
            final Object extras, LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                // Any argument left null is not sent, so the same method serves every grant type
                // with only the fields each one needs.
                KeyValuePair[] form = pairs(new String[] {"grant_type", grantType, "username", username,
                        "password", password, "client_id", clientId, "client_secret", clientSecret, "scope", scope,
                        "assertion", assertion, "tenant_id", tenantId, "refresh_token", refreshToken,
                        "force_carriers_list", forceCarriersList});
                // Passes this operation as the callback, so the answer reaches onSuccess, which
                // calls the result method below.
                return dispatcher.post(false, form, uri("oauth2/sessions"), headers(), MEDIA_TYPE, null, extras, this);
            }

            @Override
            protected Object result(RESTResponse response) throws Exception {
                return new AccessToken(json(response));
            }
        };
    }

    /**
     * Provisions the user, or looks the user up, as provisionType says.
     */
    public final LCCOperation createUserDetailsOperation(final String provisionType,
            final String provisionVerificationFlow, final String grantType, final String phoneNumber,
            final String email, final String uniqueId, final String accountType, final String username,
            final String accountPassword, final String tenantId, final Object extras, LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                // The username travels as username_reg here, unlike the sign-in form, which sends
                // it as username.
                KeyValuePair[] form = pairs(new String[] {"provision_type", provisionType,
                        "provision_verification_flow", provisionVerificationFlow, "grant_type", grantType,
                        "phoneNumber", phoneNumber, "email", email, "unique_id", uniqueId, "accountType", accountType,
                        "username_reg", username, "accountPassword", accountPassword, "tenant_id", tenantId});
                return dispatcher.post(false, form, uri("provision"), headers(), MEDIA_TYPE, null, extras, this);
            }

            @Override
            protected Object result(RESTResponse response) throws Exception {
                return new ProvisioningDetails(json(response));
            }
        };
    }

    /**
     * Ends the session lcid.
     */
    public final LCCOperation createLogoutOperation(final String lcid, final String locale, final String dsid,
            LCCCallback callback) {
        return new RESTLCCOperation(callback) {
            @Override
            protected RESTOperation createRESTOperation() {
                // The session id is URL-encoded into the path, and locale and dsid are sent only
                // when they are not null.
                return dispatcher.delete(false, pairs(new String[] {"locale", locale, "dsid", dsid}),
                        uri("oauth2/sessions/" + httpUtils.encode(lcid)), headers(), MEDIA_TYPE, null, null, this);
            }
        };
    }
}
