package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import java.io.InputStream;

/**
 * Creates a XmlFileParser for each response body to read.
 */
public interface XmlFileParserFactory {

    XmlFileParser createParser(InputStream stream);
}
