/*
 * Reads an SNC configuration document into an SncConfig: the version attribute of the sncConfig
 * element, and the text of the clientconfig and carriers elements as whole strings. Parsing stops
 * with true at the closing sncConfig tag; if the document ends first, the stream is closed and the
 * method returns false.
 */
package com.minonia.configs.parsers;

import android.util.Xml;

import com.minonia.configs.snc.SncConfig;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlSncConfigParser extends AbstractBaseParser {

    public XmlSncConfigParser(final Log log, final InputStream stream) {
        super(log, stream);
    }

    public final boolean parse(final SncConfig config) throws IOException, XmlPullParserException {

        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(this.stream, null);

        int event = parser.getEventType();
        String name = null;

        while (event != XmlPullParser.END_DOCUMENT) {
            name = parser.getName();

            switch (event) {
            case XmlPullParser.START_TAG:
                if (name.equalsIgnoreCase("sncConfig")) {
                    final String version = parser.getAttributeValue(null, "version");
                    config.setVersion(version);
                } else if (name.equalsIgnoreCase("clientconfig")) {
                    // nextText throws XmlPullParserException if the element holds child elements,
                    // so these sections must be text only.
                    config.setHandsetConfig(parser.nextText());
                } else if (name.equalsIgnoreCase("carriers")) {
                    config.setCarriers(parser.nextText());
                }
                break;
            case XmlPullParser.END_TAG:
                // Any other end tag falls into the default and is skipped.
                if (name.equalsIgnoreCase("sncConfig")) {
                    return true;
                }
            default:
                break;
            }

            event = parser.next();
        }
        closeStream();

        return false;
    }
}
