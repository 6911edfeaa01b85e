/*
 * Checks TimeCalculator as built from BackupTimingPreferences, whose arguments here are a
 * don't-start delay, a repeat interval, and the window start and end, all in seconds. A negative
 * one-day interval selects day-minus mode and a positive one selects day-plus mode. Windows may
 * wrap past midnight, and computed nightly times must fall inside the window and after the delay.
 */
package com.bridato.syncdrive.android.model.util.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class TimeCalculatorTest {

    private static final int DAY = 24 * 60 * 60;

    private static TimeCalculator calculator(int dontStart, int interval, int windowStart, int windowEnd) {
        return new TimeCalculator(new BackupTimingPreferences(dontStart, interval, windowStart, windowEnd, null), null,
                null);
    }

    /**
     * The timestamp is for a fixed calendar day at the given hour and minute in the default time
     * zone, with seconds and milliseconds cleared.
     */
    private static long at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, 1, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void modesFollowTheRepeatInterval() {
        assertTrue(calculator(0, -DAY, 0, 3600).isRepeatDayMinus());
        assertTrue(calculator(0, DAY, 0, 3600).isRepeatDayPlus());
        TimeCalculator hourly = calculator(0, 3600, -1, -1);
        assertFalse(hourly.isRepeatDayMinus() || hourly.isRepeatDayPlus());
        assertEquals(3600000L, hourly.getRepeatIntervalMillis());
        // A day-minus calculator still reports a positive interval: 86400 seconds times 1000 gives
        // 86,400,000 ms.
        assertEquals(DAY * 1000L, calculator(0, -DAY, 0, 3600).getRepeatIntervalMillis());
    }

    @Test
    public void nightlyWindowMayPassMidnight() {
        // The window runs from 23:00 (82800) to 04:00 (14400). Because the start is after the end,
        // it wraps midnight: 23:30 and 02:00 fall inside, while noon falls outside and counts as
        // post-window. 01:00 does not count as post-window.
        TimeCalculator calculator = calculator(0, -DAY, 23 * 3600, 4 * 3600);
        assertTrue(calculator.isInNightlyWindow(at(23, 30)));
        assertTrue(calculator.isInNightlyWindow(at(2, 0)));
        assertFalse(calculator.isInNightlyWindow(at(12, 0)));
        assertTrue(calculator.isInPostWindow(at(12, 0)));
        assertFalse(calculator.isInPostWindow(at(1, 0)));
    }

    @Test
    public void nextNightlyBackupFallsInTheWindowAfterTheDelay() {
        TimeCalculator calculator = calculator(3600, -DAY, 1 * 3600, 5 * 3600);
        // The result may differ between calls, so twenty calls must each fall in the 01:00 to
        // 05:00 window, past the one-hour delay and within two days.
        for (int i = 0; i < 20; i++) {
            long next = calculator.computeNextBackupTime();
            assertTrue(calculator.isInNightlyWindow(next));
            assertFalse(calculator.isDontStartReached(next + 1000));
            assertTrue(next - System.currentTimeMillis() <= 2 * TimeCalculator.DAY_MILLIS);
        }
        long tomorrow = calculator.computeRandomTomorrowBackupTime();
        assertTrue(calculator.isInNightlyWindow(tomorrow));
        assertTrue(tomorrow > System.currentTimeMillis());
    }

    @Test
    public void dontStartCoversTheDelayFromNow() {
        // With a 600-second delay, a time 60 s from now is still inside it, and a time 700 s from
        // now is past it.
        TimeCalculator calculator = calculator(600, 3600, -1, -1);
        assertTrue(calculator.isDontStartReached(System.currentTimeMillis() + 60000));
        assertFalse(calculator.isDontStartReached(System.currentTimeMillis() + 700000));
    }

    @Test
    public void timingsCompareByValue() {
        assertEquals(new BackupTimingPreferences(1, 2, 3, 4, null), new BackupTimingPreferences(1, 2, 3, 4, null));
        assertNotEquals(new BackupTimingPreferences(1, 2, 3, 4, null), new BackupTimingPreferences(1, 2, 3, 5, null));
    }
}
