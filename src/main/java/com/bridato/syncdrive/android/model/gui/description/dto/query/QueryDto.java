/*
 * Holds the fields that identify a media query (a type string, a mode, and album, artist,
 * collection and genre names), plus a concurrency limit and a cancel flag that take no part in
 * identity. equals compares the six identity fields. hashCode hashes the '#'-joined text from
 * getContents and caches it until a setter on an identity field marks it stale. Deserialisation
 * sets that mark again, because the cache fields are transient.
 */
package com.bridato.syncdrive.android.model.gui.description.dto.query;

import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class QueryDto implements QuertDtoConstants, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts true so the first hashCode call computes the value. Because it is transient, a
     * deserialised object gets false here until readObject resets it.
     */
    protected transient volatile boolean mNeedsRehash = true;

    protected transient volatile int mHashCode = 0;

    private String mTypeOfItem;

    private String mCollectionName;

    private String mArtistName;

    private String mGenreName;

    private String mAlbumName;

    private int mMode;

    /**
     * Its setter does not mark the hash stale, which matches its absence from equals and
     * getContents; the same holds for mAllowedCancelQuery.
     */
    private int mMaxAllowedConcurrentQueries = -1;

    private boolean mAllowedCancelQuery = false;

    public int getMaxAllowedConcurrentQueries() {
        return mMaxAllowedConcurrentQueries;
    }

    public void setMaxAllowedConcurrentQueries(int maxAllowedConcurrentQueries) {
        this.mMaxAllowedConcurrentQueries = maxAllowedConcurrentQueries;
    }

    public void setAllowedCancelQuery(boolean isAllowedCancelQuery) {
        this.mAllowedCancelQuery = isAllowedCancelQuery;
    }

    public boolean getAllowedCancelQuery() {
        return mAllowedCancelQuery;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String value) {
        // Each identity setter marks the cached hash stale, so the next hashCode reflects the new
        // value.
        mNeedsRehash = true;
        this.mAlbumName = value;
    }

    public String getTypeOfItem() {
        return mTypeOfItem;
    }

    public void setCollectionName(String collectionName) {
        mNeedsRehash = true;
        mCollectionName = collectionName;
    }

    public String getCollectionName() {
        return mCollectionName;
    }

    public void setTypeOfItem(String type) {
        mNeedsRehash = true;
        this.mTypeOfItem = type;
    }

    public void setMode(int mode) {
        mNeedsRehash = true;
        this.mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public void setGenreName(String genre) {
        mNeedsRehash = true;
        this.mGenreName = genre;
    }

    public String getGenreName() {
        return mGenreName;
    }

    public void setArtistName(String artist) {
        mNeedsRehash = true;
        this.mArtistName = artist;
    }

    public String getArtistName() {
        return mArtistName;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other instanceof QueryDto) {
            QueryDto that = (QueryDto) other;
            // TextUtils.equals treats two nulls as equal. A null name and an empty name differ
            // here, even though getContents writes both as nothing, so equal objects still produce
            // equal text.
            result = TextUtils.equals(this.mAlbumName, that.mAlbumName)
                    && TextUtils.equals(this.mArtistName, that.mArtistName)
                    && TextUtils.equals(this.mCollectionName, that.mCollectionName)
                    && TextUtils.equals(this.mGenreName, that.mGenreName)
                    && TextUtils.equals(this.mTypeOfItem, that.mTypeOfItem) && (this.mMode == that.mMode);
        } else {
            // For any object that is not a QueryDto, including null, this falls back to Object
            // identity and so returns false.
            result = super.equals(other);
        }
        return result;
    }

    @Override
    public String toString() {
        return getContents(64).toString();
    }

    /**
     * Fields always appear in the same order between '#' separators, with null or empty names
     * written as nothing. For example, album Rock with mode 2 and every other field null yields
     * #Rock#####2.
     */
    protected StringBuilder getContents(int initialBufferSize) {
        StringBuilder sb = new StringBuilder(initialBufferSize);
        sb.append('#');
        if (!TextUtils.isEmpty(mAlbumName)) {
            sb.append(mAlbumName);
        }
        sb.append('#');
        if (!TextUtils.isEmpty(mArtistName)) {
            sb.append(mArtistName);
        }
        sb.append('#');
        if (!TextUtils.isEmpty(mCollectionName)) {
            sb.append(mCollectionName);
        }
        sb.append('#');
        if (!TextUtils.isEmpty(mGenreName)) {
            sb.append(mGenreName);
        }
        sb.append('#');
        if (!TextUtils.isEmpty(mTypeOfItem)) {
            sb.append(mTypeOfItem);
        }
        sb.append('#').append(this.mMode);
        return sb;
    }

    // Hash is cached and recomputed only after a setter has changed a field.
    @Override
    public int hashCode() {
        // Hashes toString rather than the fields themselves, so a subclass that overrides toString
        // or getContents also changes the hash.
        if (mNeedsRehash) {
            mHashCode = toString().hashCode();
            mNeedsRehash = false;
        }
        return mHashCode;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the fields, then forces a fresh hash, because the transient cache fields come
        // back as false and 0.
        in.defaultReadObject();
        mNeedsRehash = true;
    }
}
