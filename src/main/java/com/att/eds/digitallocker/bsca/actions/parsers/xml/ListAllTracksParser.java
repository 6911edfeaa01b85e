/*
 * Builds a track list from start and end tag events. A CONTENT tag creates the response, and each
 * TRACK tag creates a track that collects its previews, metadata, AV scan info and playlists. The
 * closing TRACK tag appends that track to the response. mCurrentObject points at the object whose
 * child tags are being read, and each handled end tag sets it back to the enclosing object. Tags
 * not handled here go to BaseActionParser, and subclasses reuse this logic with a different
 * response type.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.music.ListAllTracks;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Preview;
import com.att.eds.digitallocker.bsca.model.Track;

import org.apache.log4j.Logger;

/**
 * An action parser that parses the list all tracks response
 * 
 */
public class ListAllTracksParser extends BaseActionParser {
	private static final Logger logger = Logger.getLogger(ListAllTracksParser.class);

	/**
	 * Objects under construction. They are protected so that subclasses which only swap the
	 * response type share the same nesting state.
	 */
	protected Track mCurrentTrack;
	protected Metadata mCurrentMetadata;
	protected Preview mCurrentPreview;
	protected Playlist mCurrentPlaylist;
	protected File.AV mCurrentAV;

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case TRACK:
			logger.debug("Creating a new track");
			mCurrentTrack = new Track();
			mCurrentObject = mCurrentTrack;
			break;
		case CONTENT:
			logger.debug("Content tag exists, create the response.");
			mResponse = new ListAllTracks.Response();
			mCurrentObject = mResponse;
			break;
		case PREVIEW:
			logger.debug("Creating a new preview");
			mCurrentPreview = new Preview();
			mCurrentObject = mCurrentPreview;
			break;
		case METADATA:
			logger.debug("Creating a new metadata");
			mCurrentMetadata = new Metadata();
			mCurrentObject = mCurrentMetadata;
			break;
		case ACCESSBLOCKED:
			// Needs an open track. The tag's value is read with Boolean.valueOf, so anything other
			// than "true" (in any case) gives false.
			mCurrentTrack.setAccessBlocked(Boolean.valueOf(value));
			break;
		case AV:
			mCurrentAV = new File.AV();
			mCurrentObject = mCurrentAV;
			break;
		case STATUS:
			// AV status, detection and message are recorded only while an AV block is the current
			// object. Elsewhere these tags are dropped rather than passed to the base class.
			if (mCurrentObject instanceof File.AV)
				mCurrentAV.setStatus(value);
			break;
		case DETECTION:
			if (mCurrentObject instanceof File.AV)
				mCurrentAV.setDetection(value);
			break;
		case MESSAGE:
			if (mCurrentObject instanceof File.AV)
				mCurrentAV.setMessage(value);
			break;
		case PLAYLIST:
		case PLAYLISTS:
			mCurrentPlaylist = new Playlist();
			mCurrentObject = mCurrentPlaylist;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

	@Override
	public void onEndTag(Tag tag) {
		switch(tag) {
		case TRACK:
			logger.debug("Adding a track to the response");
			if (mResponse instanceof ListAllTracks.Response) {
				((ListAllTracks.Response)mResponse).addTrack(mCurrentTrack);
			}
			mCurrentObject = mResponse;
			break;
		case PREVIEW:
			logger.debug("Adding a preview to the media");
			// While a playlist is open, the preview is not added to the track, and control goes
			// back to the playlist.
			if (mCurrentPlaylist != null) {
				mCurrentObject = mCurrentPlaylist;
			} else {
				mCurrentObject = mCurrentTrack;
				if (mCurrentTrack != null) {
					mCurrentTrack.addPreview(mCurrentPreview);
				}
			}
			break;
		case METADATA:
			logger.debug("Adding a metadata to the media");
			if (mCurrentTrack != null) {
				mCurrentTrack.addMetadata(mCurrentMetadata);
			}
			mCurrentObject = mCurrentTrack;
			break;
		case AV:
			logger.debug("Adding AV info to the track");
			if (mCurrentTrack != null) {
				mCurrentTrack.setAv(mCurrentAV);
			}
			mCurrentObject = mCurrentTrack;
			break;
		case PLAYLIST:
		case PLAYLISTS:
			// Clearing the playlist here lets a later PREVIEW end tag attach its preview to the
			// track again.
			if (mCurrentTrack != null && mCurrentPlaylist != null) {
				mCurrentTrack.addCollection(mCurrentPlaylist);
			}
			mCurrentPlaylist = null;
			mCurrentObject = mCurrentTrack;
			break;
		case COLLECTIONS:
			mCurrentObject = mCurrentTrack;
			break;
		default:
			super.onEndTag(tag);
		}
	}

}
