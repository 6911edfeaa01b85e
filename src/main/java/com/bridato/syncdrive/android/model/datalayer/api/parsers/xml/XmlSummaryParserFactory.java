package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import java.io.InputStream;

/**
 * Creates a XmlSummaryParser for each response body to read.
 */
public interface XmlSummaryParserFactory {

    XmlSummaryParser createParser(InputStream stream);
}
