/*
 * Parses media search results with the ListAllMediaParser logic. The only difference is that
 * CONTENT creates a SearchMedia.Response and makes it current.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.search.SearchMedia;

import org.apache.log4j.Logger;

public class SearchMediaParser extends ListAllMediaParser {

	private static final Logger logger = Logger.getLogger(SearchMediaParser.class);

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case CONTENT:
			logger.debug("Content tag exists, create the response.");
			mResponse = new SearchMedia.Response();
			mCurrentObject = mResponse;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

}
