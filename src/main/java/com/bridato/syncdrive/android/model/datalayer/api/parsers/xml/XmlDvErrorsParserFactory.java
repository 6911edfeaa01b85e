package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.XmlDvErrorsParser;

import java.io.InputStream;

/**
 * Creates a XmlDvErrorsParser for each response body to read.
 */
public interface XmlDvErrorsParserFactory {

    XmlDvErrorsParser<Converter> create(InputStream stream);
}
