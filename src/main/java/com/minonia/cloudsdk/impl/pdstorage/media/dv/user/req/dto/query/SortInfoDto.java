/*
 * Describes a sort as a field list, a direction list and an optional query type, and turns free
 * text into those values through parse. Field and direction constants are comma-joined lists such
 * as "album,title,name" and "desc,desc,asc". Each setter raises a rehash flag, and hashCode
 * rebuilds its cached value from toString only when that flag is set. readObject raises the flag
 * again after deserialization. equals compares the three strings, while appendSortInfoDto writes
 * them into a caller's identity string.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query;

import android.text.TextUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class SortInfoDto implements Serializable, com.minonia.containers.SortInfo {
    private static final long serialVersionUID = 1779554773310687775L;

    public static final String FIELD_NAME = "name";
    public static final String FIELD_TITLE_NAME = "title" + "," + FIELD_NAME;
    public static final String FIELD_ARTIST_TITLE_NAME = "artist" + "," + FIELD_TITLE_NAME;
    public static final String FIELD_ALBUM_TITLE_NAME = "album" + "," + FIELD_TITLE_NAME;
    public static final String FIELD_EXT_NAME = "extension" + "," + FIELD_NAME;
    public static final String FIELD_TRACK_TITLE_NAME = "track" + "," + FIELD_TITLE_NAME;
    public static final String FIELD_GENRE_TITLE_NAME = "genre" + "," + FIELD_TITLE_NAME;
    public static final String FIELD_TYPE_NAME = "type" + "," + FIELD_NAME;
    public static final String FIELD_FILE = "file";
    public static final String FIELD_FILE_NAME = FIELD_FILE + "," + FIELD_NAME;
    public static final String FIELD_TRACK = "track";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_CRT_DATE = "creationDate";
    public static final String FIELD_CAPTURE_DATE = "captureDate";
    public static final String FIELD_EXT = "extension";
    public static final String FIELD_SIZE = " size"; // the leading space is part of the value
    public static final String FIELD_VER_CRD = "versionCreated";
    public static final String FIELD_DATE_ADDED = "date_added";
    public static final String FIELD_DATE_MODIFIED = "date_modified";
    public static final String FIELD_PRIORITY_TYPE_NAME = "priority" + "," + FIELD_TYPE_NAME;


    public static final String SORT_ASC = "asc";
    public static final String SORT_ASC_ASC = SORT_ASC + "," + SORT_ASC;
    public static final String SORT_ASC_ASC_ASC = SORT_ASC_ASC + "," + SORT_ASC;

    public static final String SORT_DESC = "desc";
    public static final String SORT_DESC_ASC = SORT_DESC + "," + SORT_ASC;
    /**
     * Expands to "desc,desc,asc", while SORT_DESC_ASC is "desc,asc".
     */
    public static final String SORT_DESC_DESC_ASC = SORT_DESC + "," + SORT_DESC_ASC;

    private String mField = FIELD_NAME;
    private String mSortType = SORT_ASC;
    private String mQueryType = "";

    /**
     * Deserialization does not restore transient fields and runs no constructor or initializer of
     * this class. Without readObject this flag would read false and hashCode would return 0.
     */
    protected transient volatile boolean mNeedsRehash = true;

    protected transient volatile int mHashCode = 0;

    public SortInfoDto() {
        super();
    }

    public String getField() {
        return mField;
    }

    public void setField(String field) {
        mNeedsRehash = true;
        mField = field;
    }

    public String getSortType() {
        return mSortType;
    }

    public void setSortType(String sortType) {
        mNeedsRehash = true;
        mSortType = sortType;
    }

    public void setQueryType(String type) {
        mNeedsRehash = true;
        mQueryType = type;
    }

    public String getQueryType() {
        return mQueryType;
    }


    @Override
    public String toString() {
        // With no query type the text ends in "&", e.g. "field=name&sortType=asc&"; otherwise
        // "query=" and the type follow.
        if (mQueryType.length() == 0) {
            return "field=" + mField + "&" + "sortType=" + mSortType + "&";
        } else {

            return "field=" + mField + "&" + "sortType=" + mSortType + "&" + "query=" + mQueryType;
        }
    }

    public void appendSortInfoDto(StringBuilder sb) {
        // Writes '$field$sort$query' with blank slots for empty parts; the defaults give
        // "$name$asc$".
        sb.append("$");
        if (!TextUtils.isEmpty(mField)) {
            sb.append(mField);
        }

        sb.append('$');
        if (!TextUtils.isEmpty(mSortType)) {
            sb.append(mSortType);
        }

        sb.append('$');
        if (!TextUtils.isEmpty(mQueryType)) {
            sb.append(mQueryType);
        }
    }

    @Override
    public int hashCode() {
        // Recomputes only after a setter or readObject raised the flag, so repeated calls on an
        // unchanged instance reuse the cached value.
        if (mNeedsRehash) {
            mHashCode = toString().hashCode();
            mNeedsRehash = false;
        }

        return mHashCode;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        mNeedsRehash = true;
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof SortInfoDto) {
            return TextUtils.equals(mField, ((SortInfoDto) that).mField)
                    && TextUtils.equals(mSortType, ((SortInfoDto)that).mSortType)
                    && TextUtils.equals(mQueryType, ((SortInfoDto)that).mQueryType);
        } else {
            // For any other object, including null, Object.equals compares by identity, which
            // gives false here.
            return super.equals(that);
        }
    }

    public void parse(String sort) {
        // Null or empty input resets field and direction to name and asc but leaves the query type
        // as it was.
        if (TextUtils.isEmpty(sort)) {
            setField(FIELD_NAME);
            setSortType(SORT_ASC);
            return;
        }

        // Longer direction lists are checked first because each contains the shorter ones, e.g.
        // "asc,asc,asc" contains "asc,asc" and "asc". "desc,asc" must come before "asc" for the
        // same reason. If nothing matches, the current direction is kept.
        if (sort.contains(SORT_ASC_ASC_ASC)) {
            setSortType(SORT_ASC_ASC_ASC);
        } else if (sort.contains(SORT_DESC_DESC_ASC)) {
            setSortType(SORT_DESC_DESC_ASC);
        } else if (sort.contains(SORT_DESC_ASC)) {
            setSortType(SORT_DESC_ASC);
        } else if (sort.contains(SORT_ASC_ASC)) {
            setSortType(SORT_ASC_ASC);
        } else if (sort.contains(SORT_ASC)) {
            setSortType(SORT_ASC);
        } else if (sort.contains(SORT_DESC)) {
            setSortType(SORT_DESC);
        }

        // Fields are likewise tested from compound lists down to single names, since
        // "album,title,name" also contains "title,name" and "name". For "title,name desc,asc" the
        // direction becomes desc,asc and the field title,name. If nothing matches, the field is
        // unchanged.
        if (sort.contains(FIELD_ALBUM_TITLE_NAME)) {
            setField(FIELD_ALBUM_TITLE_NAME);
        } else if (sort.contains(FIELD_ARTIST_TITLE_NAME)) {
            setField(FIELD_ARTIST_TITLE_NAME);
        } else if (sort.contains(FIELD_GENRE_TITLE_NAME)) {
            setField(FIELD_GENRE_TITLE_NAME);
        } else if (sort.contains(FIELD_PRIORITY_TYPE_NAME)) {
            setField(FIELD_PRIORITY_TYPE_NAME);
        } else if (sort.contains(FIELD_TRACK_TITLE_NAME)) {
            setField(FIELD_TRACK_TITLE_NAME);
        } else if (sort.contains(FIELD_CAPTURE_DATE)) {
            setField(FIELD_CAPTURE_DATE);
        } else if (sort.contains(FIELD_CRT_DATE)) {
            setField(FIELD_CRT_DATE);
        } else if (sort.contains(FIELD_EXT_NAME)) {
            setField(FIELD_EXT_NAME);
        } else if (sort.contains(FIELD_FILE_NAME)) {
            setField(FIELD_FILE_NAME);
        } else if (sort.contains(FIELD_TITLE_NAME)) {
            setField(FIELD_TITLE_NAME);
        } else if (sort.contains(FIELD_TYPE_NAME)) {
            setField(FIELD_TYPE_NAME);
        } else if (sort.contains(FIELD_EXT)) {
            setField(FIELD_EXT);
        } else if (sort.contains(FIELD_FILE)) {
            setField(FIELD_FILE);
        } else if (sort.contains(FIELD_ID)) {
            setField(FIELD_ID);
        } else if (sort.contains(FIELD_NAME)) {
            // Any text containing "name" stops here, so FIELD_SIZE, whose value begins with a
            // space, is reached only when "name" is absent.
            setField(FIELD_NAME);
        } else if (sort.contains(FIELD_SIZE)) {
            setField(FIELD_SIZE);
        } else if (sort.contains(FIELD_VER_CRD)) {
            setField(FIELD_VER_CRD);
        }else if (sort.contains(FIELD_DATE_ADDED)) {
            setField(FIELD_DATE_ADDED);
        } else if (sort.contains(FIELD_DATE_MODIFIED)) {
            setField(FIELD_DATE_MODIFIED);
        } else if (sort.contains(FIELD_TRACK)) {
            setField(FIELD_TRACK);
        }


    }
}
