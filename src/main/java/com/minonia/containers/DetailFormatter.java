/*
 * Declares the formatting, localizing and ISO date parsing operations that description items rely
 * on. Items in this package take an implementation as a method argument, for example to build a
 * picture's size-and-resolution text or a timeline label.
 */
package com.minonia.containers;

import java.text.ParseException;
import java.util.Date;

public interface DetailFormatter {

    String formatSize(long size);

    String formatSizeAndResolution(long size, int width, int height);

    String formatDisplayName(String name);

    String formatDateWithPattern(Date date, String pattern);

    String formatDateShort(Date date, boolean withMonthNameAsFallback);

    boolean isUndatedDate(Date date);

    String localizeString(String s);

    String formatDateTime(Date date);

    String formatIsoDate(Date date);

    Date parseIsoDate(String isoDate) throws ParseException;

    String escapeFileName(String name);

    String formatDateLong(Date date);
}
