/*
 * Checks XmlApprecomendationParser on a pull parser fed a string. It collects one entry per app
 * element, skips other elements, and keeps what it has read when the XML breaks off.
 */
package com.bridato.syncdrive.android.ui.p2p.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

public class XmlApprecomendationParserTest {

    private static XmlApprecomendationParser parse(String xml) throws Exception {
        XmlPullParser pull = XmlPullParserFactory.newInstance().newPullParser();
        pull.setInput(new StringReader(xml));
        XmlApprecomendationParser parser = new XmlApprecomendationParser();
        parser.parse(pull);
        return parser;
    }

    @Test
    public void readsEachApp() throws Exception {
        XmlApprecomendationParser parser = parse("<apps><app appName=\"A\" appBundle=\"a.b\" appIcon=\"ic_a\"/>"
                + "<other/><app appName=\"B\" appBundle=\"c.d\"/></apps>");
        assertEquals(2, parser.getApps().size());
        assertEquals("A", parser.getApps().get(0).appName);
        assertEquals("a.b", parser.getApps().get(0).appBundle);
        assertEquals("ic_a", parser.getApps().get(0).appIcon);
        // An app without an appIcon attribute gets null, not an empty string.
        assertNull(parser.getApps().get(1).appIcon);
    }

    @Test
    public void keepsAppsBeforeAFault() throws Exception {
        // The input ends inside a second app tag. Because a throwing parse would fail the test,
        // the parser must stop quietly with the first app kept.
        XmlApprecomendationParser parser = parse("<apps><app appName=\"A\" appBundle=\"a.b\"/><app");
        assertEquals(1, parser.getApps().size());
    }
}
