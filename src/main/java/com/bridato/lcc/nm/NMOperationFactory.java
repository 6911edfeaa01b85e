/*
 * Holds the shared dispatcher, HTTP helper, configuration, base path and service URL that
 * MessengerOperation reads when it builds its request.
 */
package com.bridato.lcc.nm;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.nm.api.user.useruid.Messenger;
import com.bridato.lcc.platform.Configuration;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;

public class NMOperationFactory {
    String basePath;

    HttpUtils httpUtils;

    Configuration configuration;

    RESTDispatcher dispatcher;
    String serviceUrl;

    public final String getServiceUrl() {
        return this.serviceUrl;
    }

    /**
     * Every field must be set before run, because createOperation reads them then; a failure while
     * building goes to the inherited callback, while REST results go to callback2.
     */
    static class MessengerOperation
            extends NMOperationFactory$NMLCCOperation
    {
        Object payload;
        LCCCallback callback2;
        String[] filters;
        String sortKey;
        String sortOrder;
        String offset;
        String limit;
        NMOperationFactory factory;

        @Override
        public final RESTOperation createOperation()
        {
            // The server comes from the "defaultServer" configuration property and the service URL
            // from the factory.
            Messenger messenger = new Messenger(this.factory.dispatcher, this.factory.httpUtils, this.factory.configuration.getProperty("defaultServer"), null, null, this.factory.getServiceUrl());
            return messenger.createOperation(false, this.payload, new NMOperationFactory$NMRESTCallback(this.factory, this.callback2), this.factory.basePath, this.filters, this.sortKey, this.sortOrder, this.offset, this.limit, "*/*");
        }
    }
}
