/*
 * Parses text shaped like "day/month/year hour:minute am|pm" into a UTC Date; the time and
 * meridiem parts are optional.
 */
package com.bridato.syncdrive.android.model.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateConverter {

    /**
     * Returns null unless the first space-separated token has exactly three slash-separated
     * integers. Missing or unparsable time fields become hour and minute zero. Example:
     * "25/12/2020 3:05 PM" gives day 25, month 12, year 2020, hour 15 and minute 5, so 2020-12-25
     * 15:05 UTC.
     */
    public static Date parseDate(String input) {
        Date result = null;
        String[] parts = input.split(" ");
        if (parts.length >= 0) {
            String datePart = parts[0];
            String[] datePartElems = datePart.split("/");
            int day = -1;
            int month = -1;
            int year = -1;

            if (datePartElems.length == 3) {
                day = parseIntOrDefault(datePartElems[0]);
                month = parseIntOrDefault(datePartElems[1]);
                year = parseIntOrDefault(datePartElems[2]);
            }
            int hour = -1;
            int min = -1;
            if (parts.length > 1) {
                String timePart = parts[1];
                String[] timePartElems = timePart.split(":");
                if (timePartElems.length > 1) {
                    hour = parseIntOrDefault(timePartElems[0]);
                    min = parseIntOrDefault(timePartElems[1]);
                }
            }
            if (parts.length > 2) {
                String timePart = parts[2];
                // Only "pm" shifts the hour, and 12 pm stays 12. Any other third token leaves the
                // hour as parsed.
                if ("pm".equals(timePart.toLowerCase()) && hour != 12) {
                    hour += 12;
                }
            }
            if (year != -1 && day != -1 && month != -1) {
                // The calendar starts at the current instant, so every field down to milliseconds
                // is set to keep none of the current time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                calendar.set(Calendar.YEAR, year);
                // Calendar months are zero-based, so input month 12 becomes 11.
                calendar.set(Calendar.MONTH, month - 1);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, hour >= 0 ? hour : 0);
                calendar.set(Calendar.MINUTE, min >= 0 ? min : 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                result = calendar.getTime();
            }
        }
        return result;
    }

    /**
     * Yields -1 for any text Integer.parseInt rejects, which the caller treats as a missing field.
     */
    private static int parseIntOrDefault(String s) {
        int result = -1;
        try {
            result = Integer.parseInt(s);
        } catch (Exception ignored) {
        }
        return result;
    }
}
