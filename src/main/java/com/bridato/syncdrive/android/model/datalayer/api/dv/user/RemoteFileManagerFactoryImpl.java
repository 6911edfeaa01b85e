/*
 * Builds remote file managers over the cloud SDK. Eight injected services are kept in final
 * fields, and on each create call they are passed into a new RemoteFileManagerCloudSdkImpl
 * together with that call's TransportCallback and its three flags. createRemoteFileManager only
 * forwards to create, so both entry points yield the same kind of manager from the same arguments.
 * No manager is cached, and every manager made here shares the same service objects.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import android.content.Context;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.impl.cloudsdk.RemoteFileManagerCloudSdkImpl;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFileParserFactory;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.TransportCallback;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.auth.AuthenticationManager;
import com.minonia.cloudshare.ShareManager;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Makes a new file manager over the cloud SDK, on the shared services, for each callback.
 */
@Singleton
public class RemoteFileManagerFactoryImpl implements RemoteFileManagerFactory {

    private final Context context;
    private final Log log;
    private final ApiConfigManager apiConfigManager;
    /**
     * A Provider, not a UsageManager, is kept and passed on; this class never calls get on it, so
     * resolving the UsageManager is left to the manager that receives it.
     */
    private final Provider<UsageManager> usageManagerProvider;
    private final AuthenticationManager authenticationManager;
    private final XmlFileParserFactory xmlFileParserFactory;
    private final HttpRequest httpRequest;
    private final ShareManager shareManager;

    @Inject
    public RemoteFileManagerFactoryImpl(Context context, Log log, ApiConfigManager apiConfigManager,
                                        Provider<UsageManager> usageManagerProvider,
                                        AuthenticationManager authenticationManager,
                                        XmlFileParserFactory xmlFileParserFactory, HttpRequest httpRequest,
                                        ShareManager shareManager) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.usageManagerProvider = usageManagerProvider;
        this.authenticationManager = authenticationManager;
        this.xmlFileParserFactory = xmlFileParserFactory;
        this.httpRequest = httpRequest;
        this.shareManager = shareManager;
    }

    /**
     * The sync, backup and cache flags are passed through unchanged, placed between the callback
     * and the authentication manager as the constructor takes them; each call returns a new
     * instance.
     */
    @Override
    public final RemoteFileManager create(TransportCallback transportCallback, boolean syncEnabled,
                                          boolean backupEnabled, boolean cacheEnabled) {
        return new RemoteFileManagerCloudSdkImpl(context, log, apiConfigManager, usageManagerProvider,
                transportCallback, syncEnabled, backupEnabled, cacheEnabled, authenticationManager,
                xmlFileParserFactory, httpRequest, shareManager);
    }

    /**
     * Forwarding keeps the two methods identical, and since create is final no subclass can make
     * them differ.
     */
    @Override
    public final RemoteFileManager createRemoteFileManager(TransportCallback transportCallback, boolean syncEnabled,
                                                           boolean backupEnabled, boolean cacheEnabled) {
        return create(transportCallback, syncEnabled, backupEnabled, cacheEnabled);
    }
}
