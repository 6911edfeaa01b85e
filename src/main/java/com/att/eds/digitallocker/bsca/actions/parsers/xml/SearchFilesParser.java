/*
 * Parses file search results with the ListAllFilesParser logic. The only difference is that
 * CONTENT creates a SearchFiles.Response and makes it current.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.search.SearchFiles;

import org.apache.log4j.Logger;

public class SearchFilesParser extends ListAllFilesParser {
	private static final Logger logger = Logger.getLogger(SearchFilesParser.class);

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case CONTENT:
			logger.debug("Content tag exists, create the response.");
			mResponse = new SearchFiles.Response();
			mCurrentObject = mResponse;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

}
