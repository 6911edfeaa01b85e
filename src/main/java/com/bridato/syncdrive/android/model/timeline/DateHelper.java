/*
 * Produces UTC timestamp strings for video files, and builds encoded search queries over one-month
 * date ranges for a timeline. getFormattedFileDate first checks, from the file name alone, that
 * the path looks like a video. It then takes the earliest positive time among the MPEG-4 header
 * date, the MediaStore date and the file's last-modified time, and formats it with a shared UTC
 * formatter. buildDateQuery starts with a content-type filter and joins one range clause per date
 * with OR. Each clause uses the given field or, when none is given, one picked by the
 * useTimelineDate flag, and the converter encodes the finished string.
 */
package com.bridato.syncdrive.android.model.timeline;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.containers.TimeLineDescriptionItem;

import java.io.File;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

@Singleton
public class DateHelper {
    /**
     * One SimpleDateFormat is shared by every instance, and SimpleDateFormat keeps mutable state,
     * so formatDate locks on it for each call.
     */
    private static final SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Resolved lazily through get() at each call rather than held as a direct instance.
     */
    private final Provider<Mpeg4DateHelper> mpeg4DateHelper;
    private final MediaStoreDateHelper mediaStoreDateHelper;
    private final Converter converter;
    /**
     * While false, the field getters return versionCreated and captureDate;
     * setUseTimelineDate(true) switches both to timelineDate.
     */
    private boolean useTimelineDate = false;

    static {
        // The pattern writes a literal 'Z', so the formatter must run in UTC for that suffix to
        // match the time it prints.
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Inject
    public DateHelper(Provider<Mpeg4DateHelper> provider, 
                     MediaStoreDateHelper mediaStoreDateHelper,
                     Converter converter) {
        this.mpeg4DateHelper = provider;
        this.mediaStoreDateHelper = mediaStoreDateHelper;
        this.converter = converter;
    }

    public final String getFormattedFileDate(String filePath) {
        // A null or empty path, or one that is not a video, returns null without reading the file
        // or querying MediaStore.
        if (!TextUtils.isEmpty(filePath) && isVideoFile(filePath)) {
            long earliestFileTime = getEarliestFileTime(filePath);
            // A result of 0 means no source gave a positive time, so the caller gets null.
            if (earliestFileTime > 0) {
                return formatDate(earliestFileTime);
            }
        }
        return null;
    }

    private static String formatDate(long time) {
        String format;
        synchronized (utcDateFormat) {
            format = utcDateFormat.format(new Date(time));
        }
        return format;
    }

    private static boolean isVideoFile(String filePath) {
        String contentType = null;
        try {
            // The guess is based on the file name only, and any exception leaves contentType null,
            // which counts as not a video.
            contentType = URLConnection.guessContentTypeFromName(filePath);
        } catch (Exception e) {
        }
        // Lower-casing first means a guessed type such as "VIDEO/..." is also accepted.
        return TextUtils.isEmpty(contentType) ? false : contentType.toLowerCase().startsWith("video/");
    }

    // Earliest of the MPEG-4 header date, the MediaStore date and the file's last modification time.
    private long getEarliestFileTime(String filePath) {
        long mpeg4Time = 0;
        long mediaStoreTime = 0;
        long lastModified;
        long earliestTime = 0;
        try {
            // Any failure, including the IllegalArgumentException both helpers throw when they
            // find no date, leaves this source at 0.
            mpeg4Time = mpeg4DateHelper.get().getDateFromFile(filePath);
        } catch (Exception e) {
        }
        if (mpeg4Time <= 0) {
            // A missing source becomes Long.MAX_VALUE so that it can never win the minimum below.
            mpeg4Time = Long.MAX_VALUE;
        }
        try {
            mediaStoreTime = mediaStoreDateHelper.getDateFromMediaStore(filePath);
        } catch (Exception e2) {
        }
        if (mediaStoreTime <= 0) {
            mediaStoreTime = Long.MAX_VALUE;
        }
        File file = new File(filePath);
        if (file.exists()) {
            lastModified = file.lastModified();
        } else {
            lastModified = 0;
        }
        if (lastModified <= 0) {
            lastModified = Long.MAX_VALUE;
        }
        // Example: MPEG-4 missing (MAX), MediaStore 1700000000000 and lastModified 1705000000000
        // give 1700000000000; if all three are MAX, the method returns 0.
        long min = Math.min(Math.min(mpeg4Time, mediaStoreTime), lastModified);
        if (min != Long.MAX_VALUE) {
            earliestTime = min;
        }
        return earliestTime;
    }

    public final String getVersionDateField() {
        return useTimelineDate ? "timelineDate" : "versionCreated";
    }

    public final String getCaptureDateField() {
        return useTimelineDate ? "timelineDate" : "captureDate";
    }

    public final void setUseTimelineDate(boolean useTimelineDate) { this.useTimelineDate = useTimelineDate; }

    /**
     * timelineType must be non-null: with null the prefix stays null and the second switch
     * dereferences it. An empty list gives just the prefix followed by ")".
     */
    public final String buildDateQuery(ArrayList<String> arrayList, String dateField, TimeLineDescriptionItem.TimelineType timelineType) {
        String query = null;
        if (timelineType != null) {
            switch (timelineType) {
                case PHOTOS:
                    query = "contentType:image/* AND (";
                    break;
                case VIDEOS:
                    query = "contentType:video/* AND (";
                    break;
                default:
                    query = "(contentType:image/* OR contentType:video/*) AND (";
                    break;
            }
        }
        // Acts as a first-item flag, so " OR " is written only between clauses and never before
        // the first one.
        int i = 1;
        for (String date : arrayList) {
            String queryDate;
            try {
                // Each date is parsed by the converter and re-printed in UTC; a ParseException
                // keeps the original string unchanged.
                queryDate = formatDate(converter.parseDate(date).getTime());
            } catch (ParseException e) {
                queryDate = date;
            }
            if (i != 0) {
                i = 0;
            } else {
                query = query + " OR ";
            }
            switch (timelineType) {
                case VIDEOS:
                    // VIDEOS defaults to the version field. For example, with an empty dateField
                    // and a date printed as D, the clause is versionCreated:[D TO D+1MONTH].
                    query = query + (TextUtils.isEmpty(dateField) ? getVersionDateField() : dateField) + ":[" + queryDate
                            + " TO " + queryDate + "+1MONTH]";
                    break;
                default:
                    // PHOTOS and every other type default to the capture field, giving for example
                    // captureDate:[D TO D+1MONTH].
                    query = query + (TextUtils.isEmpty(dateField) ? getCaptureDateField() : dateField) + ":[" + queryDate
                            + " TO " + queryDate + "+1MONTH]";
                    break;
            }
        }
        // The closing parenthesis matches the "(" opened by the prefix, and it is added before
        // encoding.
        return converter.encodeQueryValue(query + ")");
    }
}
