/*
 * Builds an UpdateTrack.Response from XMLParser callbacks. The TRACK tag creates the response. An
 * ID outside any PLAYLISTS element becomes the id of a new Track set on that response, while
 * playlist ids are ignored. Tags not handled here go to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.music.UpdateTrack;
import com.att.eds.digitallocker.bsca.model.Track;

import org.apache.log4j.Logger;

public class UpdateMusicObjectParser extends BaseActionParser {

	private final static Logger logger = Logger.getLogger(UpdateMusicObjectParser.class);

    private UpdateTrack.Response response;
    private boolean parsingPlaylistsFlag = false;
    
	@Override
	public void onStartTag(Tag tag, String text) {

		switch (tag) {
		
		case TRACK:
			logger.debug("Creating an UpdateTrackObject Response");

			response = new UpdateTrack.Response();
            mResponse = response;

            break;
            
		case PLAYLISTS:
			parsingPlaylistsFlag = true;		
			
            break;
 
		case ID:
			
			// TRACK must start before such an ID, because only TRACK creates response. A later ID
			// outside PLAYLISTS replaces the Track.
			if (!parsingPlaylistsFlag){
				Track track = new Track();
				track.setId(text);
				response.setTrack(track);
			}
			
            break;

		default:
			super.onStartTag(tag,text);
		}
		
	}
	
	@Override
	public void onEndTag(Tag tag) {

		switch (tag) {
		case TRACK:
		case ID:
            break;

		case PLAYLISTS:
			parsingPlaylistsFlag = false;	
            break;

		default:
			super.onEndTag(tag);
		}
	}
	
}
