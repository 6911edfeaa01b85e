/*
 * Builds one XmlPlaylistParser per stream, joining the injected converter, log, ApiConfigManager
 * and AuthenticationManager with the user id, client id and locale that the caller passes on each
 * call.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.auth.AuthenticationManager;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.util.Log;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per injector; every parser it creates shares its converter and log.
 */
@Singleton
public class XmlPlaylistParserFactoryImpl extends XmlParserFactory implements XmlPlaylistParserFactory {

    private final ApiConfigManager apiConfigManager;

    /**
     * Injected once and shared by every parser; the per-request ids stay out of the factory, so
     * one singleton serves any user.
     */
    private final AuthenticationManager authenticationManager;

    @Inject
    public XmlPlaylistParserFactoryImpl(Converter converter, Log log, ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager) {
        super(converter, log);
        this.apiConfigManager = apiConfigManager;
        this.authenticationManager = authenticationManager;
    }

    @Override
    public final XmlPlaylistParser createParser(InputStream stream, String userId, String clientId, String locale) {
        // The arguments go to the parser's constructor in this order, with the three strings
        // forwarded as given.
        return new XmlPlaylistParser(converter, log, apiConfigManager, authenticationManager, stream, userId, clientId, locale);
    }
}
