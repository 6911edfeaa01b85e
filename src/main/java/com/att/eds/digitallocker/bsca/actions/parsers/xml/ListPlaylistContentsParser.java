/*
 * Reuses the track parsing of ListAllTracksParser and only swaps the result, so CONTENT creates a
 * ListPlaylistContents.Response. Tracks reach it only if it is a ListAllTracks.Response, because
 * the parent checks this before adding.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.music.ListPlaylistContents;

import org.apache.log4j.Logger;

public class ListPlaylistContentsParser extends ListAllTracksParser {
	private static final Logger logger = Logger.getLogger(ListPlaylistContentsParser.class);

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case CONTENT:
			logger.debug("Content tag exists, create the response.");
			mResponse = new ListPlaylistContents.Response();
			mCurrentObject = mResponse;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

}
