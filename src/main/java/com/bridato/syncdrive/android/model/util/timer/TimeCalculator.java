package com.bridato.syncdrive.android.model.util.timer;

import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.minonia.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Computes backup alarm times from BackupTimingPreferences. The nightly window runs from its start
 * to its end second of the day (it may pass midnight); the post window is the rest of the day.
 */
public class TimeCalculator {

    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final int DAY_SECS = 24 * 60 * 60;

    private final BackupTimingPreferences preferences;
    private final Log log;
    private final Random random = new Random();

    public TimeCalculator(BackupTimingPreferences preferences, DebugProperties debugProperties, Log log) {
        this.preferences = preferences;
        this.log = log;
    }

    public static String describeNow() {
        return new Date().toString();
    }

    public boolean isRepeatDayMinus() {
        return preferences.getRepeatIntervalSecs() == -DAY_SECS;
    }

    public boolean isRepeatDayPlus() {
        return preferences.getRepeatIntervalSecs() == DAY_SECS;
    }

    public long getDontStartMillis() {
        return Math.max(0, preferences.getDontStartSecs()) * 1000L;
    }

    /** One day for the nightly and daily modes, else the configured interval (never negative). */
    public long getRepeatIntervalMillis() {
        return Math.abs((long) preferences.getRepeatIntervalSecs()) * 1000L;
    }

    /** True when the time falls before the don't-start delay from now has passed. */
    public boolean isDontStartReached(long time) {
        return time < System.currentTimeMillis() + getDontStartMillis();
    }

    public boolean isInNightlyWindow(long time) {
        int start = preferences.getNightlyWindowStart();
        int end = preferences.getNightlyWindowEnd();
        if (start < 0 || end < 0) {
            return true;
        }
        int second = secondOfDay(time);
        return start <= end ? second >= start && second < end : second >= start || second < end;
    }

    public boolean isInPostWindow(long time) {
        return preferences.getNightlyWindowStart() < 0 || preferences.getNightlyWindowEnd() < 0
                || !isInNightlyWindow(time);
    }

    /** The next allowed time after the don't-start delay: in the nightly window, the post window or the interval. */
    public long computeNextBackupTime() {
        long earliest = System.currentTimeMillis() + getDontStartMillis();
        if (isRepeatDayMinus()) {
            return randomTimeIn(earliest, preferences.getNightlyWindowStart(), preferences.getNightlyWindowEnd());
        } else if (isRepeatDayPlus()) {
            return randomTimeIn(earliest, preferences.getNightlyWindowEnd(), preferences.getNightlyWindowStart());
        }
        return earliest + (long) (random.nextDouble() * getRepeatIntervalMillis());
    }

    /** A random time in tomorrow's nightly window. */
    public long computeRandomTomorrowBackupTime() {
        return randomTimeIn(startOfDay(System.currentTimeMillis()) + DAY_MILLIS,
                preferences.getNightlyWindowStart(), preferences.getNightlyWindowEnd());
    }

    /** A random time within one day after the don't-start delay. */
    public long computeRandomBackupTime() {
        return System.currentTimeMillis() + getDontStartMillis() + (long) (random.nextDouble() * DAY_MILLIS);
    }

    /** A random time in the first window [startSec, endSec) of a day that opens at or after earliest. */
    private long randomTimeIn(long earliest, int startSec, int endSec) {
        if (startSec < 0 || endSec < 0) {
            return earliest + (long) (random.nextDouble() * DAY_MILLIS);
        }
        long length = ((endSec - startSec + DAY_SECS) % DAY_SECS) * 1000L;
        if (length == 0) {
            length = DAY_MILLIS;
        }
        long windowStart = startOfDay(earliest) + startSec * 1000L;
        if (windowStart + length <= earliest) {
            windowStart += DAY_MILLIS;
        }
        long from = Math.max(windowStart, earliest);
        return from + (long) (random.nextDouble() * (windowStart + length - from));
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static int secondOfDay(long time) {
        return (int) ((time - startOfDay(time)) / 1000);
    }
}
