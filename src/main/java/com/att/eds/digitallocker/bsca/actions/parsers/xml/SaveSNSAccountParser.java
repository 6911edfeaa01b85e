/*
 * Creates the result object for both saving and deleting a social network account, with the
 * response tag that appears deciding the response type. Its end tag is consumed here. The current
 * object is not changed, and all other tags go to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.account.DeleteSNSAccount;
import com.att.eds.digitallocker.bsca.actions.account.SaveSNSAccount;

import org.apache.log4j.Logger;

public class SaveSNSAccountParser extends BaseActionParser {

	private static final Logger logger = Logger.getLogger(SaveSNSAccountParser.class);
	
	protected com.att.eds.digitallocker.bsca.actions.account.SaveSNSAccount.Response response = null;

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case SAVESNSACCOUNTRESPONSE:
			logger.debug("Creating a SaveSNSAccount.Response");
			response = new SaveSNSAccount.Response();
			mResponse = response;
			break;
		case DELETESNSACCOUNTRESPONSE:
			logger.debug("Creating a DeleteSNSAccount.Response");
			// This assignment requires DeleteSNSAccount.Response to be assignable to
			// SaveSNSAccount.Response, the declared type of the field.
			response = new DeleteSNSAccount.Response();
			mResponse = response;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

	@Override
	public void onEndTag(Tag tag) {
		switch(tag) {
		case SAVESNSACCOUNTRESPONSE:
			//do nothing
			break;
		case DELETESNSACCOUNTRESPONSE:
			//do nothing
			break;
		default:
			super.onEndTag(tag);
		}
	}

}
