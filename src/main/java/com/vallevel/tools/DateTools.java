package com.vallevel.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats used towards the server.
 */
public final class DateTools {

    private DateTools() {
    }

    /** The time as an ISO 8601 date in UTC, for example 2015-03-01T10:00:00Z. */
    public static String formatDate(long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }

    /** The time of a date that formatDate wrote, or -1 when the text is no such date. */
    public static long parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return date != null ? format.parse(date).getTime() : -1;
        } catch (java.text.ParseException e) {
            return -1;
        }
    }
}
