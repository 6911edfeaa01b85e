/*
 * Value object for a gap, start and end triple. It can write itself into an HTTP request as range
 * parameters, render itself into an identity string and compare by value. Two fillRequest
 * overloads take different converter and request types but add the same five parameters. getStart
 * applies the second converter to the start alone. Equality and hashing both rest on the three
 * strings, and hashCode caches its result.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query;

import android.text.TextUtils;

import com.minonia.cloudsdk.utils.Converter;
import com.minonia.cloudsdk.utils.transport.http.HttpRequestData;

import java.io.Serializable;

public class RangeInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A date pattern of two-digit month, a space and four-digit year.
     */
    public static final String LOCAL_DATE_FORMAT = "MM yyyy";
    public static final String RANGE_GAP_1MONTH = "+1MONTH";
    public static final String RANGE_DEFAULT_START = "NOW/YEAR-2100YEARS";
    public static final String RANGE_DEFAULT_END = "NOW/MONTH+3000YEARS";

    private String gap;
    private String start;
    private String end;

    // Runtime data
    protected transient int mHashCode = 0;

    public RangeInfoDto() {
    }

    public RangeInfoDto(String gap, String start, String end) {
        this.gap = gap;
        this.start = start;
        this.end = end;
    }

    public void fillRequest(Converter converter, HttpRequestData data) {
        if (data != null) {
            // All three parts must be non-null; if any is missing, no parameter at all is added,
            // not even "range" or "sort".
            if (gap != null && start != null && end != null) {
                data.addParameter("range", "true");
                data.addParameter("rangeGap", converter.escapeQuery(gap));
                data.addParameter("rangeStart", converter.escapeQuery(start));
                data.addParameter("rangeEnd", converter.escapeQuery(end));
                data.addParameter("sort", "value+desc");
            }
        }
    }

    /** The same parameters, for a request of the model's transport. */
    public void fillRequest(com.bridato.syncdrive.android.model.util.Converter converter,
            com.minonia.android.transport.http.HttpRequestData data) {
        if (data != null && gap != null && start != null && end != null) {
            data.addParameter("range", "true");
            data.addParameter("rangeGap", converter.encodeQueryValue(gap));
            data.addParameter("rangeStart", converter.encodeQueryValue(start));
            data.addParameter("rangeEnd", converter.encodeQueryValue(end));
            data.addParameter("sort", "value+desc");
        }
    }

    /** The start of the range, escaped for a query; null when there is none. */
    public String getStart(com.bridato.syncdrive.android.model.util.Converter converter) {
        return start == null ? null : converter.encodeQueryValue(start);
    }

    @Override
    public String toString() {
        return "{gap=" + gap + ", start=" + start + ", end=" + end + "}";
    }

    public void appendRangeInfoDto(StringBuilder sb) {
        // Writes '@gap@start@end', leaving empty or null parts blank; the public constants give
        // "@+1MONTH@NOW/YEAR-2100YEARS@NOW/MONTH+3000YEARS".
        sb.append('@');
        if (!TextUtils.isEmpty(gap)) {
            sb.append(gap);
        }

        sb.append('@');
        if (!TextUtils.isEmpty(start)) {
            sb.append(start);
        }

        sb.append('@');
        if (!TextUtils.isEmpty(end)) {
            sb.append(end);
        }
    }

    @Override
    public int hashCode() {
        // The fields are set only by the constructor or deserialization, so the cached value stays
        // valid; a string hash that is itself 0 is simply recomputed on each call.
        if (mHashCode == 0) {
            mHashCode = toString().hashCode();
        }

        return mHashCode;
    }

    @Override
    public boolean equals(Object other) {
        boolean res = false;
        if (other instanceof RangeInfoDto) {
            RangeInfoDto that = (RangeInfoDto) other;
            res = TextUtils.equals(this.gap, that.gap) &&
                    TextUtils.equals(this.start, that.start) &&
                    TextUtils.equals(this.end, that.end);
        }

        return res;
    }
}
