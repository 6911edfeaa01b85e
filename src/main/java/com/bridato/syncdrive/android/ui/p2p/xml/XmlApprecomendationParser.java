package com.bridato.syncdrive.android.ui.p2p.xml;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the list of recommended apps: one &lt;app&gt; element each, with the attributes appName
 * (label), appBundle (package name) and, optionally, appIcon (name of a drawable of this app).
 * A file that cannot be read gives the apps read up to the fault.
 */
public class XmlApprecomendationParser {
    private final List<XmlApprecomendationParser$AppModel> apps = new ArrayList<XmlApprecomendationParser$AppModel>();

    public final void parseXml(Resources resources, int xmlResId) {
        XmlResourceParser parser = resources.getXml(xmlResId);
        try {
            parse(parser);
        } finally {
            parser.close();
        }
    }

    final void parse(XmlPullParser parser) {
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
                    XmlApprecomendationParser$AppModel app = new XmlApprecomendationParser$AppModel();
                    app.appName = parser.getAttributeValue(null, "appName");
                    app.appBundle = parser.getAttributeValue(null, "appBundle");
                    app.appIcon = parser.getAttributeValue(null, "appIcon");
                    apps.add(app);
                }
            }
        } catch (XmlPullParserException e) {
            // keeps the apps read so far
        } catch (IOException e) {
            // keeps the apps read so far
        }
    }

    public final List<XmlApprecomendationParser$AppModel> getApps() {
        return apps;
    }
}
