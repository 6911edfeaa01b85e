/*
 * Checks BContactObjectEncoder with vCard 2.1. A contact encoded and decoded back must keep its
 * name parts, formatted name, phone attributes, multi-line note, birthday and photo. Decoding with
 * a field list that supports only the formatted name must replace that field and leave the others
 * on the item. Contact lists and field lists are faked with dynamic proxies.
 */
package com.vallevel.sync.client.connector.contact;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallevel.sync.client.pim.BPimItem;
import com.vallevel.sync.client.pim.api.Contact;
import com.vallevel.sync.client.pim.api.IFields;
import com.vallevel.sync.client.pim.api.PIMList;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class BContactObjectEncoderTest {

    /**
     * A minimal item with a fixed id of -1 and a commit that does nothing, enough for the encoder
     * to read and fill fields.
     */
    static class Item extends BPimItem {
        Item(PIMList list) {
            super(list);
        }
        public String getId() {
            return "-1";
        }
        public void commit() {
        }
    }

    @Test
    public void contactRoundTripsThroughVCard21() throws Exception {
        // the value types and attributes that the contact list gives
        PIMList list = (PIMList) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PIMList.class },
                (proxy, method, args) -> {
                    // The proxy treats the first argument of every call as a field id. It gives
                    // NAME and TEL the type 5, BIRTHDAY 2, PHOTO 0 and all others 4, a five-part
                    // array for NAME, and attributes 16 and 128 for TEL only.
                    int field = (Integer) args[0];
                    switch (method.getName()) {
                        case "getFieldDataType":
                            return field == Contact.NAME || field == Contact.TEL ? 5 : field == Contact.BIRTHDAY ? 2
                                    : field == Contact.PHOTO ? 0 : 4;
                        case "stringArraySize":
                            return field == Contact.NAME ? 5 : 1;
                        default: // getSupportedAttributes
                            return field == Contact.TEL ? new int[] { 16, 128 } : null;
                    }
                });
        BContactObjectEncoder encoder = new BContactObjectEncoder("2.1", list, null, null, false);
        Item item = new Item(list);
        // The first part holds a non-ASCII letter, the second a semicolon, and the last three are
        // null, to test charset, escaping and empty parts.
        item.addStringArray(Contact.NAME, 0, new String[] { "M\u00fcller", "Ann;a", null, null, null });
        item.addString(Contact.FORMATTED_NAME, 0, "Ann;a M\u00fcller");
        item.addStringArray(Contact.TEL, Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED, new String[] { "+331234" });
        item.addString(Contact.NOTE, 0, "line1\nline2 with a long text that must be folded by the quoted printable encoder");
        // 365 days of 86400000 ms from the epoch land on 1971-01-01, since 1970 has 365 days, and
        // that is the BDAY the card must carry.
        item.addDate(Contact.BIRTHDAY, 0, 86400000L * 365);
        item.addBinary(Contact.PHOTO, 0, new byte[100], 0, 100);

        String card = new String(encoder.encode(item, null), "UTF-8");
        assertTrue(card, card.startsWith("BEGIN:VCARD\r\nVERSION:2.1\r\n"));
        assertTrue(card, card.contains("TEL;CELL;PREF:+331234\r\n"));
        assertTrue(card, card.contains("BDAY:1971-01-01\r\n"));
        // In the N line, ü appears as its two UTF-8 bytes =C3=BC, and the semicolon inside a part
        // is escaped as \;. The three null parts become empty fields after the separators.
        assertTrue(card, card.contains("N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:M=C3=BCller;Ann\\;a;;;"));

        Item back = new Item(list);
        encoder.decode(card.getBytes("UTF-8"), back, null);
        assertArrayEquals(new String[] { "M\u00fcller", "Ann;a", null, null, null }, back.getStringArray(Contact.NAME, 0));
        assertEquals("Ann;a M\u00fcller", back.getString(Contact.FORMATTED_NAME, 0));
        assertEquals(Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED, back.getAttributes(Contact.TEL, 0));
        // The note's line break and its length survive encoding and decoding unchanged.
        assertEquals(item.getString(Contact.NOTE, 0), back.getString(Contact.NOTE, 0));
        assertEquals(86400000L * 365, back.getDate(Contact.BIRTHDAY, 0));
        assertEquals(100, back.getBinary(Contact.PHOTO, 0).length);
    }

    @Test
    public void decodeKeepsTheFieldsThatTheServerDoesNotSupport() throws Exception {
        // Every field is typed 4 here, and all other list calls answer null.
        PIMList list = (PIMList) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PIMList.class },
                (proxy, method, args) -> method.getName().equals("getFieldDataType") ? 4 : null);
        // the server supports the formatted name only
        IFields fields = (IFields) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFields.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getSupportedFields":
                            return new int[] { Contact.FORMATTED_NAME };
                        case "isSupported":
                            return (Integer) args[0] == Contact.FORMATTED_NAME;
                        case "getFieldId":
                            return -1;
                        default:
                            return null;
                    }
                });
        BContactObjectEncoder encoder = new BContactObjectEncoder("2.1", list, null, null, false);
        Item item = new Item(list);
        item.addString(Contact.FORMATTED_NAME, 0, "Ann Smith");
        item.addString(Contact.NOTE, 0, "kept on the device");

        // The card holds only FN. Since FORMATTED_NAME is the only supported field, the decoded
        // value replaces the old one instead of adding a second. NOTE is absent from the card and
        // unsupported, so it stays on the item.
        encoder.decode("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ann Jones\r\nEND:VCARD\r\n".getBytes("UTF-8"), item, fields);
        assertEquals(1, item.countValues(Contact.FORMATTED_NAME));
        assertEquals("Ann Jones", item.getString(Contact.FORMATTED_NAME, 0));
        assertEquals(1, item.countValues(Contact.NOTE));
        assertEquals("kept on the device", item.getString(Contact.NOTE, 0));
    }
}
