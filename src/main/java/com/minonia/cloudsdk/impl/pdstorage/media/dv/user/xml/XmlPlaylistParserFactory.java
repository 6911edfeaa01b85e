package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import java.io.InputStream;

/**
 * A factory for creating XmlPlaylistParser objects.
 */
public interface XmlPlaylistParserFactory {

    /**
     * Creates a new XmlPlaylistParser object.
     * 
     * @param playlistXml the playlist xml
     * @return the xml playlist parser
     */
    XmlPlaylistParser createParser(InputStream playlistXml);

}
