/*
 * Checks the static helpers that validate tokens, read the server's error code from response
 * headers and parse HTTP dates.
 */
package com.minonia.cloudsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridato.lcc.platform.KeyValuePair;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void tokensMustBePrintableWithoutSpaces() {
        // Letters, digits, dots, dashes, underscores and '=' padding are accepted together.
        assertTrue(Utilities.isValidToken("abc.DEF-123_=="));
        assertFalse(Utilities.isValidToken(null));
        assertFalse(Utilities.isValidToken(""));
        assertFalse(Utilities.isValidToken("ab c"));
        assertFalse(Utilities.isValidToken("ab\nc"));
        // A non-ASCII letter fails just like a space or a newline, so only printable ASCII passes.
        assertFalse(Utilities.isValidToken("caf\u00e9"));
    }

    @Test
    public void errorCodeIsReadFromItsHeader() {
        KeyValuePair[] headers = {new KeyValuePair("Content-Type", "text/xml"),
                new KeyValuePair("x-error-code", " 2100 ")};
        assertEquals(2100, Utilities.getErrorCode(headers));
        assertEquals(2100, Utilities.convertHeaders(headers));
        // A value that is not a number, and a null header array, both give 0 instead of an
        // exception.
        assertEquals(0, Utilities.getErrorCode(new KeyValuePair[] {new KeyValuePair("X-Error-Code", "oops")}));
        assertEquals(0, Utilities.getErrorCode((KeyValuePair[]) null));
    }

    @Test
    public void httpDatesInAllThreeForms() {
        HttpDateTime dateTime = new HttpDateTime();
        long expected = 784111777000L;
        assertEquals(expected, dateTime.parse("Sun, 06 Nov 1994 08:49:37 GMT"));
        assertEquals(expected, dateTime.parse("Sunday, 06-Nov-94 08:49:37 GMT"));
        // The RFC 1123, RFC 850 and asctime forms of the same instant must all give the same
        // millisecond value; in the asctime form a day below 10 is padded with a space.
        assertEquals(expected, dateTime.parse("Sun Nov  6 08:49:37 1994"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherTextIsNoHttpDate() {
        // Bare digits match none of the three forms and must throw IllegalArgumentException.
        new HttpDateTime().parse("120");
    }
}
