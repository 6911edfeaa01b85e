/*
 * A list query that names song groups one at a time; the names take part in equality and hash, and
 * adding one marks the query for rehashing.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import java.util.ArrayList;

/** A list query of the songs of several song groups (for example artists), named one by one. */
public class SongGroupsQueryDto extends ListQueryDto {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> mSongGroupNames = new ArrayList<String>();

    public SongGroupsQueryDto() {
    }

    public SongGroupsQueryDto(SongGroupsQueryDto dto) {
        super(dto);
        mSongGroupNames.addAll(dto.mSongGroupNames);
    }

    public void addSongGroupName(String name) {
        mSongGroupNames.add(name);
        // Sets the inherited rehash flag because the name list feeds hashCode.
        mNeedsRehash = true;
    }

    public ArrayList<String> getSongGroupNames() {
        return mSongGroupNames;
    }

    @Override
    public boolean equals(Object other) {
        // List equality: the same names in the same order, duplicates counted, so [A, B] differs
        // from [B, A].
        return super.equals(other) && other instanceof SongGroupsQueryDto
                && mSongGroupNames.equals(((SongGroupsQueryDto) other).mSongGroupNames);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + mSongGroupNames.hashCode();
    }
}
