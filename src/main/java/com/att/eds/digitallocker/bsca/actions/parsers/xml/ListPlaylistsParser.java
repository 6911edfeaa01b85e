/*
 * Builds a list of playlists. The outer PLAYLISTS tag creates the response, and each PLAYLIST tag
 * starts a new playlist that becomes the current object. Its end tag appends the playlist to the
 * response and makes the response current again. Other tags go to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.music.ListPlaylists;
import com.att.eds.digitallocker.bsca.model.Playlist;

import org.apache.log4j.Logger;

public class ListPlaylistsParser extends BaseActionParser {

	private static final Logger logger = Logger.getLogger(ListPlaylistsParser.class);

	private Playlist mCurrentPlaylist;

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case PLAYLIST:
			mCurrentPlaylist = new Playlist();
			mCurrentObject = mCurrentPlaylist;
			break;
		case PLAYLISTS:
			logger.debug("Playlists tag exists, create the response.");
			mResponse = new ListPlaylists.Response();
			mCurrentObject = mResponse;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

	@Override
	public void onEndTag(Tag tag) {
		switch(tag) {
		case PLAYLIST:
			logger.debug("Adding a playlist to the response");
			// If no PLAYLISTS tag came first, the response is not of this type and the playlist is
			// dropped.
			if (mResponse instanceof ListPlaylists.Response) {
				((ListPlaylists.Response)mResponse).addPlaylist(mCurrentPlaylist);
			}
			mCurrentObject = mResponse;
			break;
		default:
			super.onEndTag(tag);
		}

	}

}
