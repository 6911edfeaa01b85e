/*
 * Holds folder-listing request settings on top of QueryParameters, and defines equality through a
 * '#'-separated identity string. hashCode, equals and toString all go through buildIdentityString,
 * so two instances match exactly when that text matches. The string covers page, count, the
 * show-deleted flag, sort, version uid, search query, the inherited branch list and repo name.
 * Fields left out of it, such as item type, share uid, server, share location, sub-folder links,
 * filter and the client-attribute flag, never affect equality or hashing.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.QueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;

public class FolderDetailQueryParameters extends QueryParameters {

    private static final long serialVersionUID = 5503378989414835904L;

    public static final String FILTER_FOLDERS = "folder";

    private String mVersionUid;
    private String mTypeOfItem;
    private String mRepoName;
    private boolean mShowDeleted = false;
    private String mShareUid = null;
    private String mServer = null;
    private String mShareLocation = null;
    private String mSubFolderLinks = null;
    private String mFilter = null;
    private boolean mRetrieveClientAttributes = false;

    private Integer mCount;
    private SortInfoDto mSort;
    private Integer mPage;
    /**
     * Starts non-null, so the identity string has a search-query part unless a caller sets it to
     * null.
     */
    private SearchQueryItem mSearchQuery = new SearchQueryItem();

    public FolderDetailQueryParameters() {
        super();
        // Gives version uid, sort, count and page concrete values, so a fresh instance renders
        // page 0 and count 0 rather than -1; item type and repo name stay null.
        mVersionUid = "";
        mShowDeleted = false;
        mSort = new SortInfoDto();
        mCount = 0;
        mPage = 0;
    }

    public String getVersionUid() {
        return mVersionUid;
    }

    public void setVersionUid(String versionUid) {
        mVersionUid = versionUid;
    }


    public String getTypeOfItem() {
        return mTypeOfItem;
    }

    public void setTypeOfItem(String typeOfItem) {
        this.mTypeOfItem = typeOfItem;
    }

    public void setRepoName(String repoName) {
        this.mRepoName = repoName;
    }

    public boolean isShowDeleted() {
        return mShowDeleted;
    }

    public void setShowDeleted(boolean isShowDeleted) {
        mShowDeleted = isShowDeleted;
    }

    public SortInfoDto getSort() {
        return mSort;
    }

    public void setSort(SortInfoDto sort) {
        mSort = sort;
    }

    public Integer getCount() {
        return mCount;
    }

    public void setCount(Integer count) {
        this.mCount = count;
    }

    public Integer getPage() {
        return mPage;
    }

    public void setPage(Integer page) {
        this.mPage = page;
    }

    public SearchQueryItem getSearchQuery() {
        return mSearchQuery;
    }

    public void setSearchQuery(SearchQueryItem searchQuery) {
        this.mSearchQuery = searchQuery;
    }

    @Override
    public int hashCode() {
        // Applies the 31-based rolling hash to each character of the identity string, the same
        // arithmetic String.hashCode uses, so equal identity strings give equal hashes as equals
        // requires.
        StringBuilder sb = buildIdentityString();
        int hash = 0;

        int len = sb.length();
        int i = 0;
        while (i < len)
        {
            hash = 31 * hash + sb.charAt(i);
            i ++;
        }

        return hash;
    }

    private StringBuilder buildIdentityString()
    {
        // The layout is '#page#count#deleted#sort#version#search#branches#repo'. A fresh instance
        // begins "#0#0#0#$name$asc$#" because its default sort renders as "$name$asc$". The
        // capacity of 96 is only a starting size.
        StringBuilder sb = new StringBuilder(96);

        sb.append('#');

        // Then add page
        sb.append(mPage == null ? -1 : mPage);
        sb.append('#');

        // Then add count
        sb.append(mCount == null ? -1 : mCount);
        sb.append('#');

        // Then add isShowDeleted
        sb.append(mShowDeleted ? 1 : 0);
        sb.append('#');

        // Then add sort, if any
        if (mSort != null)
        {
            mSort.appendSortInfoDto(sb);
        }
        sb.append('#');

        // Then version unique id
        if (!TextUtils.isEmpty(mVersionUid))
        {
            sb.append(mVersionUid);
        }
        sb.append('#');

        // Then search query parameters
        if (mSearchQuery != null)
        {
            sb.append(mSearchQuery.toString());
        }
        sb.append('#');

        // mListOfBranches comes from QueryParameters. Each Path is prefixed with '$' and a closing
        // '$' follows, so a null list adds nothing while an empty list adds "$", keeping the two
        // cases distinct.
        if (mListOfBranches != null)
        {
            for (Path branch : mListOfBranches)
            {
                sb.append('$');
                sb.append(branch.toString());
            }
            sb.append('$');
        }
        sb.append('#');

        // Repo name comes last with no trailing separator; it is written here but has no getter.
        if (!TextUtils.isEmpty(mRepoName))
        {
            sb.append(mRepoName);
        }

        return sb;
    }

    @Override
    public String toString()
    {
        // Returns the identity string, so a printed instance shows exactly the text equals
        // compares.
        return buildIdentityString().toString();
    }

    public void setShareUid(String shareUid) {
        this.mShareUid = shareUid;
    }

    public String getShareUid() {
        return mShareUid;
    }

    public void setShareLocation(String location) {
        this.mShareLocation = location;
    }

    public String getShareLocation() {
        return mShareLocation;
    }

    public boolean isShareItem() {
        return !TextUtils.isEmpty(mShareUid);
    }

    /**
     * True for any non-empty sub-folder links string; its content is not inspected.
     */
    public boolean isSharedSubFolder() {
        return (!TextUtils.isEmpty(mSubFolderLinks));
    }

    public void setServer(String mServer) {
        this.mServer = mServer;
    }

    public String getServer() {
        return mServer;
    }

    public void setSubFolderLinks(String subFolderLinks) {
        this.mSubFolderLinks = subFolderLinks;
    }

    public String getSubFolderLinks() {
        return mSubFolderLinks;
    }

    @Override
    public boolean equals(Object other)
    {
        // Two instances are equal when their identity strings match, so any field added to the
        // identity string changes equality as well.
        if (other instanceof FolderDetailQueryParameters)
        {
            FolderDetailQueryParameters that = (FolderDetailQueryParameters) other;
            return that.buildIdentityString().toString().equals(this.buildIdentityString().toString());
        }

        return false;
    }

    public void setFilter(String mFilter) {
        this.mFilter = mFilter;
    }

    public String getFilter() {
        return mFilter;
    }

    public void setRetrieveClientAttributes(boolean retrieveClientAttributes) {
        this.mRetrieveClientAttributes = retrieveClientAttributes;
    }

    public boolean isRetrieveClientAttributes() {
        return mRetrieveClientAttributes;
    }
}
