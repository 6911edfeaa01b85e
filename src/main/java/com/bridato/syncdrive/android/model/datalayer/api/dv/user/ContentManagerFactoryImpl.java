/*
 * Builds content managers on demand. The injected services are captured once in final fields, and
 * each create call passes them, with that call's TransportCallback, into a new ContentManagerImpl.
 * Only the callback differs between the managers made here; every one gets the same service
 * objects, so any state those services keep is shared by all of them. The factory caches nothing
 * and keeps no other state, so create can be called any number of times and in any order.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.ContentManagerImpl;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.ServiceUnavailableHandler;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlContentParserFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.bridato.syncdrive.android.model.util.Security;
import com.bridato.syncdrive.android.model.util.listeners.ConnectivityState;
import com.minonia.android.transport.http.ConnectionClient;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.auth.AuthenticationManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Makes a new ContentManagerImpl, on the shared services, for each callback.
 */
@Singleton
public class ContentManagerFactoryImpl implements ContentManagerFactory {

    /**
     * Set once by the constructor and never reassigned; each is handed unchanged to every manager
     * this factory makes.
     */
    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    private final AuthenticationManager authenticationManager;
    private final ConnectionClient connectionClient;
    private final XmlContentParserFactory xmlContentParserFactory;
    private final HttpRequest httpRequest;
    private final Security security;
    private final ConnectivityState connectivityState;
    private final ServiceUnavailableHandler serviceUnavailableHandler;

    /**
     * Injection supplies all ten services; none is checked here, so whatever is injected reaches
     * each ContentManagerImpl as is.
     */
    @Inject
    public ContentManagerFactoryImpl(Context context, Log log, ApiConfigManager apiConfigManager,
                                     AuthenticationManager authenticationManager, ConnectionClient connectionClient,
                                     XmlContentParserFactory xmlContentParserFactory, HttpRequest httpRequest,
                                     Security security, ConnectivityState connectivityState,
                                     ServiceUnavailableHandler serviceUnavailableHandler) {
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
    }

    /**
     * Returns a new manager on each call, even for a repeated callback, so two calls never share
     * one instance. The arguments go in the order ContentManagerImpl's constructor takes them,
     * with the callback last.
     */
    @Override
    public final ContentManager create(TransportCallback transportCallback) {
        return new ContentManagerImpl(context, log, apiConfigManager, authenticationManager, connectionClient,
                xmlContentParserFactory, httpRequest, security, connectivityState, serviceUnavailableHandler,
                transportCallback);
    }
}
