package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import java.io.InputStream;

/**
 * Creates a XmlDvErrorsParser for each response body to read.
 */
public interface XmlDvErrorsParserFactory {

    XmlDvErrorsParser create(InputStream stream);
}
