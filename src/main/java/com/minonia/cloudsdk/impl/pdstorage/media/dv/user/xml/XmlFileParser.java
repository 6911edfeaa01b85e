/*
 * Reads search-result XML from the constructor's stream into a list of FileNode objects, using a
 * pull parser that walks the events in order. A file start tag opens a new node, the child tags
 * after it fill that node's fields, and the file end tag appends the node to the list. Tags
 * outside any file are ignored, except searchResults, whose totalCount attribute is kept in a
 * field. parseFiles consumes and closes the stream, so an instance parses once, and any failure
 * reaches the caller as a thrown exception even though none is declared.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml;

import android.util.Xml;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.SystemAttributeKeys;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.utils.Converter;
import com.bridato.syncdrive.android.model.gui.description.TypeRecognized;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class XmlFileParser.
 */
public class XmlFileParser extends BaseParser<Converter> implements SystemAttributeKeys {

    /** The config manager. */
    private final ApiConfigManager configManager;

    /** The type recognizer. */
    private final TypeRecognized typeRecognizer;

    /** The total count. */
    private int totalCount = 0;

    /**
     * Instantiates a new xml file parser.
     * 
     * @param converter The converter
     * @param log The log
     * @param configManager The configManager
     * @param typeRecognizer The typeRecognizer
     * @param stream The stream
     */
    public XmlFileParser(Converter converter, Log log, ApiConfigManager configManager, TypeRecognized typeRecognizer,
            InputStream stream) {
        super(converter, log, stream);
        this.configManager = configManager;
        this.typeRecognizer = typeRecognizer;
    }

