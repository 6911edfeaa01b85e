/*
 * Builds a folder list. FOLDERS creates the response, and each FOLDER tag starts a folder that
 * becomes the current object. The closing FOLDER tag adds the folder to the response and returns
 * to the response. All other tags go to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.files.RetrieveAllFolders;
import com.att.eds.digitallocker.bsca.model.Folder;

import org.apache.log4j.Logger;

public class RetrieveAllFoldersParser extends BaseActionParser {

	private static final Logger logger = Logger.getLogger(RetrieveAllFoldersParser.class);

	private Folder mCurrentFolder;

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case FOLDER:
			mCurrentFolder = new Folder();
			mCurrentObject = mCurrentFolder;
			break;
		case FOLDERS:
			logger.debug("Folders tag exists, create the response.");
			mResponse = new RetrieveAllFolders.Response();
			mCurrentObject = mResponse;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

	@Override
	public void onEndTag(Tag tag) {
		switch(tag) {
		case FOLDER:
			logger.debug("Adding a folder to the response");
			// Without a preceding FOLDERS tag, the folder is not stored anywhere.
			if (mResponse instanceof RetrieveAllFolders.Response) {
				((RetrieveAllFolders.Response)mResponse).addFolder(mCurrentFolder);
			}
			mCurrentObject = mResponse;
			break;
		default:
			super.onEndTag(tag);
		}

	}

}
