/*
 * Describes a paged list request: item range, page size, repository, sorting, range, summary
 * field, filter and query density, on top of the fields held by QueryDto. Setters for fields that
 * take part in equality also set mNeedsRehash, and hashCode then rebuilds its cached value from an
 * '@'-separated text of those fields. equals and buildContents cover the same set of fields, so
 * equal queries produce the same text and hash; date range, album flag, density and album item
 * count are left out of both.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.RangeInfoDto;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.SortInfoDto;
import com.minonia.containers.SortInfo;

public class ListQueryDto extends QueryDto {

    private static final long serialVersionUID = -1875618102267693652L;

    protected String mRepoName = "";

    private int mStartItem;

    private int mEndItem;

    private int mPageSize = 0;

    private boolean mAlbumThumbnailQuery = false;

    private String mDateRange = null;

    private String mSummaryField = null;

    private SortInfo mSorting = new SortInfoDto();

    private RangeInfoDto mRange = null;

    private String mFilterUid = null;

    private int mExistingItemCountInAlbum = 0;

    /**
     * Defaults to the fullest density, so queries fetch whole items unless a caller lowers it.
     */
    private ListQueryDto.QueryDensity mQueryDensity = ListQueryDto.QueryDensity.FULL_QUERY;

    public ListQueryDto() {
    }

    /**
     * Copies only the listed fields; date range, filter uid, album flag, density and album item
     * count keep their defaults. Sorting and range are assigned by reference, so the copy shares
     * those objects with the source.
     */
    public ListQueryDto(ListQueryDto dto) {
        super();
        setCollectionName(dto.getCollectionName());
        setTypeOfItem(dto.getTypeOfItem());
        setEndItem(dto.getEndItem());
        setStartItem(dto.getStartItem());
        setSorting(dto.getSorting());
        setMode(dto.getMode());
        setRepoName(dto.getRepoName());
        setGenreName(dto.getGenreName());
        setArtistName(dto.getArtistName());
        setPageSize(dto.getPageSize());
        setRangeInfo(dto.getRangeInfo());
        setSummaryField(dto.getSummaryField());
        setMaxAllowedConcurrentQueries(dto.getMaxAllowedConcurrentQueries());
    }

    /**
     * Takes only the item type from the given query.
     */
    public ListQueryDto(QueryDto dto) {
        setTypeOfItem(dto.getTypeOfItem());
    }

    public void setRangeInfo(RangeInfoDto range) {
        // Marks the cached hash stale so the next hashCode rebuilds it; each setter that changes a
        // compared field does the same.
        this.mNeedsRehash = true;
        this.mRange = range;
    }

    public RangeInfoDto getRangeInfo() {
        return this.mRange;
    }

    public boolean isAlbumThumbnailQuery() {
        return this.mAlbumThumbnailQuery;
    }

    /**
     *
     * @param queryDensity sets the density of the query to be made whether LIGHT_QUERY or FULL_QUERY
     */
    public void setQueryDensity(ListQueryDto.QueryDensity queryDensity) {
        this.mQueryDensity = queryDensity;
    }

    /**
     *
     * @return the density of the query to be made
     */
    public ListQueryDto.QueryDensity getQueryDensity() {
        return this.mQueryDensity;
    }

    public SortInfo getSorting() {
        return this.mSorting;
    }

    public void setSorting(SortInfo sorting) {
        this.mNeedsRehash = true;
        this.mSorting = sorting;
    }

    public int getStartItem() {
        return mStartItem;
    }

    public void setStartItem(int startItem) {
        this.mNeedsRehash = true;
        this.mStartItem = startItem;
    }

    public int getEndItem() {
        return this.mEndItem;
    }

    public void setEndItem(int endItem) {
        this.mNeedsRehash = true;
        this.mEndItem = endItem;
    }

    public String getRepoName() {
        return mRepoName;
    }

    public void setRepoName(String mRepoName) {
        this.mNeedsRehash = true;
        this.mRepoName = mRepoName;
    }

    public void setPageSize(int pageSize) {
        this.mNeedsRehash = true;
        this.mPageSize = pageSize;
    }

    public int getPageSize() {
        return this.mPageSize;
    }

    public String getDateRange() {
        return this.mDateRange;
    }

    public void setDateRange(String dateRange) {
        this.mNeedsRehash = true;
        this.mDateRange = dateRange;
    }

    /**
     * Two nulls are equal, a non-null first value decides through its own equals, and a null first
     * against a non-null second is unequal.
     */
    protected boolean compareObjects(Object first, Object second) {
        if ((first == null) && (second == null)) {
            return true;
        } else if (first != null) {
            return first.equals(second);
        } else {
            return false;
        }
    }

    public void setSummaryField(String summaryField) {
        this.mNeedsRehash = true;
        this.mSummaryField = summaryField;
    }

    public String getSummaryField() {
        return mSummaryField;
    }

    public void setFilterUid(String filterUid) {
        this.mNeedsRehash = true;
        mFilterUid = filterUid;
    }

    public String getFilterUid() {
        return mFilterUid;
    }

    public boolean equals(Object obj) {
        boolean check = false;
        if (obj instanceof ListQueryDto) {
            ListQueryDto dto = (ListQueryDto)obj;
            // Compares the same fields that buildContents writes, then defers to the parent for
            // the fields it holds.
            if ((this.mEndItem == dto.mEndItem) && this.mPageSize == dto.mPageSize
                    && this.mStartItem == dto.mStartItem
                    && TextUtils.equals(this.mRepoName, dto.mRepoName)
                    && compareObjects(this.mSorting, dto.mSorting)
                    && compareObjects(this.mRange, dto.mRange)
                    && compareObjects(this.mSummaryField, dto.mSummaryField)
                    && TextUtils.equals(this.mFilterUid, dto.mFilterUid)
                    && super.equals(obj)) {
                check = true;
            }
        }
        return check;
    }

    public String toString() {
        return buildContents().toString();
    }

    /**
     * Every field is preceded by '@' even when empty, so each field keeps a fixed position and,
     * for example, a missing repository cannot be mistaken for a missing summary field.
     */
    private StringBuilder buildContents() {
        StringBuilder sb = getContents(96);

        sb.append('@');
        sb.append(mStartItem);

        sb.append('@');
        sb.append(mEndItem);

        sb.append('@');
        sb.append(mPageSize);

        sb.append('@');
        if (!TextUtils.isEmpty(mRepoName)) {
            sb.append(mRepoName);
        }

        sb.append('@');
        if (!TextUtils.isEmpty(mSummaryField)) {
            sb.append(mSummaryField);
        }

        sb.append('@');
        if (mSorting != null) {
            mSorting.appendSortInfoDto(sb);
        }

        sb.append('@');
        if (mRange != null) {
            mRange.appendRangeInfoDto(sb);
        }

        sb.append('@');
        if (!TextUtils.isEmpty(mFilterUid)) {
            sb.append(mFilterUid);
        }
        return sb;
    }

    /**
     * The hash is cached and rebuilt only after a setter marks it stale. Each step computes hash *
     * 31 + character, since (hash << 5) - hash equals 31 * hash; for the text "ab" this gives 97,
     * then 97 * 31 + 98 = 3105. Overflow wraps silently, as int arithmetic does.
     */
    public int hashCode() {
        if (this.mNeedsRehash) {
            StringBuilder sb = buildContents();
            int hash = 0;
            for (int i = 0, l = sb.length(); i < l; ++i) {
                hash = ((hash << 5) - hash) + sb.charAt(i);
            }
            this.mHashCode = hash;
            this.mNeedsRehash = false;
        }
        return this.mHashCode;
    }

    /**
     * Not part of equals or the hash, so its setter leaves the cached hash alone.
     */
    public int getmExistingItemCountInAlbum() {
        return mExistingItemCountInAlbum;
    }

    public void setmExistingItemCountInAlbum(int mExistingItemCountInAlbum) {
        this.mExistingItemCountInAlbum = mExistingItemCountInAlbum;
    }

    /** How much of each item a query fetches: everything, the fields lists show, or the ids only. */
    public enum QueryDensity {
        FULL_QUERY,
        SLIM_QUERY,
        ID_QUERY
    }
}
