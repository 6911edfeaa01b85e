package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import java.io.InputStream;

/**
 * Creates a XmlFolderParser for each response body to read.
 */
public interface XmlFolderParserFactory {

    XmlFolderParser createParser(InputStream stream);
}
