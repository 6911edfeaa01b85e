package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import java.io.InputStream;

/**
 * Creates a XmlPlaylistParser for each response body to read.
 */
public interface XmlPlaylistParserFactory {

    XmlPlaylistParser createParser(InputStream stream, String userId, String clientId, String locale);
}
