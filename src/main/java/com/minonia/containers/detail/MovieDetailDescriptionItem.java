/*
 * Describes a video for a detail screen. The taken date can be reached under two names, and the
 * created date is the base getDate result, not the taken date.
 */
package com.minonia.containers.detail;

import com.minonia.containers.DetailFormatter;
import com.minonia.containers.visitors.DetailDescriptionVisitor;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/** Details of a video: resolution, duration and the date it was taken (its timeline date). */
@Getter
@Setter
public class MovieDetailDescriptionItem extends DetailDescriptionItem {

    private static final long serialVersionUID = 1L;

    private String resolution;
    private String duration;
    private Date dateTaken;

    public Date getTimelineDate() {
        return dateTaken;
    }

    public void setTimelineDate(Date date) {
        this.dateTaken = date;
    }

    /**
     * Goes through getDate, so it returns the last-modified date.
     */
    public Date getCreatedDate() {
        return getDate();
    }

    @Override
    public boolean hasExtraDetail() {
        // Unlike a picture, a video with only dateTaken set returns false here.
        return isSet(resolution) || isSet(duration);
    }

    @Override
    public void accept(DetailFormatter formatter, DetailDescriptionVisitor visitor) {
        visitor.visit(formatter, this);
    }
}
