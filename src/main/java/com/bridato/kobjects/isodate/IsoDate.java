/*
 * Writes and reads ISO 8601 text through a Calendar set to GMT. The type constants are bit flags,
 * with DATE_TIME equal to DATE | TIME, so each method handles the date part when the DATE bit is
 * set and the time part when the TIME bit is set, adding or skipping the separator only for
 * DATE_TIME. Parsing reads the date, hours and minutes at fixed positions, then optional seconds,
 * fraction and zone.
 */
package com.bridato.kobjects.isodate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * ISO 8601 dates: DATE "2010-05-31", TIME "13:05:09.123Z", DATE_TIME "2010-05-31T13:05:09.123Z".
 * Written in UTC; read with or without fraction of a second, with "Z" or an offset such as
 * "+02:00" (UTC when none).
 */
public final class IsoDate {

    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    private IsoDate() {
    }

    /**
     * Expects 0..99 and always writes two digits, so 7 becomes "07".
     */
    private static void dd(StringBuffer buf, int i) {
        buf.append((char) ('0' + i / 10));
        buf.append((char) ('0' + i % 10));
    }

    public static String dateToString(Date date, int type) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(date);
        StringBuffer buf = new StringBuffer();
        if ((type & DATE) != 0) {
            int year = c.get(Calendar.YEAR);
            // A four-digit year is split into two calls: 2010 is written as 20, then 10.
            dd(buf, year / 100);
            dd(buf, year % 100);
            buf.append('-');
            // Calendar counts months from JANUARY, which is 0, so May (4) is written as 05.
            dd(buf, c.get(Calendar.MONTH) - Calendar.JANUARY + 1);
            buf.append('-');
            dd(buf, c.get(Calendar.DAY_OF_MONTH));
            if (type == DATE_TIME) {
                buf.append('T');
            }
        }
        if ((type & TIME) != 0) {
            dd(buf, c.get(Calendar.HOUR_OF_DAY));
            buf.append(':');
            dd(buf, c.get(Calendar.MINUTE));
            buf.append(':');
            dd(buf, c.get(Calendar.SECOND));
            buf.append('.');
            int ms = c.get(Calendar.MILLISECOND);
            // Milliseconds take three digits: 123 gives '1', then dd(23); 5 gives '0', then 05.
            buf.append((char) ('0' + ms / 100));
            dd(buf, ms % 100);
            buf.append('Z');
        }
        return buf.toString();
    }

    public static Date stringToDate(String text, int type) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear leaves unset fields at their defaults, so a DATE parse gives midnight UTC and a
        // TIME-only parse gives that time on 1970-01-01.
        c.clear();
        int pos = 0;
        if ((type & DATE) != 0) {
            c.set(Calendar.YEAR, Integer.parseInt(text.substring(0, 4)));
            c.set(Calendar.MONTH, Integer.parseInt(text.substring(5, 7)) - 1 + Calendar.JANUARY);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(8, 10)));
            pos = 10;
            // The separator is skipped only if more text follows, so a bare date read as DATE_TIME
            // gives midnight.
            if (type == DATE_TIME && text.length() > pos) {
                pos++; // the 'T' or ' ' separator
            }
        }
        if ((type & TIME) != 0 && text.length() > pos) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(pos, pos + 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(text.substring(pos + 3, pos + 5)));
            pos += 5;
            if (text.length() > pos && text.charAt(pos) == ':') {
                c.set(Calendar.SECOND, Integer.parseInt(text.substring(pos + 1, pos + 3)));
                pos += 3;
            }
            if (text.length() > pos && (text.charAt(pos) == '.' || text.charAt(pos) == ',')) {
                int end = ++pos;
                while (end < text.length() && Character.isDigit(text.charAt(end))) {
                    end++;
                }
                // The fraction is padded, then cut to milliseconds: ".5" gives 500 and ".123456"
                // gives 123.
                String fraction = (text.substring(pos, end) + "00").substring(0, 3);
                c.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
                pos = end;
            }
            // Any character other than 'Z' starts an offset, which is subtracted to reach UTC:
            // 13:05+02:00 becomes 11:05.
            if (text.length() > pos && text.charAt(pos) != 'Z') {
                int sign = text.charAt(pos) == '-' ? -1 : 1;
                // Colons are removed, so "+02:00" and "+0200" read the same, and "+02" alone gives
                // 120 minutes.
                String zone = text.substring(pos + 1).replace(":", "");
                int minutes = Integer.parseInt(zone.substring(0, 2)) * 60
                        + (zone.length() >= 4 ? Integer.parseInt(zone.substring(2, 4)) : 0);
                c.add(Calendar.MINUTE, -sign * minutes);
            }
        }
        return c.getTime();
    }
}
