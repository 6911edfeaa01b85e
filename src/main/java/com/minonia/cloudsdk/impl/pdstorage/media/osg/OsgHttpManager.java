package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.KeyValuePair;
import com.minonia.cloudsdk.impl.authentication.atp.AtpAdditionalHttpParams;
import com.minonia.cloudsdk.impl.authentication.atp.AtpHttpManager;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.apache.http.impl.NoConnectionReuseStrategy;

/**
 * AtpHttpManager configured for the OSG stack: connections are not reused and
 * the client headers are added to each request.
 * 
 * 
 */
public class OsgHttpManager extends AtpHttpManager {
    /**
     * Ctor.
     * 
     * @param pHttpManager
     *            The base HTTP Manager that will be used for sending HTTP
     *            requests.
     * @param pConfigManager
     *            The common configuration shared between different components
     *            of the SDK.
     * @param pLogger
     *            The common logger shared between different components of the
     *            SDK.
     * @param pClient
     *            The client used by the SDK.
     */
    public OsgHttpManager(final HttpManager pHttpManager,
            final ApiConfigManager pConfigManager, final Log pLogger,
            final Client pClient) {
        super(pHttpManager, pConfigManager, pLogger, pClient);

        // Connection reuse is turned off only when an Android HTTP manager is present.
        if (getAndroidHttpManager() != null) {
            getAndroidHttpManager().getHttpClient().setReuseStrategy(new NoConnectionReuseStrategy());
        }
    }

    /**
     * Returns pHeaders unchanged unless the params are AtpAdditionalHttpParams. Otherwise builds a
     * new array: the given headers, then the params, then client headers that are not already set.
     */
    @Override
    protected final KeyValuePair[] withClientHeaders(Object pAdditionalParams,
            KeyValuePair[] pHeaders) {
        KeyValuePair[] lHeaders = pHeaders;
        Object lAdditionalParams = pAdditionalParams;
        // When the client has a platform or identifier, the headers are added
        // even if no additional params were given
        if ((client.getPlatform() != null || client.getIdentifier() != null)
                && lAdditionalParams == null) {
            lAdditionalParams = new AtpAdditionalHttpParams();
        }
        if (lAdditionalParams != null
                && lAdditionalParams instanceof AtpAdditionalHttpParams) {
            final AtpAdditionalHttpParams additionalParams = (AtpAdditionalHttpParams) lAdditionalParams;
            final Vector<KeyValuePair> headerVector = new Vector<KeyValuePair>();
            if (pHeaders != null) {
                headerVector.addAll(Arrays.asList(pHeaders));
            }
            if (!additionalParams.getParams().isEmpty()) {
                final Iterator<KeyValuePair> iterator = additionalParams
                        .getParams().iterator();
                while (iterator.hasNext()) {
                	KeyValuePair param = iterator.next();
                    new StringBuilder().append(param.getKey()).append(param.getValue());
                    // Params are added before the client headers, so a User-Agent or X-Client
                    // header passed in params is kept and the client value is skipped.
                    headerVector.add(param);
                }
            }

            addHeaderIfAbsent(headerVector, "User-Agent", client.getUserAgent());
            if (client.getPlatform() != null) {
                addHeaderIfAbsent(headerVector, "X-Client-Platform",
                        client.getPlatform());
            }
            if (client.getIdentifier() != null) {
                addHeaderIfAbsent(headerVector, "X-Client-Identifier",
                        client.getIdentifier());
            }

            if (!headerVector.isEmpty()) {
                lHeaders = new KeyValuePair[headerVector.size()];
                headerVector.copyInto(lHeaders);
            }
        }
        return lHeaders;
    }

    /**
     * Keys are compared exactly and case-sensitively; the first match stops the scan. The value
     * may be null.
     */
    private static void addHeaderIfAbsent(
            final Vector<KeyValuePair> pHeaderVector, final String pKey,
            final String pValue) {
        boolean lFound = false;
        final Iterator<KeyValuePair> iterator = pHeaderVector.iterator();
        while (iterator.hasNext() && !lFound) {
            final KeyValuePair header = iterator.next();
            if (pKey.equals(header.getKey())) {
                lFound = true;
            }
        }
        if (!lFound) {
            pHeaderVector.add(new KeyValuePair(pKey, pValue));
        }
    }
}
