/*
 * Builds a FolderNode from an XML folder or search-results response read with a pull parser. A
 * top-level folder element becomes the returned root and supplies its own fields. Each file and
 * nested folder becomes an entry in the root's lists. parse keeps one file and one folder open and
 * sends child tags to whichever is open. At each end tag it moves the gathered links, and the
 * client attributes when collection is enabled, onto that node. isBooleanFlagO from the
 * configuration turns link handling off. The item total lives in a static field shared by all
 * instances and reset by each constructor.
 */
package com.bridato.syncdrive.android.model.datalayer.api.parsers.xml;

import android.util.Xml;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Link;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.BaseParser;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SystemAttributeKeys;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlFolderParser extends BaseParser<Converter> implements SystemAttributeKeys {
    /**
     * Counts file and folder start tags, including the depth-1 root; a value of 1 means only the
     * root is open, and that gates reading the root's own fields.
     */
    private int parsedNodeCount = 0;
    /**
     * Static, so all instances share it; both the constructor and parse overwrite it.
     */
    private static int totalCount = 0;
    /**
     * Off by default; when on, clientAttribute values inside folders are gathered into one map per
     * folder.
     */
    private boolean collectClientAttributes = false;
    /**
     * Supplies isBooleanFlagO; when it is true, file links are not parsed and no links are handed
     * to files, folders or the root.
     */
    private final ApiConfigManager configManager;

    public XmlFolderParser(Converter converter, Log log, ApiConfigManager apiConfigManager, InputStream inputStream) {
        super(converter, log, inputStream);
        this.configManager = apiConfigManager;
        setTotalCount(this.converter, "0");
    }

    public final FolderNode parse() throws IOException, XmlPullParserException {
        List<FileNode> files = null;
        List<FolderNode> folders = null;
        List<Link> links = new ArrayList();
        FileNode file = null;
        FolderNode folder = null;
        // Raw map from a clientAttribute name to its text; it stays null unless collection was
        // enabled when parse started.
        HashMap clientAttMap = null;

        if(collectClientAttributes) {
            clientAttMap = new HashMap();
        }

        // Default root for documents whose top element is not a folder, such as searchResults; a
        // depth-1 folder start tag replaces it with a fresh node.
        FolderNode root = new FolderNode();
        try {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        int event = parser.getEventType();

        while (event != XmlPullParser.END_DOCUMENT) {
            String name = null;

            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    files = new ArrayList();
                    folders = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    // searchResults always updates the total count, folder and nodeCollection only while it is unset
                    if (name.equalsIgnoreCase("searchResults") ||
                            (name.equalsIgnoreCase("folder") ||
                            name.equalsIgnoreCase("nodeCollection")) && totalCount == 0) {
                        // && binds before ||, so with totalCount already 7 a folder tag leaves it
                        // at 7, while a searchResults tag still replaces it.
                        setTotalCount(converter, parser.getAttributeValue(null, "totalCount"));
                    }


                    // Opening tags break at once, so attributes on the file or folder tag itself
                    // are never read.
                    if (name.equalsIgnoreCase("file")) {
                        file = new FileNode();
                        parsedNodeCount++;
                        break;

                    } else if (name.equalsIgnoreCase("folder") && parser.getDepth() >= 2) {
                        folder = new FolderNode();
                        parsedNodeCount++;
                        break;

                    } else if (name.equalsIgnoreCase("folder") && parser.getDepth() == 1) {
                        // Depth 1 is the document element, so a top-level folder becomes the
                        // returned root rather than a list entry.
                        root = new FolderNode();
                        parsedNodeCount++;
                        break;
                    } else if (parsedNodeCount == 1 && file == null && folder == null) {
                        // Only the root folder's own fields: a searchResults document has no root
                        // folder, and its first node keeps its fields.
                        if (name.equalsIgnoreCase("name")) {
                            root.setName(parser.nextText());
                        }
                        // Here versionCreated always sets lastModified and falls back to the
                        // current time on bad input, unlike the child branches; a later
                        // lastModified tag still overwrites it.
                        if (name.equalsIgnoreCase("versionCreated")) {
                            try {
                                root.setLastModified(converter.parseDate(parser.nextText()));
                            } catch (ParseException e) {
                                root.setLastModified(new Date());
                            }
                        }
                        if (name.equalsIgnoreCase("parentPath")) {
                            root.setParentPath(Converter.toPath(parser.nextText()));
                        }

                        if (name.equalsIgnoreCase("size")) {
                            try {
                                root.setSize(Converter.parseLong(parser.nextText()));
                            } catch (ParseException e) {
                            }
                        }
                        if (name.equalsIgnoreCase("lastModified")) {
                            try {
                                root.setLastModified(converter.parseDate(parser.nextText()));
                            } catch (ParseException e) {
                                root.setLastModified(new Date());
                            }
                        }
                        // The break keeps root fields out of the file and folder branches. Once
                        // the first child opens, parsedNodeCount is 2 and this branch stops; for
                        // example, the tags folder, name, file, name give the root the first name
                        // and the file the second.
                        break;
                    }

                    if (file != null) {
                        if (name.equalsIgnoreCase("link") &&
                                !configManager.isBooleanFlagO()) {
                            String mimeType = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "mimeType");
                            String rel = parser.getAttributeValue(null, "rel");
                            String href = parser.getAttributeValue(null, "href");
                            String width = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "width");
                            // Without an href attribute the element text is used; nextText also
                            // consumes the element's end tag.
                            if (href == null) {
                                href = parser.nextText();
                            }

                            if ("file".equals(rel)) {
                                file.setId(href);
                            } else if ("folder".equals(rel)) {
                                // parent path is taken from the "path" query parameter of the folder link
                                int toStringLength = href.indexOf("?path=") + 6;
                                // indexOf gives -1 when there is no path query, so the sum is 5,
                                // and a match at index 0 gives 6; both are skipped. Example:
                                // decoded /Music/a.mp3 has its last slash at 6 and yields the
                                // parent /Music.
                                if (toStringLength > 6) {
                                    String path = href.substring(toStringLength);
                                    String parentPath = converter.decodeUrl(path);
                                    int endIndex = parentPath.lastIndexOf("/");
                                    if (endIndex >= 0) {
                                        parentPath = parentPath.substring(0, endIndex);
                                        file.setParentPath(Converter.toPath(parentPath));
                                    }

                                }
                            }

                            // Links of every rel stay in the shared list until the file closes.
                            links.add(new Link(href, rel, mimeType, width));
                        }


                        if (name.equalsIgnoreCase("name")) {
                            file.setName(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("parentPath")) {
                            file.setParentPath(Converter.toPath(parser.nextText()));
                        }


                        if (name.equalsIgnoreCase("size")) {
                            try {
                                file.setSize(Converter.parseLong(parser.nextText()));
                            } catch (ParseException e) {
                            }
                        }

                        // versionCreated fills only an empty lastModified, and the lastModified
                        // tag always overwrites, so the explicit value wins in either order.
                        if (name.equalsIgnoreCase("versionCreated")) {
                            if (file.getLastModified() == null) {
                                try {
                                    file.setLastModified(converter.parseDate(parser.nextText()));
                                } catch (ParseException e) {
                                }
                            }

                        }
                        if (name.equalsIgnoreCase("lastModified")) {
                            try {
                                file.setLastModified(converter.parseDate(parser.nextText()));
                            } catch (ParseException e) {
                                // A bad lastModified becomes the current time, while a bad size or
                                // versionCreated is ignored.
                                file.setLastModified(new Date());
                            }
                        }
                        // Attribute names are compared without case; unknown names set nothing and
                        // their text is not read.
                        if (name.equalsIgnoreCase("systemAttribute")) {
                            String attributeName = parser.getAttributeValue(null, "name");
                            if (attributeName.equalsIgnoreCase("Timeline-Date")) {
                                try {
                                    file.setTimelineDate(converter.parseDate(parser.nextText()));
                                } catch (ParseException e) {
                                }
                            } else if (attributeName.equalsIgnoreCase("Mime-Type")) {
                                file.setMimeType(parser.nextText());
                            } else if (attributeName.equalsIgnoreCase("Album")) {
                                file.setAlbum(parser.nextText());
                            } else if (attributeName.equalsIgnoreCase("Artist")) {
                                file.setArtist(parser.nextText());
                            } else if (attributeName.equalsIgnoreCase("Duration")) {
                                file.setDuration(parser.nextText());
                            } else if (attributeName.equalsIgnoreCase("Genre")) {
                                file.setGenre(parser.nextText());
                            } else if (attributeName.equalsIgnoreCase("Width")) {
                                file.setWidth(parser.nextText());
                            } else if (attributeName.equalsIgnoreCase("Height")) {
                                file.setHeight(parser.nextText());
                            } else if (attributeName.equalsIgnoreCase("Title")) {
                                file.setTitle(parser.nextText());
                            } else if (attributeName.equalsIgnoreCase("Track")) {
                                file.setTrack(parser.nextText());
                            }

                        }
                        if (name.equalsIgnoreCase("checksum")) {
                            file.setChecksum(parser.nextText());
                        }

                        if (name.equalsIgnoreCase("contentToken")) {
                            file.setContentToken(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("extension")) {
                            file.setExtension(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("repository")) {
                            file.setRepository(parser.nextText());
                        }
                    } else if (folder != null) {
                        // Folder links are gathered whatever the flag says; the flag only stops
                        // them being handed over at the end tag.
                        if (name.equalsIgnoreCase("link")) {
                            String mimeType = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "mimeType");
                            String rel = parser.getAttributeValue(null, "rel");
                            String href = parser.getAttributeValue(null, "href");
                            String width = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "width");
                            if (href == null) {
                                href = parser.nextText();
                            }

                            if ("folder".equals(rel)) {
                                // parent path is taken from the "path" query parameter, keeping the trailing slash
                                int toStringLength = href.indexOf("?path=") + 6;
                                if (toStringLength > 6) {
                                    String path = href.substring(toStringLength);
                                    String parentPath = converter.decodeUrl(path);
                                    int endIndex = parentPath.lastIndexOf("/");
                                    if (endIndex >= 0) {
                                        // Example: decoded /Music/Live/x has its last slash at 11
                                        // and yields the parent /Music/Live/.
                                        parentPath = parentPath.substring(0, endIndex + 1);
                                        folder.setParentPath(Converter.toPath(parentPath));
                                    }

                                }
                            }

                            links.add(new Link(href, rel, mimeType, width));
                        }

                        // Attributes are collected only inside a child folder and only when
                        // enabled; a repeated name keeps the last value because put replaces the
                        // earlier one.
                        if (name.equalsIgnoreCase("clientAttribute") && collectClientAttributes) {
                            String key = parser.getAttributeValue(null, "name");
                            String value = parser.nextText();
                            clientAttMap.put(key, value);
                        }

                        if (name.equalsIgnoreCase("name")) {
                            folder.setName(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("parentPath")) {
                            folder.setParentPath(Converter.toPath(parser.nextText()));
                        }

                        if (name.equalsIgnoreCase("size")) {
                            try {
                                folder.setSize(Converter.parseLong(parser.nextText()));
                            } catch (ParseException e) {
                            }
                        }

                        if (name.equalsIgnoreCase("versionCreated")) {
                            if (folder.getLastModified() == null) {
                                try {
                                    folder.setLastModified(converter.parseDate(parser.nextText()));
                                } catch (ParseException e) {
                                }
                            }

                        }

                        if (name.equalsIgnoreCase("lastModified")) {
                            try {
                                folder.setLastModified(converter.parseDate(parser.nextText()));
                            } catch (ParseException e) {
                                folder.setLastModified(new Date());
                            }
                        }
                        if (name.equalsIgnoreCase("repository")) {
                            folder.setRepository(parser.nextText());
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("file") && file != null) {
                        // With the flag set, the links stay in the list instead of moving to the
                        // file.
                        if (file != null && !configManager.isBooleanFlagO()) {
                            file.setLinks(links);
                            links = new ArrayList();
                        }
                        files.add(file);
                        file = null;
                    }
                    if (name.equalsIgnoreCase("folder") && folder != null) {
                        if (folder != null && !configManager.isBooleanFlagO()) {
                            folder.setLinks(links);
                            links = new ArrayList();
                        }
                        // The finished map goes to this folder and a new one starts, so each
                        // folder gets only the attributes read since the previous folder ended.
                        if(collectClientAttributes && clientAttMap != null) {
                            folder.setClientAttributes(clientAttMap);
                            clientAttMap = new HashMap();
                        }
                        folders.add(folder);
                        folder = null;
                    }
                    break;
            }
            // name holds the tag handled in this pass, so when next() reaches the end of the
            // document it is the last closing tag.
            event = parser.next();

            if (event == XmlPullParser.END_DOCUMENT) {
                // Files and folders are attached only when that closing tag is searchResults,
                // folder or nodeCollection; any other document element leaves the root's lists
                // unset.
                if (name.equalsIgnoreCase("searchResults") ||
                        name.equalsIgnoreCase("folder") ||
                        "nodeCollection".equalsIgnoreCase(name)) {
                    if (!configManager.isBooleanFlagO()) {
                        root.setLinks(links);
                        links = new ArrayList();
                    }
                    if(collectClientAttributes && clientAttMap != null) {
                        // The root receives the current map, which holds whatever was collected
                        // but not yet moved onto a folder.
                        root.setClientAttributes(clientAttMap);
                        clientAttMap = new HashMap();
                    }
                    root.setFiles(files);
                    root.setFolders(folders);
                }
            }

        }

        } finally {
            // Runs on normal return and on exceptions, so the stream is closed whenever parse
            // exits.
            closeStream();
        }
        return root;
    }

    /**
     * Reports the shared static value left by the latest constructor or parse of any instance.
     */
    public static int getTotalCount() {
        return totalCount;
    }

    /**
     * The constructor passes "0" here; parse passes the raw totalCount attribute.
     */
    private static void setTotalCount(Converter converter, String value) {
        totalCount = converter.parseInt(value);
    }

    /**
     * Must be called before parse, because the map is created only when parse starts with this
     * already true.
     */
    public final void setCollectClientAttributes(boolean collectClientAttributes) {
        this.collectClientAttributes = collectClientAttributes;
    }
}
