/*
 * A Platform that forwards most calls to a wrapped Platform but swaps in its own HTTP manager.
 * getHttpManager returns an AtpHttpManager built around the wrapped platform's manager, so
 * requests sent through it get the configured header and client parameters. That manager is
 * created on the first call and reused after that. Subclasses share the wrapped platform, config
 * provider and log through the protected fields.
 */
package com.minonia.auth.atp;

import com.bridato.lcc.platform.BufferedInputStreamFactory;
import com.bridato.lcc.platform.BufferedOutputStreamFactory;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.Encoder;
import com.bridato.lcc.platform.FileFactory;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;
import com.minonia.auth.AuthenticationConfigurationProvider;
import com.minonia.util.Log;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AbstractAtpPlatform implements Platform {
    protected final Platform platform;
    protected final AuthenticationConfigurationProvider configProvider;
    protected final Log log;
    /**
     * Null until the first getHttpManager call. It is protected, so a subclass that assigns it
     * before that call replaces the AtpHttpManager.
     */
    protected HttpManager httpManager;

    public AbstractAtpPlatform(Log log, Platform platform,
            AuthenticationConfigurationProvider configProvider) {
        this.log = log;
        this.platform = platform;
        this.configProvider = configProvider;
    }

    @Override
    public final MessageDigest getMessageDigest(String algorithm) {
        return platform.getMessageDigest(algorithm);
    }

    @Override
    public final FileStreamFactory getFileStreamFactory() {
        return platform.getFileStreamFactory();
    }

    @Override
    public final HttpManager getHttpManager() {
        // Wraps the manager the wrapped platform returns at the first call; a later change on the
        // wrapped platform is not picked up.
        if (httpManager == null) {
            httpManager = new AtpHttpManager(log, platform.getHttpManager(), configProvider);
        }
        return httpManager;
    }

    @Override
    public final Encoder getEncoder() {
        return platform.getEncoder();
    }

    @Override
    public final com.bridato.lcc.platform.Log getLog() {
        return platform.getLog();
    }

    @Override
    public final DateFormatter getDateFormatter() {
        return platform.getDateFormatter();
    }

    @Override
    public final XmlPullParserFactory getXmlPullParserFactory(String name)
            throws XmlPullParserException {
        return platform.getXmlPullParserFactory(name);
    }

    @Override
    public final FileFactory getFileFactory() {
        return platform.getFileFactory();
    }

    @Override
    public final BufferedOutputStreamFactory getBufferedOutputStreamFactory() {
        return null;
    }

    @Override
    public final BufferedInputStreamFactory getBufferedInputStreamFactory() {
        return null;
    }
}
