/*
 * Builds an UpdateFile.Response from XMLParser callbacks. The FILE tag creates the response. An ID
 * outside any FOLDER element becomes the id of a new File set on that response, while ids inside a
 * folder are ignored. Tags not handled here go to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.files.UpdateFile;
import com.att.eds.digitallocker.bsca.model.File;

import org.apache.log4j.Logger;

public class UpdateFileObjectParser extends BaseActionParser {

	private final static Logger logger = Logger.getLogger(UpdateFileObjectParser.class);

    private UpdateFile.Response response;
    private boolean parsingFoldersFlag = false;
    
	@Override
	public void onStartTag(Tag tag, String text) {

		switch (tag) {
		
		case FILE:
			logger.debug("Creating an UpdateFileObject Response");

			response = new UpdateFile.Response();
            mResponse = response;

            break;
            
		case FOLDER:
			parsingFoldersFlag = true;		
			
            break;
 
		case ID:
			
			// FILE must start before such an ID, because only FILE creates response. A later ID
			// outside a folder replaces the File.
			if (!parsingFoldersFlag){
				File file = new File();
				file.setId(text);
				response.setFile(file);
			}
			
            break;

		default:
			super.onStartTag(tag,text);
		}
		
	}
	
	@Override
	public void onEndTag(Tag tag) {

		switch (tag) {
		case FILE:
		case ID:
            break;

		case FOLDER:
			parsingFoldersFlag = false;	
            break;

		default:
			super.onEndTag(tag);
		}
	}
	
}
