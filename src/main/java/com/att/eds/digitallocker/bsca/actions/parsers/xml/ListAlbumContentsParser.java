/*
 * Parses album contents with all of ListAllMediaParser's handling, changing only the CONTENT start
 * tag so that it creates a ListAlbumContents.Response. Every other start tag and all end tags go
 * to the parent.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.media.ListAlbumContents;

import org.apache.log4j.Logger;

public class ListAlbumContentsParser extends ListAllMediaParser {
    private static final Logger logger = Logger.getLogger(ListAlbumContentsParser.class);

    @Override
    public void onStartTag(Tag tag, String data) {
        switch (tag) {
            case CONTENT:
                logger.debug("Content tag exists, create the response.");
                mResponse = new ListAlbumContents.Response();
                mCurrentObject = mResponse;
                break;
            default:
                super.onStartTag(tag, data);
                break;
        }
    }
}
