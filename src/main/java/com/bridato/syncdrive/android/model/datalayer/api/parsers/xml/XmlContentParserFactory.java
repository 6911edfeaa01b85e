package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.XmlContentParser;

import java.io.InputStream;

/**
 * Creates a XmlContentParser for each response body to read.
 */
public interface XmlContentParserFactory {

    XmlContentParser<Converter> createParser(InputStream stream);
}
