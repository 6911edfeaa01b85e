/*
 * Checks that IsoDate writes a date in UTC with milliseconds and reads it back to the same
 * instant, and that it reads numeric offsets, shortened fractions and bare dates.
 */
package com.bridato.kobjects.isodate;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class IsoDateTest {

    @Test
    public void writesUtcAndReadsBack() {
        Date date = new Date(1275311109123L);
        assertEquals("2010-05-31T13:05:09.123Z", IsoDate.dateToString(date, IsoDate.DATE_TIME));
        assertEquals(date, IsoDate.stringToDate("2010-05-31T13:05:09.123Z", IsoDate.DATE_TIME));
        assertEquals("2010-05-31", IsoDate.dateToString(date, IsoDate.DATE));
    }

    @Test
    public void readsOffsetsAndMissingFraction() {
        // 15:05:09 at +02:00 is 13:05:09 UTC, so the expected instant is the first test's date
        // without its 123 ms.
        assertEquals(new Date(1275311109000L), IsoDate.stringToDate("2010-05-31T15:05:09+02:00", IsoDate.DATE_TIME));
        assertEquals(new Date(1275311109500L), IsoDate.stringToDate("2010-05-31T13:05:09.5Z", IsoDate.DATE_TIME));
        assertEquals(new Date(1275264000000L), IsoDate.stringToDate("2010-05-31", IsoDate.DATE));
    }
}
