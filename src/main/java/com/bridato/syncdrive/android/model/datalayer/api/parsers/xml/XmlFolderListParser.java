/*
 * Turns an XML node listing, read with a pull parser from the supplied stream, into one FolderNode
 * whose lists hold a FileNode for each file element and a FolderNode for each nested folder
 * element, with every one of these nodes marked as shared. parse walks the events once and keeps
 * at most one file and one folder open. It sends each child tag's text to the open node and moves
 * the gathered Link list onto that node when its end tag closes. The item total is kept in a
 * static field that is reset by the constructor, set from the nodeCollection attribute and backed
 * by parse's own count.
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
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlFolderListParser extends BaseParser<Converter> implements SystemAttributeKeys {
    /**
     * Counts file and nested folder start tags for this instance; it becomes the total when no
     * non-zero totalCount is read.
     */
    private int parsedNodeCount = 0;
    /**
     * Static, so one value is shared by all instances; getTotalCount reports whatever the latest
     * constructor or parse stored.
     */
    private static int totalCount = 0;
    private final ApiConfigManager configManager;

    public XmlFolderListParser(Converter converter, Log log, ApiConfigManager apiConfigManager, InputStream inputStream) {
        super(converter, log, inputStream);
        configManager = apiConfigManager;
        // Resets the shared total so that the check in parse picks up this document's totalCount
        // attribute instead of a value left from earlier.
        setTotalCount(this.converter, "0");
    }

    public final FolderNode parse() throws IOException, XmlPullParserException {
        List<FileNode> files = null;
        List<FolderNode> folders = null;
        // Links gathered for the node that is open; each file or folder end tag hands them over
        // and starts a fresh list.
        List<Link> links = new ArrayList();
        FileNode file = null;
        FolderNode folder = null;

        try {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);

        // Holds the result, but it receives the files and folders lists only when the document's
        // last closing tag is nodeCollection.
        FolderNode root = new FolderNode();
        root.setShare(true);

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = null;

            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    // The pull parser reports START_DOCUMENT first, so both lists exist before any
                    // end tag adds to them.
                    files = new ArrayList();
                    folders = new ArrayList();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    if (name.equalsIgnoreCase("nodeCollection")) {
                        // Only the first non-zero value is kept; later nodeCollection elements do
                        // not overwrite it.
                        if (totalCount == 0) {
                            setTotalCount(converter, parser.getAttributeValue(null, "totalCount"));
                        }
                    }


                    // An opening file or folder tag only creates the node and breaks, so
                    // attributes on that tag itself are not read; its child tags fill it in on
                    // later events.
                    if (name.equalsIgnoreCase("file")) {
                        file = new FileNode();
                        file.setShare(true);
                        parsedNodeCount++;
                        break;

                    } else if (name.equalsIgnoreCase("folder") && parser.getDepth() >= 2) {
                        folder = new FolderNode();
                        folder.setShare(true);
                        parsedNodeCount++;
                        break;

                    }

                    // The file branch is tested first, so while a file is open every field tag
                    // goes to it even if a folder is open too.
                    if (file != null) {
                        if (name.equalsIgnoreCase("link")) {
                            String mimeType = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "mimeType");
                            String rel = parser.getAttributeValue(null, "rel");
                            String href = parser.getAttributeValue(null, "href");
                            String width = parser.getAttributeValue("http://alternate.bridato.com/ns/1.0", "width");
                            // Without an href attribute the link's text content is used as the
                            // target; nextText also consumes the element up to its end tag.
                            if (href == null) {
                                href = parser.nextText();
                            }

                            if ("file".equals(rel)) {
                                file.setId(href);
                            } else if ("folder".equals(rel)) {
                                // parent path is taken from the "path" query parameter of the folder link
                                int toStringLength = href.indexOf("?path=") + 6;
                                // indexOf gives -1 when there is no path query, so the sum is 5
                                // and the branch is skipped; a match at index 0 gives 6 and is
                                // skipped too. Example: if decodeUrl yields /Photos/2020/a.jpg,
                                // the last slash is at 12 and the parent becomes /Photos/2020 with
                                // no trailing slash.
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

                            // Links of every rel are kept, including the ones that also set the id
                            // or the parent path.
                            links.add(new Link(href, rel, mimeType, width));
                        }


                        if (name.equalsIgnoreCase("name")) {
                            // nextText reads the element's text and moves to its end tag, so the
                            // END_TAG case never sees these field elements.
                            file.setName(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("parentPath")) {
                            file.setParentPath(Converter.toPath(parser.nextText()));
                        }


                        if (name.equalsIgnoreCase("size")) {
                            // A size that cannot be parsed is ignored and the node keeps its
                            // earlier size.
                            try {
                                file.setSize(Converter.parseLong(parser.nextText()));
                            } catch (ParseException e) {
                            }
                        }

                        // versionCreated fills lastModified only when it is still empty, and the
                        // lastModified tag below always overwrites it, so an explicit lastModified
                        // wins in either order.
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
                                // Unlike versionCreated, a lastModified that cannot be parsed
                                // falls back to the current time.
                                file.setLastModified(new Date());
                            }
                        }
                        // Attribute names are compared without case; any other name sets nothing
                        // and its text is not read.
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
                        // Folder links never set an id; only a link with rel folder changes the
                        // parent path.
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
                                        // Example: decoded /Photos/2020/a gives endIndex 12 and
                                        // the parent /Photos/2020/.
                                        parentPath = parentPath.substring(0, endIndex + 1);
                                        folder.setParentPath(Converter.toPath(parentPath));
                                    }

                                }
                            }
                            links.add(new Link(href, rel, mimeType, width));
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
                    // Closing a file gives it the links gathered since the last handover and
                    // starts a new list, so the next node begins empty.
                    if (name.equalsIgnoreCase("file") && file != null) {
                        if (file != null) {
                            file.setLinks(links);
                            links = new ArrayList();
                        }
                        files.add(file);
                        file = null;
                    }
                    if (name.equalsIgnoreCase("folder") && folder != null) {
                        if (folder != null) {
                            folder.setLinks(links);
                            links = new ArrayList();
                        }
                        folders.add(folder);
                        folder = null;
                    }
                    break;
            }
            // name still holds the tag handled in this pass, so when next() reaches the end of the
            // document it is the document's last closing tag.
            event = parser.next();

            if (event == XmlPullParser.END_DOCUMENT) {
                // Any other document element leaves the root without files or folders lists.
                if ("nodeCollection".equalsIgnoreCase(name)) {
                    root.setLinks(links);
                    links = new ArrayList();
                    root.setFiles(files);
                    root.setFolders(folders);
                }
            }

        }

        // If no non-zero totalCount was read, the nodes counted by this instance become the total;
        // for example 3 files and 2 nested folders give 5.
        if (totalCount == 0) {
            totalCount = parsedNodeCount;
        }
        return root;
        } finally {
            // Runs on return and on any exception, so the input stream is closed whenever parse
            // exits.
            closeStream();
        }
    }

    /**
     * Returns the shared static value, which reflects the latest constructor or parse of any
     * instance rather than a particular one.
     */
    public static int getTotalCount() {
        return totalCount;
    }

    /**
     * The value goes through converter.parseInt: the constructor passes "0", and parse passes the
     * raw attribute string.
     */
    private static void setTotalCount(Converter converter, String value) {
        totalCount = converter.parseInt(value);
    }
}
