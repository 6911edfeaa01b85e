/*
 * Parses track search results with ListAllTracksParser, only creating a SearchTracks.Response on
 * CONTENT. Tracks are added to it only if it is a ListAllTracks.Response, because the parent
 * checks this.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.search.SearchTracks;

import org.apache.log4j.Logger;

public class SearchTracksParser extends ListAllTracksParser {
    private static final Logger logger = Logger.getLogger(SearchTracksParser.class);

    @Override
    public void onStartTag(Tag tag, String value) {
        switch (tag) {
        case CONTENT:
            logger.debug("Content tag exists, create the response.");
            mResponse = new SearchTracks.Response();
            mCurrentObject = mResponse;
            break;
        default:
            super.onStartTag(tag, value);
        }
    }
}
