package com.vallevel.tools.calendar;

/**
 * Calendar provider constants.
 */
public final class CalendarTools {

    /** Authority of the calendar provider. */
    public static final String AUTHORITY = "com.android.calendar";

    private CalendarTools() {
    }
}
