package com.minonia.thumbnails;

/** Where the thumbnail of a clone request comes from on the device. */
public class ThumbnailRequestTag {
    /** A content:// uri (MediaStore) rather than a file path. */
    public boolean isContentUri;
    public String uri;
    public long mediaId;
    /** Rotation in degrees, as text. */
    public String orientation;
    public String localPath;
}
