/*
 * Parses a small accounts document with the mapping parser and checks the returned map. The mode
 * value sits under "mode", and the accounts sit under "accounts" in document order.
 */
package com.bridato.syncdrive.android.model.nab.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

public class DBMappingXmlParserTest {

    @Test
    public void readsModeAndAccounts() throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader("<accounts><Mode value=\"MultiAccount\"/>"
                + "<account name=\"phone\" type=\"local.phone\" default=\"true\"/>"
                + "<account name=\"sim\" type=\"local.sim\" excluded=\"true\"/></accounts>"));
        Map<String, Object> result = DBMappingXmlParser.parse(parser);
        assertEquals("MultiAccount", result.get("mode"));
        @SuppressWarnings("unchecked")
        List<DBMappingXmlParser.Account> accounts = (List<DBMappingXmlParser.Account>) result.get("accounts");
        assertEquals(2, accounts.size());
        // The phone account, marked default, comes back as a ReadAccount with its type and name
        // taken from the attributes.
        assertTrue(accounts.get(0) instanceof DBMappingXmlParser.ReadAccount);
        assertEquals("local.phone", accounts.get(0).type);
        assertEquals("phone", accounts.get(0).name);
        // The excluded sim account is still in the list, but not as a ReadAccount.
        assertFalse(accounts.get(1) instanceof DBMappingXmlParser.ReadAccount);
    }
}
