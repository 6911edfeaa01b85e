package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.io.InputStream;

/**
 * A factory for creating XmlPlaylistParser objects.
 */
public class XmlPlaylistParserFactoryImpl extends XmlParserFactory implements XmlPlaylistParserFactory {

    /** The config manager. */
    private final ApiConfigManager configManager;

    /**
     * Instantiates a new xml playlist parser factory impl.
     * 
     * @param converter The converter
     * @param log The log
     * @param configManager The configManager
     */
    public XmlPlaylistParserFactoryImpl(Converter converter, Log log, ApiConfigManager configManager) {
        // The base factory keeps converter and log. Only configManager is held here, which
        // playlist parsing needs to build content URLs.
        super(converter, log);
        this.configManager = configManager;
    }

    /* (non-Javadoc)
     * @see com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.XmlPlaylistParserFactory#createParser
    (java.io.InputStream) */
    @Override
    public final XmlPlaylistParser createParser(InputStream playlistXml) {
        // Each call makes a new parser bound to the given stream. That parser closes the stream
        // once a parse completes, so each stream serves one parse.
        return new XmlPlaylistParser(converter, log, configManager, playlistXml);

    }

}
