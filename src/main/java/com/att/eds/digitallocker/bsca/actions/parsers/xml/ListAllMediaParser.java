/*
 * Builds a ListAllMedia.Response from tag callbacks in the same way as the file listing, but
 * around Media items whose collections are albums. CONTENT creates the response, and each MEDIA
 * element becomes a Media added to it at its end tag. PREVIEW, METADATA, AV and ALBUM or ALBUMS
 * children are built in their own fields, tracked through the inherited mCurrentObject and
 * attached to the media when they end. ListAlbumContentsParser reuses all of this with a different
 * response type.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.media.ListAllMedia;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Preview;

public class ListAllMediaParser extends BaseActionParser {
    protected Media mCurrentMedia;
    protected Metadata mCurrentMetadata;
    protected Preview mCurrentPreview;
    protected Album mCurrentAlbum;
    protected File.AV mCurrentAV;

    @Override
    public void onStartTag(Tag tag, String data) {
        switch (tag) {
            case MEDIA:
                mCurrentMedia = new Media();
                mCurrentObject = mCurrentMedia;
                break;
            case CONTENT:
                mResponse = new ListAllMedia.Response();
                mCurrentObject = mResponse;
                break;
            case PREVIEW:
                mCurrentPreview = new Preview();
                mCurrentObject = mCurrentPreview;
                break;
            case METADATA:
                mCurrentMetadata = new Metadata();
                mCurrentObject = mCurrentMetadata;
                break;
            case ACCESSBLOCKED:
                // Only "true" in any letter case makes this true. It writes straight to
                // mCurrentMedia, so a MEDIA tag must already have started.
                mCurrentMedia.setAccessBlocked(Boolean.valueOf(data));
                break;
            case AV:
                mCurrentAV = new File.AV();
                mCurrentObject = mCurrentAV;
                break;
            // As with files, these three tags are stored only while an AV object is current;
            // otherwise they are dropped without reaching the base parser.
            case STATUS:
                if (mCurrentObject instanceof File.AV) {
                    mCurrentAV.setStatus(data);
                }
                break;
            case DETECTION:
                if (mCurrentObject instanceof File.AV) {
                    mCurrentAV.setDetection(data);
                }
                break;
            case MESSAGE:
                if (mCurrentObject instanceof File.AV) {
                    mCurrentAV.setMessage(data);
                }
                break;
            // ALBUM and ALBUMS are handled alike: each starts a fresh Album, which becomes the
            // current object.
            case ALBUM:
            case ALBUMS:
                mCurrentAlbum = new Album();
                mCurrentObject = mCurrentAlbum;
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    @Override
    public void onEndTag(Tag tag) {
        switch (tag) {
            case MEDIA:
                // The media item is added only when mResponse is a ListAllMedia.Response;
                // otherwise it is not stored.
                if (mResponse instanceof ListAllMedia.Response) {
                    ((ListAllMedia.Response) mResponse).addMedia(mCurrentMedia);
                }
                mCurrentObject = mResponse;
                break;
            case PREVIEW:
                // A preview inside an album is added to that album, and mCurrentObject stays on
                // the album. Outside an album, the preview goes to the current media if there is
                // one.
                if (mCurrentAlbum != null) {
                    mCurrentObject = mCurrentAlbum;
                    mCurrentAlbum.addPreview(mCurrentPreview);
                } else {
                    mCurrentObject = mCurrentMedia;
                    if (mCurrentMedia != null) {
                        mCurrentMedia.addPreview(mCurrentPreview);
                    }
                }
                break;
            case METADATA:
                if (mCurrentMedia != null) {
                    mCurrentMedia.addMetadata(mCurrentMetadata);
                }
                mCurrentObject = mCurrentMedia;
                break;
            case AV:
                if (mCurrentMedia != null) {
                    mCurrentMedia.setAv(mCurrentAV);
                }
                mCurrentObject = mCurrentMedia;
                break;
            case ALBUM:
            case ALBUMS:
                // The album joins the media's collections only if both exist. It is then cleared,
                // so later previews attach to the media.
                if (mCurrentMedia != null && mCurrentAlbum != null) {
                    mCurrentMedia.addCollection(mCurrentAlbum);
                }
                mCurrentAlbum = null;
                mCurrentObject = mCurrentMedia;
                break;
            case COLLECTIONS:
                // Closing the collections element hands mCurrentObject back to the media item.
                mCurrentObject = mCurrentMedia;
                break;
            default:
                super.onEndTag(tag);
                break;
        }
    }
}
