/*
 * Hands out XmlContentParser instances, each built around the stream passed in and wired with the
 * converter and log injected once into this factory.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.XmlContentParser;
import com.minonia.util.Log;

import java.io.InputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per injector; every parser it creates shares its converter and log.
 */
@Singleton
public class XmlContentParserFactoryImpl extends XmlParserFactory implements XmlContentParserFactory {

    @Inject
    public XmlContentParserFactoryImpl(Converter converter, Log log) {
        super(converter, log);
    }

    @Override
    public final XmlContentParser<Converter> createParser(InputStream stream) {
        // Each call makes a new parser, so no parse state carries over between response bodies;
        // the stream is only handed on, not read or closed here.
        return new XmlContentParser<Converter>(converter, log, stream);
    }
}
