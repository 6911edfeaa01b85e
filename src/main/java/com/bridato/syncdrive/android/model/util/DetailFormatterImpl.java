/*
 * Implements the DetailFormatter contract by forwarding dates, sizes and names to Converter,
 * partly through the injected instance and partly through its static helpers. It asks
 * ApiConfigManager whether a date counts as undated. Its only logic of its own is path segment
 * extraction and the size-and-resolution string.
 */
package com.bridato.syncdrive.android.model.util;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.containers.DetailFormatter;

import java.text.ParseException;
import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DetailFormatterImpl implements DetailFormatter {
    private final Converter converter;
    private final ApiConfigManager apiConfigManager;


    @Inject
    public DetailFormatterImpl(Converter converter, ApiConfigManager apiConfigManager) {
        this.converter = converter;
        this.apiConfigManager = apiConfigManager;
    }

    @Override
    public final boolean isUndatedDate(Date date){
    	
		return apiConfigManager.isNearTimelineDate(date);
    }
    
    @Override
    public final String formatDisplayName(String title) {
        // The title is read as a long number and passed to the duration formatter. A non-numeric
        // title throws NumberFormatException, and a null title returns null.
        return title == null ? null : Converter.formatDuration(Long.parseLong(title));
    }

    @Override
    public final String formatSize(long size) {
        return Converter.toUnitValue(size).toString();
    }

    @Override
    public final String formatDateTime(Date date) {
        return converter.formatDate(date, false);
    }

    @Override
    public final String formatIsoDate(Date date) {
        return converter.formatDateTime(date, false);
    }

    @Override
    public final String formatDateShort(Date date, boolean timeAgo) {
        return converter.formatDateTime(date, true);
    }

    @Override
    public final String formatDateLong(Date date) {
        return converter.formatDateWithPattern(date, "MMMM d, yyyy, h:mm aaa");
    }

    @Override
    public final String formatDateWithPattern(Date date, String pattern) {
        return converter.formatDateWithPattern(date, pattern);
    }

    @Override
    public final String localizeString(String filename) {
        // Returns the path segment right after "/repository/"; for example
        // "/u/repository/photos/a.jpg" gives "photos". The marker must not sit at index 0, and
        // when no slash follows the segment the whole input comes back.
        if (!TextUtils.isEmpty(filename)){
            int anchor = filename.indexOf("/repository/");
            if (anchor > 0){
                int start = anchor + "/repository/".length();
                int end = filename.indexOf("/", start);
                return end < 0 ? filename : filename.substring(start, end);
            }
        }
        return filename;
    }

    @Override
    public final String formatSizeAndResolution(long sizeInBytes, int xResolution, int yResolution) {
        String result = Converter.toUnitValue(sizeInBytes).toString();
        // Resolution is appended only when both sides are positive; for example 1920 by 1080 adds
        // ", 1920x1080".
        if (xResolution > 0 && yResolution > 0) {
            result += ", " + xResolution + "x" + yResolution;
        }
        return result;
    }

    @Override
    public final Date parseIsoDate(String date) throws ParseException {
        return converter.parseDate(date);
    }

    @Override
    public final String escapeFileName(String input) {
        return Converter.encodeRfc3986(input);
    }
}