    /**
     * Parses the file node.
     * 
     * @return the list
     * @throws XmlPullParserException
     * @throws IOException
     */
    public final List<FileNode> parseFiles() {
        // This outer try lets checked exceptions from the inner block pass through sneakyThrow
        // without a throws clause.
        try {
            FileNode file = null;
            // Stays null until the START_DOCUMENT event creates the list.
            List<FileNode> files = null;

            XmlPullParser parser = Xml.newPullParser();
            String prop = null;

            // auto-detect the encoding from the stream
            parser.setInput(stream, null);
            // Right after setInput the event is START_DOCUMENT, so the first pass creates the list
            // before any tag is seen.
            int eventType = parser.getEventType();
            try {
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = null;
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();

                        // Read before the file check because searchResults is not inside a file;
                        // totalCount="42" sets the field to 42.
                        if (name.equalsIgnoreCase("searchResults")) {
                            totalCount = Converter.toInt(parser.getAttributeValue(null, "totalCount"));
                        }

                        // The break skips the field checks below, so the file tag itself is never
                        // matched as a field.
                        if (name.equalsIgnoreCase("file")) {
                            file = new FileNode();
                            break;
                        }
                        // Child tags met before the first file element have no node to fill and
                        // are skipped.
                        if (file == null) {
                            break;
                        }

                        // nextText reads the element's text and leaves the parser on that
                        // element's END_TAG, which the next() at the loop bottom steps over, so
                        // the END_TAG case sees only tags whose text was not read, such as file.
                        if (name.equalsIgnoreCase("name")) {
                            file.setName(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("repository")) {
                            file.setRepository(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("parentPath")) {
                            file.setPath(new Path(parser.nextText()));
                        }
                        if (name.equalsIgnoreCase("size")) {
                            try {
                                file.setSize(Converter.toLong(parser.nextText()));
                            } catch (ParseException e) {
                                // The size stays unset when it can't be parsed.
                            }
                        }
                        if (name.equalsIgnoreCase("versionCreated")) {
                            try {
                                file.setCreatedDate(converter.parseDate(parser.nextText()));
                            } catch (ParseException e) {
                                // An unparsable versionCreated falls back to the current time,
                                // unlike size and Timeline-Date, which stay unset.
                                file.setCreatedDate(new Date());
                            }
                        }
                        if (name.equalsIgnoreCase("systemAttribute")) {
                            // The name attribute must be read before nextText moves the parser off
                            // the start tag; a systemAttribute without one leaves prop null, and
                            // the resulting NullPointerException reaches the caller as an
                            // XmlPullParserException.
                            prop = parser.getAttributeValue(null, "name");
                            // The name picks which FileNode setter receives the element text. Each
                            // value is stored as text, except Timeline-Date, which is parsed as a
                            // date, and Favorite, where only "true" in any case gives true. A name
                            // matching no branch leaves its text unread.
                            if (prop.equalsIgnoreCase("Timeline-Date")) {
                                // An unparsable Timeline-Date leaves the last access date unset.
                                try {
                                    file.setLastAccessDate(converter.parseDate(parser.nextText()));
                                } catch (ParseException e) {
                                    // The last access date stays unset when it can't be parsed.
                                }
                            } else if (prop.equalsIgnoreCase("Mime-Type")) {
                                file.setMediaType(parser.nextText());
                            } else if (prop.equalsIgnoreCase("Favorite")) {
                                file.setHidden(Boolean.parseBoolean(parser.nextText()));
                            } else if (prop.equalsIgnoreCase("Album")) {
                                file.setTitle(parser.nextText());
                            } else if (prop.equalsIgnoreCase("Artist")) {
                                file.setAuthor(parser.nextText());
                            } else if (prop.equalsIgnoreCase("Duration")) {
                                file.setUri(parser.nextText());
                            } else if (prop.equalsIgnoreCase("Genre")) {
                                file.setLabel(parser.nextText());
                            } else if (prop.equalsIgnoreCase("Width")) {
                                file.setDescription(parser.nextText());
                            } else if (prop.equalsIgnoreCase("Height")) {
                                file.setOwner(parser.nextText());
                            } else if (prop.equalsIgnoreCase("Title")) {
                                file.setCaption(parser.nextText());
                            } else if (prop.equalsIgnoreCase("Track")) {
                                file.setCategory(parser.nextText());
                            }
                        }
                        if (name.equalsIgnoreCase("fileAttribute")) {
                            prop = parser.getAttributeValue(null, "name");
                            if (prop.equalsIgnoreCase("ContentPermissions")) {
                                file.setVersion(parser.nextText());
                            } else if (prop.equalsIgnoreCase("ContentPermissionsDetail")) {
                                file.setChecksum(parser.nextText());
                            }
                        }
                        if (name.equalsIgnoreCase("ContentAccessible")) {
                            file.setDeleted(Converter.toBoolean(parser.nextText()));
                        }

                        if (name.equalsIgnoreCase("checksum")) {
                            file.setEtag(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("contentToken")) {
                            file.setContentToken(parser.nextText());
                        }
                        if (name.equalsIgnoreCase("extension")) {
                            file.setCursor(parser.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The file != null check stops an end tag seen before any file opened from
                        // adding a null to the list.
                        if (name.equalsIgnoreCase("file") && file != null) {
                            files.add(file);
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        files = new ArrayList<FileNode>();
                        break;
                    default:
                        break;
                    }
                    eventType = parser.next();
                }
            } catch (IOException e) {
                // IOException and XmlPullParserException pass through unchanged; any other
                // exception, such as a NullPointerException from a missing attribute, is rethrown
                // as an XmlPullParserException carrying only its message.
                throw e;
            } catch (XmlPullParserException e) {
                throw e;
            } catch (Exception e) {
                throw new XmlPullParserException(e.getMessage());
            } finally {
                try {
                    // Runs on normal and failing exits alike, and a failure while closing does not
                    // replace the result or the exception in flight.
                    closeStream();
                } catch (Exception e) {
                    // Failures while closing the stream are ignored.
                }
            }
            return files;
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the leading throw tells the compiler that this path ends,
            // so no return value is needed here.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows the given throwable without declaring it as a checked exception.
     * 
     * @param thrown The throwable to rethrow
     * @return Never returns normally
     * @throws T The given throwable
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at runtime, and T is inferred as RuntimeException at
        // the call site, so the original throwable, checked or not, is rethrown unwrapped.
        throw (T) thrown;
    }
}
