package com.bridato.syncdrive.android.model.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date helpers for log lines. */
public final class DateUtils {

    private DateUtils() {
    }

    /** The current time in UTC, for example "2024-05-01 22:15:03 UTC". */
    public static String describeNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
