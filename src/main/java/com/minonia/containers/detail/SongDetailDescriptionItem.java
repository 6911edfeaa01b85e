/*
 * Describes a song for a detail screen with its tags and duration, and routes itself to the song
 * overload of the visitor.
 */
package com.minonia.containers.detail;

import com.minonia.containers.DetailFormatter;
import com.minonia.containers.visitors.DetailDescriptionVisitor;

import lombok.Getter;
import lombok.Setter;

/** Details of a song: its tags and duration. */
@Getter
@Setter
public class SongDetailDescriptionItem extends DetailDescriptionItem {

    private static final long serialVersionUID = 1L;

    private String artist;
    private String album;
    private String genre;
    private String track;
    private String year;
    private String duration;

    /** The song's title, else its file name. */
    public String getSongName() {
        // Through the base getTitle, an empty title falls back to the name.
        return getTitle();
    }

    @Override
    public boolean hasExtraDetail() {
        // Track and duration are not checked, so a song with only those set returns false.
        return isSet(artist) || isSet(album) || isSet(genre) || isSet(year);
    }

    @Override
    public void accept(DetailFormatter formatter, DetailDescriptionVisitor visitor) {
        visitor.visit(formatter, this);
    }
}
