/*
 * Turns playlist XML from the constructor's stream into model objects with a pull parser.
 * parsePlaylist builds one PlaylistNode with its PlaylistElement entries, and
 * parsePlaylistDefinitions builds PlaylistDefinitions with one PlaylistDefinition per
 * playlistDefinition element. In both methods a start tag opens the current object and later child
 * tags fill it. The matching end tag hands over the per-item collections, swaps in fresh ones and
 * appends the object to a list, which is set on the result when END_DOCUMENT comes next.
 * repositoryPath values of the form repositoryId:/relative/path are rebuilt into content URLs from
 * configuration and the current user's id, and each method closes the stream when it ends.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import android.util.Xml;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinition;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistDefinitions;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistNode;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class XmlPlaylistParser.
 */
public class XmlPlaylistParser extends BaseParser<Converter> {

    /** The config manager. */
    private final ApiConfigManager configManager;

    /**
     * Instantiates a new xml playlist parser.
     * 
     * @param converter The converter
     * @param log The log
     * @param configManager The configManager
     * @param stream The stream
     */
    public XmlPlaylistParser(Converter converter, Log log, ApiConfigManager configManager, InputStream stream) {
        super(converter, log, stream);
        this.configManager = configManager;
    }

    /**
     * Parses the playlist.
     * 
     * @return The playlist
     * @throws XmlPullParserException The xml pull parser exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public final PlaylistNode parsePlaylist() throws IOException, XmlPullParserException {

        // Unlike parseFiles, this method declares its checked exceptions. The stream is closed
        // whether or not the loop finishes without an exception.
        PlaylistElement playlistElement = null;
        // Returned even when no playlist tag is found; in that case this method never sets its
        // count.
        PlaylistNode node = new PlaylistNode();
        List<PlaylistElement> elements = null;
        List<Link> links = new ArrayList<Link>();
        XmlPullParser parser = Xml.newPullParser();
        // Collects fileAttribute values whose names match none of the known ones for the element
        // being read. It is handed to that element at its end tag and then replaced, so no two
        // elements share a map.
        Map<String, String> extras = new HashMap<String, String>();

        // auto-detect the encoding from the stream
        try {
        parser.setInput(stream, null);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
            // START_DOCUMENT is the first event after setInput, so the element list exists before
            // any end tag adds to it.
            case XmlPullParser.START_DOCUMENT:
                elements = new ArrayList<PlaylistElement>();
                break;
            case XmlPullParser.START_TAG:
                name = parser.getName();

                // A totalCount that Converter.toLong rejects with ParseException does not fail the
                // parse; the count is reset to 0 instead.
                if (name.equalsIgnoreCase("playlist")) {
                    String totalCount = parser.getAttributeValue(null, "totalCount");
                    try {
                        node.setCount(Converter.toLong(totalCount));
                    } catch (ParseException e) {
                        node.resetCount(0);
                    }
                }

                if (name.equalsIgnoreCase("playlistElement")) {
                    playlistElement = new PlaylistElement();
                    break;
                } else if (playlistElement == null) {
                    break;
                }

                if (playlistElement != null) {
                    if (name.equalsIgnoreCase("filename")) {
                        // filename becomes the title and mimeType the subtitle; nextText leaves
                        // the parser on the element's end tag, which the next() at the loop bottom
                        // then steps over.
                        playlistElement.setTitle(parser.nextText());
                    }
                    if (name.equalsIgnoreCase("mimeType")) {
                        playlistElement.setSubtitle(parser.nextText());
                    }
                    if (name.equalsIgnoreCase("fileAttribute")) {
                        final String strContentPermissions = "contentPermissions";
                        final String strContentPermissionsDetail = "contentPermissionsDetail";
                        final String strCoverName = "CI_COMPLETE";
                        // The name attribute is read in each condition before nextText, because
                        // nextText moves the parser off the start tag and its attributes; a
                        // fileAttribute without a name attribute throws NullPointerException out
                        // of the method.
                        if (parser.getAttributeValue(null, "name").equalsIgnoreCase(strContentPermissions)) {
                            playlistElement.setThumbnailUrl(parser.nextText());
                        } else if (parser.getAttributeValue(null, "name").equalsIgnoreCase(strContentPermissionsDetail)) {
                            playlistElement.setSortOrder(parser.nextText());
                        } else if (parser.getAttributeValue(null, "name").equalsIgnoreCase(strCoverName)) {
                            playlistElement.setCoverUrl(parser.nextText());
                        } else {
                            // Any other fileAttribute is kept in extras under its name, and a
                            // repeated name keeps only its last value.
                            String nameProp = parser.getAttributeValue(null, "name");
                            String valueProp = parser.nextText();
                            extras.put(nameProp, valueProp);
                        }
                    }
                    if (name.equalsIgnoreCase("ContentAccessible")) {
                        playlistElement.setPlayable(Converter.toBoolean(parser.nextText()));
                    }
                    if (name.equalsIgnoreCase("contentToken")) {
                        playlistElement.setCredits(parser.nextText());
                    }
                    if (name.equalsIgnoreCase("repositoryPath")) {
                        // Example: repo1:/music/a.mp3 gives pos 5, repository id repo1 and
                        // relative path music/a.mp3, which becomes /music/a.mp3 before it is
                        // URL-encoded into the content URL.
                        String href1 = parser.nextText();

                        // the repository path has the form "repositoryId:/relative/path"
                        int pos = href1.indexOf(":/");
                        String dsRepositoryId;
                        String contentUrl;
                        // pos must be above 0, so a value that lacks :/ or starts with it is used
                        // unchanged as the URL, with an empty repository id.
                        if (pos > 0) {
                            dsRepositoryId = href1.substring(0, pos);
                            String relativePlaylistFilePath = href1.substring(pos + 2);
                            // A relative path that already starts with a slash, or with its
                            // encoded form %2F, gets no second slash.
                            if (!relativePlaylistFilePath.startsWith("/") && !relativePlaylistFilePath.startsWith("%2F")) {
                                relativePlaylistFilePath = "/" + relativePlaylistFilePath;
                            }
                            // The content URL joins configuration parts, the current user's id
                            // from the SDK singleton's authentication info, the repository id and
                            // the encoded relative path.
                            contentUrl = configManager.getClientId() + configManager.getUserPath()
                                    + CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid()
                                    + configManager.getRepositoryPath() + dsRepositoryId
                                    + configManager.getFilePathPrefix()
                                    + configManager.getContentParam() + "?path="
                                    + converter.urlEncode(relativePlaylistFilePath, false);
                        } else {
                            dsRepositoryId = "";
                            contentUrl = href1;
                        }
                        // note: the folder part of the repository path
                        int lastPos = href1.lastIndexOf("/");
                        // For repo1:/music/a.mp3, lastPos is 12 and pos + 1 is 6, giving /music;
                        // for repo1:/a.mp3, lastPos equals 6 and the fallback / is used. Without
                        // :/, pos is -1 and the text up to the last slash is taken.
                        if (lastPos > 0 && lastPos > pos + 1) {
                            playlistElement.setMimeType(href1.substring(pos + 1, lastPos));
                        } else {
                            playlistElement.setMimeType("/");
                        }
                        // The note holds the repository id, empty when the value had no :/ form,
                        // and the path is parsed from the content URL.
                        playlistElement.setNote(dsRepositoryId);
                        final Path path = Converter.toPath(contentUrl);
                        playlistElement.setPath(path);
                        if (!links.isEmpty()) {
                            Link firstLink = links.get(0);
                            if (contentUrl == null || contentUrl.length() <= 0) {
                                contentUrl = firstLink.getPath().replaceAll("(playlist/\\w+/content)", "repository/" + dsRepositoryId + "/file")
                                        .replace("/dv/ext/user/", "/dv/api/user/");
                            }
                            links.set(0, new Link(contentUrl, firstLink.getRel(), firstLink.getContentType(), firstLink.getWidth()));
                        }
                    }
                    if (name.equalsIgnoreCase("size")) {
                        // Unlike totalCount, size is parsed with Long.parseLong and no guard, so
                        // non-numeric text throws NumberFormatException out of the method after
                        // the finally closes the stream.
                        playlistElement.setDuration(Long.parseLong(parser.nextText()));
                    }
                    if (name.equalsIgnoreCase("order")) {
                        // order sets the index; after it, extension goes to setArtist, title to
                        // setAlbum and artist to setGenre.
                        playlistElement.setIndex(Converter.toInt(parser.nextText()));
                    }
                    if (name.equalsIgnoreCase("extension")) {
                        playlistElement.setArtist(parser.nextText());
                    }
                    if (name.equalsIgnoreCase("title")) {
                        playlistElement.setAlbum(parser.nextText());
                    }
                    if (name.equalsIgnoreCase("artist")) {
                        playlistElement.setGenre(parser.nextText());
                    }
                }
                break;

            case XmlPullParser.END_TAG:
                name = parser.getName();
                // Only the playlistElement end tag finishes an element; the end tags of children
                // read with nextText never reach this case.
                if (name.equalsIgnoreCase("playlistElement")) {
                    if (playlistElement != null) {
                        playlistElement.setExtras(extras);
                        extras = new HashMap<String, String>();
                        elements.add(playlistElement);
                    }
                }
            default:
                break;
            }
            eventType = parser.next();
            // Checking right after next() sets the element list on the node at the last event,
            // just before the loop ends.
            if (eventType == XmlPullParser.END_DOCUMENT) {
                node.setElements(elements);
            }
        }
        } finally {
            // Runs whether the loop finishes or throws, so the stream is closed in both cases
            // while exceptions still reach the caller.
            closeStream();
        }
        return node;
    }

    /**
     * Parses the playlist definitions.
     * 
     * @return The playlist definitions
     * @throws IOException Signals that an I/O exception has occurred.
     * @throws XmlPullParserException The xml pull parser exception
     */
    public final PlaylistDefinitions parsePlaylistDefinitions() throws IOException, XmlPullParserException {

        PlaylistDefinitions playlistsResponse = new PlaylistDefinitions();
        List<PlaylistDefinition> playlists = null;
        PlaylistDefinition playlist = null;
        // These four lists each gain one entry per repositoryPath tag of the current definition,
        // so they stay index-aligned: content path, repository id, relative path and raw
        // repositoryId:/path value.
        List<Path> playlistPaths = new ArrayList<Path>();
        List<String> playlistRepositoryIds = new ArrayList<String>();
        List<String> relativePlaylistPath = new ArrayList<String>();
        /* list of path with repo-id:/<repo-relative-path> */
        List<String> playlistDiskPaths = new ArrayList<String>();
        XmlPullParser parser = Xml.newPullParser();
        String attr = null;
        // Holds the systemAttribute values of the current definition, keyed by name; it is
        // replaced at each definition's end tag.
        Map<String, String> properties = new HashMap<String, String>();

        // auto-detect the encoding from the stream
        try {
        parser.setInput(stream, null);
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
            case XmlPullParser.START_DOCUMENT:
                playlists = new ArrayList<PlaylistDefinition>();
                break;
            case XmlPullParser.START_TAG:
                name = parser.getName();

                // Same count handling as the playlist tag: a value rejected with ParseException
                // resets the count to 0.
                if (name.equalsIgnoreCase("playlistDefinitions")) {
                    String totalCount = parser.getAttributeValue(null, "totalCount");
                    try {
                        playlistsResponse.setCount(Converter.toLong(totalCount));
                    } catch (ParseException e) {
                        playlistsResponse.resetCount(0);
                    }
                }

                // Tags before the first playlistDefinition are ignored, and the break keeps the
                // opening tag itself from being matched as a field.
                if (name.equalsIgnoreCase("playlistDefinition")) {
                    playlist = new PlaylistDefinition();
                    break;
                } else if (playlist == null) {
                    break;
                }

                if (playlist != null) {
                    // uid goes to setName, name to setPlaylistUid and type to setOwner.
                    if (name.equalsIgnoreCase("uid")) {
                        playlist.setName(parser.nextText());
                    }
                    if (name.equalsIgnoreCase("name")) {
                        playlist.setPlaylistUid(parser.nextText());
                    }
                    if (name.equalsIgnoreCase("type")) {
                        playlist.setOwner(parser.nextText());
                    }
                    if (name.equalsIgnoreCase("repositoryPath")) {
                        String fullPath = parser.nextText();

                        // the full path has the form "repositoryId:/relative/path"
                        String note = "";
                        String relativePath = "";
                        // Recorded before the value is rewritten, so this list keeps the raw
                        // repositoryId:/path form.
                        playlistDiskPaths.add(fullPath);
                        // Example: repo1:/a.mp3 gives note repo1, relative path a.mp3 and prefixed
                        // path /a.mp3, which is URL-decoded into the content URL, not encoded as
                        // in parsePlaylist. Without :/ at an index above 0, the note and relative
                        // path stay empty and the value is used unchanged.
                        if (fullPath.indexOf(":/") > 0) {
                            int pos = fullPath.indexOf(":/");
                            note = fullPath.substring(0, pos);
                            relativePath = fullPath.substring(pos + 2);
                            String prefixedPath = !relativePath.startsWith("/") && !relativePath.startsWith("%2F")
                                    ? "/" + relativePath : relativePath;
                            fullPath = configManager.getClientId() + configManager.getUserPath()
                                    + CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUserid()
                                    + configManager.getRepositoryPath() + note + configManager.getFilePathPrefix()
                                    + configManager.getContentParam() + "?path=" + converter.urlDecode(prefixedPath);
                        }
                        playlistRepositoryIds.add(note);
                        playlistPaths.add(Converter.toPath(fullPath));
                        relativePlaylistPath.add(relativePath);
                    }
                    if (name.equalsIgnoreCase("email")) {
                        playlist.setSortKey(parser.nextText());
                    }
                    if (name.equalsIgnoreCase("creationDate")) {
                        try {
                            // An unparsable creationDate falls back to the current time instead of
                            // failing the parse.
                            playlist.setModifiedDate(converter.parseDate(parser.nextText()));
                        } catch (ParseException e) {
                            playlist.setModifiedDate(new Date());
                        }
                    }
                    if (name.equalsIgnoreCase("systemAttribute")) {
                        // The name attribute is read before nextText moves past the start tag; a
                        // repeated name keeps its last value.
                        attr = parser.getAttributeValue(null, "name");
                        String value = parser.nextText();
                        properties.put(attr, value);
                    }
                }
                break;

            case XmlPullParser.END_TAG:
                name = parser.getName();
                if (name.equalsIgnoreCase("playlistDefinition")) {
                    if (playlist != null) {
                        playlist.setExtras(properties);
                        properties = new HashMap<String, String>();
                        // Hands the collected lists and map to the definition and then replaces
                        // all of them, so the next definition starts empty and shares no list with
                        // this one.
                        playlist.setPaths(playlistPaths);
                        playlist.setTrackUids(playlistRepositoryIds);
                        playlist.setAlbumUids(relativePlaylistPath);
                        playlist.setItemUids(playlistDiskPaths);
                        playlistPaths = new ArrayList<Path>();
                        playlistRepositoryIds = new ArrayList<String>();
                        relativePlaylistPath = new ArrayList<String>();
                        playlistDiskPaths = new ArrayList<String>();
                        playlists.add(playlist);
                    }
                }
            default:
                break;
            }
            eventType = parser.next();
            // playlists is set on the response only when END_DOCUMENT is the next event, just
            // before the loop exits.
            if (eventType == XmlPullParser.END_DOCUMENT) {
                playlistsResponse.setPlaylists(playlists);
            }
        }
        } finally {
            // Closes the stream on both normal and exceptional exits; exceptions still propagate.
            closeStream();
        }
        return playlistsResponse;
    }
}
