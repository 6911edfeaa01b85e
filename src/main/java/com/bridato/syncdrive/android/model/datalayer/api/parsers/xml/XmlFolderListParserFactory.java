package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import java.io.InputStream;

/**
 * Creates a XmlFolderListParser for each response body to read.
 */
public interface XmlFolderListParserFactory {

    XmlFolderListParser createParser(InputStream stream);
}
