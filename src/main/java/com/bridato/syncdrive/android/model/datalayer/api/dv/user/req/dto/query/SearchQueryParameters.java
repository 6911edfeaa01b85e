package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.RangeInfoDto;

/**
 * Parameters of a summary search: a folder query with the field to group by and the range of the groups.
 */
public class SearchQueryParameters extends FolderDetailQueryParameters {

    private String field;

    private String query;

    private RangeInfoDto range;

    private int start;


    public final String getField() {
        return field;
    }

    public final void setField(String field) {
        this.field = field;
    }

    public final String getQuery() {
        return query;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    public final RangeInfoDto getRange() {
        return range;
    }

    public final void setRange(RangeInfoDto range) {
        this.range = range;
    }

    public final int getStart() {
        return start;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    /** The query type of the sort, when there is a sort. */
    public final String getSortQueryType() {
        return getSort() == null ? null : getSort().getQueryType();
    }
}
