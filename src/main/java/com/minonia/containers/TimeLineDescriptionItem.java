/*
 * Describes one timeline bucket of media, keyed by a date-like collection name and tagged as
 * photos, videos or a mix. It turns the name into a month-and-year label through a DetailFormatter
 * and caches that label on first use. It can also parse the name into a creation date. absorb
 * merges a matching bucket's count into this one, and the type also decides the group key.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.visitors.DescriptionVisitor;
import com.minonia.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeLineDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = 137751131409197812L;
    private TimeLineDescriptionItem.TimelineType mType = TimeLineDescriptionItem.TimelineType.PHOTOS;
    private Log mLog;
    /**
     * The label cache; null means not yet computed. An empty result is cached as well.
     */
    private String mFormattedCollectionName;

    public enum TimelineType {
        PHOTOS,
        VIDEOS,
        MIX;
    }
    public TimeLineDescriptionItem() { }

    public TimeLineDescriptionItem(Log log) {
        mLog = log;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder) {
        visitorItem.visit(this, viewHolder);
    }

    public String getFormattedCollectionName(DetailFormatter detailFormatter, String defaultValue) {
        // Computed only once, so a later change to the collection name, the formatter or
        // defaultValue does not change the returned label.
        if (mFormattedCollectionName == null) {
            mFormattedCollectionName = computeFormattedCollectionName(detailFormatter, defaultValue);
        }
        return mFormattedCollectionName;
    }

    private String computeFormattedCollectionName(DetailFormatter detailFormatter, String defaultValue) {
        String formatedDate = "";
        String unFormatedDate = getCollectionName();
        if (!TextUtils.isEmpty(unFormatedDate)) {
            // A name containing a dot is taken as an already formatted label and returned
            // unchanged.
            if (unFormatedDate.contains(".")) {
                formatedDate = unFormatedDate;
            } else {
                // Kept when the name parses but the formatter reports the date as undated.
                formatedDate = defaultValue;
                try {
                    Date d = detailFormatter.parseIsoDate(unFormatedDate);
                    if (!detailFormatter.isUndatedDate(d)) {
                        // The pattern gives the locale's abbreviated month, a dot and the
                        // four-digit year.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM. yyyy", Locale.getDefault());
                        // Formatting in UTC keeps the shown month the same as the parsed value,
                        // whatever the device time zone.
                        sdf.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                        formatedDate = sdf.format(d);
                    }
                } catch (java.text.ParseException pe) {
                    // A name that fails to parse gives an empty label, not defaultValue.
                    formatedDate = "";
                }
            }
        }
        return formatedDate;
    }

    public Date getCreationDate(DetailFormatter detailFormatter) {


        Date d = null;
        String unFormatedDate = getCollectionName();
        if (!TextUtils.isEmpty(unFormatedDate)) {
            // Names containing a dot are labels, not ISO dates, so they give a null creation date.
            if (!unFormatedDate.contains(".")) {
                try {
                    d = detailFormatter.parseIsoDate(unFormatedDate);
                } catch (java.text.ParseException pe) {
                    // not a date: no creation date
                }
            }
        }
        return d;
    }

    public TimeLineDescriptionItem.TimelineType getType() {
        return mType;
    }

    public void setType(TimeLineDescriptionItem.TimelineType type) {
        mType = type;
    }

    public String getKey() {
        // PHOTOS maps to "image", VIDEOS to "video", and MIX, or any other value, to
        // "image-video".
        return getType() == TimeLineDescriptionItem.TimelineType.PHOTOS ? GroupDescriptionItem.GROUP_TYPE_PICTURE :
                (getType() == TimeLineDescriptionItem.TimelineType.VIDEOS ? GroupDescriptionItem.GROUP_TYPE_VIDEO :
                        GroupDescriptionItem.GROUP_TYPE_GALLERY);
    }

    public boolean absorb(TimeLineDescriptionItem toBeAbsorbed) {
        boolean result = false;
        // Merges only when both type and collection name match, with two null names counting as
        // equal. For example, counts 3 and 5 become 8 on this item, and the argument is left
        // unchanged. Returns false and changes nothing otherwise.
        if (toBeAbsorbed.mType == this.mType && TextUtils.equals(getCollectionName(), toBeAbsorbed.getCollectionName())) {
            result = true;
            setNumberOfElements(getNumberOfElements() + toBeAbsorbed.getNumberOfElements());
        }
        return result;
    }

    public String toString() {
        return "T{" + mType + "} - " + getCollectionName() + ", C{" + getNumberOfElements() + "}";
    }

    @Override
    public GroupDescriptionItemType getGroupDescriptionItemType() {
        return GroupDescriptionItemType.TIME_LINE;
    }

    @Override
    public String getKeyOfGroupDescriptionItemType() {
        return getKey();
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof TimeLineDescriptionItem) {
            TimeLineDescriptionItem other = (TimeLineDescriptionItem) o;
            // Content tokens win when both are non-empty, then non-empty collection names, then
            // the base comparison. Non-timeline arguments also go to the base comparison.
            if (!TextUtils.isEmpty(getContentToken()) && !TextUtils.isEmpty(other.getContentToken())) {
                result = getContentToken().equals(other.getContentToken());
            } else if (!TextUtils.isEmpty(getCollectionName()) && !TextUtils.isEmpty(other.getCollectionName())) {
                result = getCollectionName().equals(other.getCollectionName());
            } else {
                result = super.equals(o);
            }
        } else {
            result = super.equals(o);
        }
        return result;
    }

}
