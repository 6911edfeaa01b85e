package com.minonia.cloudsdk.utils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Parses the date forms that HTTP allows (RFC 1123, RFC 1036 and asctime), as in Retry-After.
 */
public class HttpDateTime {

    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz",
            "EEEE, dd-MMM-yy HH:mm:ss zzz",
            "EEE MMM d HH:mm:ss yyyy"
    };

    @Inject
    public HttpDateTime() {
    }

    /**
     * @return the time in milliseconds since the epoch
     * @throws IllegalArgumentException when the text matches none of the forms
     */
    public final long parse(String text) {
        if (text != null) {
            final String value = text.trim();
            for (String pattern : PATTERNS) {
                final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                final ParsePosition position = new ParsePosition(0);
                final Date date = format.parse(value, position);
                if (date != null && position.getIndex() == value.length()) {
                    return date.getTime();
                }
            }
        }
        throw new IllegalArgumentException("Not an HTTP date: " + text);
    }
}
