/*
 * Decorates another Platform so that HTTP traffic goes through an AtpHttpManager, while digests,
 * encoders, file and stream factories, logging, date formatting and XML parsers come straight from
 * the wrapped platform. The HTTP manager is built on the first getHttpManager call from the
 * wrapped platform's manager plus the config, log and client held here. Later calls return that
 * same wrapper.
 */
package com.minonia.cloudsdk.impl.authentication.atp;

import com.bridato.lcc.platform.BufferedInputStreamFactory;
import com.bridato.lcc.platform.BufferedOutputStreamFactory;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.Encoder;
import com.bridato.lcc.platform.FileFactory;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AtpPlatform implements Platform {

    protected final ApiConfigManager configManager;

    protected final Log log;

    protected final Platform platform;

    /**
     * Null until first requested; it is not final because getHttpManager fills it lazily.
     */
    protected HttpManager httpManager;

    protected final Client client;

    public AtpPlatform(Platform platform, ApiConfigManager configManager, Log log, Client client) {
        this.platform = platform;
        this.configManager = configManager;
        this.log = log;
        this.client = client;
    }

    @Override
    public final MessageDigest getMessageDigest(String s) {
        return platform.getMessageDigest(s);
    }

    @Override
    public final FileStreamFactory getFileStreamFactory() {
        return platform.getFileStreamFactory();
    }

    @Override
    public HttpManager getHttpManager() {
        // Reusing the cached wrapper avoids stacking a second decorator and applying the timeout
        // change again.
        if (httpManager == null) {
            httpManager = new AtpHttpManager(platform.getHttpManager(), configManager, log, client);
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
    public final XmlPullParserFactory getXmlPullParserFactory(String s) throws XmlPullParserException {
        return platform.getXmlPullParserFactory(s);
    }

    @Override
    public final FileFactory getFileFactory() {
        return platform.getFileFactory();
    }

    @Override
    public final BufferedOutputStreamFactory getBufferedOutputStreamFactory() {
        return platform.getBufferedOutputStreamFactory();
    }

    @Override
    public final BufferedInputStreamFactory getBufferedInputStreamFactory() {
        return platform.getBufferedInputStreamFactory();
    }
}
