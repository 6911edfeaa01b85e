/*
 * Builds a ListAlbums.Response from tag callbacks. ALBUMS creates the response, each ALBUM element
 * becomes an Album added to it at its end tag, and PREVIEW elements are attached to the current
 * album. The inherited mCurrentObject points at the open element and is set back to the enclosing
 * one at each end tag; tags not handled here go to BaseActionParser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.media.ListAlbums;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.Preview;

import org.apache.log4j.Logger;

public class ListAlbumsParser extends BaseActionParser {
    private static final Logger logger = Logger.getLogger(ListAlbumsParser.class);
    private Album mCurrentAlbum;
    private Preview mCurrentPreview;

    @Override
    public void onStartTag(Tag tag, String data) {
        switch (tag) {
            case ALBUM:
                mCurrentAlbum = new Album();
                mCurrentObject = mCurrentAlbum;
                break;
            case ALBUMS:
                logger.debug("Albums tag exists, create the response.");
                mResponse = new ListAlbums.Response();
                mCurrentObject = mResponse;
                break;
            case PREVIEW:
                logger.debug("Creating a new preview");
                mCurrentPreview = new Preview();
                mCurrentObject = mCurrentPreview;
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }

    @Override
    public void onEndTag(Tag tag) {
        switch (tag) {
            case ALBUM:
                logger.debug("Adding an album to the response");
                // The album is added only if ALBUMS has already created a ListAlbums.Response;
                // otherwise it is not stored. mCurrentObject then returns to whatever mResponse
                // holds.
                if (mResponse instanceof ListAlbums.Response) {
                    ((ListAlbums.Response) mResponse).addAlbum(mCurrentAlbum);
                }
                mCurrentObject = mResponse;
                break;
            case PREVIEW:
                logger.debug("Adding a preview to the album");
                // A preview that closes before any album has started is not stored.
                if (mCurrentAlbum != null) {
                    mCurrentAlbum.addPreview(mCurrentPreview);
                }
                mCurrentObject = mCurrentAlbum;
                break;
            default:
                super.onEndTag(tag);
                break;
        }
    }
}
