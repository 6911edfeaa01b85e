/*
 * Checks the WBXML code two ways: a ContactAccount is encoded and parsed back into a second
 * account, and a hand-written document is fed to a reader whose callbacks are recorded in order.
 * The second document uses tags from three code pages, a repeated string, an empty element and an
 * opaque payload.
 */
package com.vallevel.sync.client.engine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallevel.sync.client.connector.syncaccount.BSyncAccountObjectEncoder;
import com.vallevel.sync.client.connector.syncaccount.BSyncAccountObjectParser;
import com.vallevel.tools.account.ContactAccount;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WbXmlRoundTripTest {

    @Test
    public void accountSurvivesEncodeAndParse() throws Exception {
        ContactAccount account = new ContactAccount();
        // The non-ASCII character checks that the name's text survives encoding and parsing
        // unchanged.
        account.name = "Jos\u00e9@example.org";
        account.type = "com.example";
        account.readOnly = true;
        byte[] wbxml = new BSyncAccountObjectEncoder(account).encode();

        ContactAccount parsed = new ContactAccount();
        BSyncAccountObjectParser parser = new BSyncAccountObjectParser(parsed);
        // The parser is passed as its own event handler, so the callbacks it receives fill the
        // account given to its constructor.
        parser.parse(wbxml, parser);
        assertEquals(account.name, parsed.name);
        assertEquals("com.example", parsed.type);
        assertTrue(parsed.readOnly);
    }

    @Test
    public void stringTablePagesAndOpaqueAreRead() throws Exception {
        WbXmlWriter writer = new WbXmlWriter(16);
        writer.startDocument(3, 4625, true);
        writer.startTag(5);            // page 0
        writer.writeElement(260, "a"); // page 1
        writer.writeElement(261, "a"); // same string, one table entry
        // An empty value yields only the start and end events for 262, with no text event between
        // them.
        writer.writeElement(262, "");
        writer.writeOpaque(520, new byte[] { 0, 1, 2 }); // page 2
        writer.endTag(5);
        writer.endDocument();

        final List<String> events = new ArrayList<String>();
        final ByteArrayOutputStream sink = new ByteArrayOutputStream();
        new BSyncMLCommonReader() { }.parse(writer.toByteArray(), new IWbXmlEvent() {
            public TOutputStream onTagStart(int page, int token) {
                events.add("<" + SYNCMLENUM.TagTable.getTagId(page, token));
                // Returning a stream for page-2 tags sends that element's opaque bytes into sink,
                // which is why no "data" event appears in the list and sink ends up holding 3
                // bytes; all other tags return null.
                return page == 2 ? new TOutputStream(sink) : null;
            }
            public void onTagEnd(int page, int token) {
                events.add(">" + SYNCMLENUM.TagTable.getTagId(page, token));
            }
            public void onData(byte[] data) {
                events.add("data");
            }
            public boolean onText(String text) {
                events.add(text);
                return false;
            }
        });
        assertEquals("[<5, <260, a, >260, <261, a, >261, <262, >262, <520, >520, >5]", events.toString());
        assertEquals(3, sink.size());
        assertFalse(SYNCMLENUM.TagTable.getTagId(1, 0x04) != 0);
    }
}
