/*
 * Builds one XmlSummaryParser per response stream, passing along the converter, log and
 * ApiConfigManager injected once into this singleton.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.util.Log;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per injector; every parser it creates shares its converter and log.
 */
@Singleton
public class XmlSummaryParserFactoryImpl extends XmlParserFactory implements XmlSummaryParserFactory {

    /**
     * The base class holds only converter and log, so this extra dependency is kept here to give
     * every parser the same configuration.
     */
    private final ApiConfigManager apiConfigManager;

    @Inject
    public XmlSummaryParserFactoryImpl(Converter converter, Log log, ApiConfigManager apiConfigManager) {
        super(converter, log);
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final XmlSummaryParser createParser(InputStream stream) {
        // Each call makes a fresh parser, so parse state never crosses response bodies; the stream
        // is passed on unread.
        return new XmlSummaryParser(converter, log, apiConfigManager, stream);
    }
}
