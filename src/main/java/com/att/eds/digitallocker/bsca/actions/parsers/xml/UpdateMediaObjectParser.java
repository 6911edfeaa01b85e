/*
 * Builds an UpdateMediaObject.Response from XMLParser callbacks. The MEDIA tag creates the
 * response. An ID outside any ALBUMS element becomes the id of a new Media set on that response,
 * while album ids are ignored. Tags not handled here go to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.media.UpdateMediaObject;
import com.att.eds.digitallocker.bsca.model.Media;

import org.apache.log4j.Logger;

public class UpdateMediaObjectParser extends BaseActionParser {

	private final static Logger logger = Logger.getLogger(UpdateMediaObjectParser.class);

    private UpdateMediaObject.Response response;
    private boolean parsingAlbumsFlag = false;
    
	@Override
	public void onStartTag(Tag tag, String text) {

		switch (tag) {
		
		case MEDIA:
			logger.debug("Creating an UpdateMediaObject Response");

			response = new UpdateMediaObject.Response();
            mResponse = response;

            break;
            
		case ALBUMS:
			parsingAlbumsFlag = true;		
			
            break;
 
		case ID:
			
			// MEDIA must start before such an ID, because only MEDIA creates response. A later ID
			// outside ALBUMS replaces the Media.
			if (!parsingAlbumsFlag){
				Media media = new Media();
				media.setId(text);
				response.setMedia(media);
			}
			
            break;

		default:
			super.onStartTag(tag,text);
		}
		
	}
	
	@Override
	public void onEndTag(Tag tag) {

		switch (tag) {
		case MEDIA:
		case ID:
            break;

		case ALBUMS:
			parsingAlbumsFlag = false;	
            break;

		default:
			super.onEndTag(tag);
		}
	}
	
}
