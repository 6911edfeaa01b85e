package com.bridato.syncdrive.android.model.gui.description.dto.query;

import android.text.TextUtils;

/** A list query that searches by name, optionally within a collection or album. */
public class SearchQueryDto extends ListQueryDto {

    private static final long serialVersionUID = 1L;

    private String mQueryName;

    /** Takes the item type of the base query; the name, collection and album are the search's. */
    public SearchQueryDto(QueryDto base, String queryName, String collectionName, String albumName) {
        super(base);
        mQueryName = queryName;
        setCollectionName(collectionName);
        setAlbumName(albumName);
    }

    public SearchQueryDto(SearchQueryDto dto) {
        super(dto);
        setAlbumName(dto.getAlbumName());
        mQueryName = dto.mQueryName;
    }

    public String getQueryName() {
        return mQueryName;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && other instanceof SearchQueryDto
                && TextUtils.equals(mQueryName, ((SearchQueryDto) other).mQueryName);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (mQueryName == null ? 0 : mQueryName.hashCode());
    }
}
