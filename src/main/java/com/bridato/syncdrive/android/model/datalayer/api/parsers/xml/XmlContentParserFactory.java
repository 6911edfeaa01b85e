package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import java.io.InputStream;

/**
 * Creates a XmlContentParser for each response body to read.
 */
public interface XmlContentParserFactory {

    XmlContentParser createParser(InputStream stream);
}
