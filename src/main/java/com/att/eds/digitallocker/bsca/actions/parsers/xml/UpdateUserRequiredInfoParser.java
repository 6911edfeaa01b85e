/*
 * Creates an UpdateUserRequiredInfo.Response when UPDATEUSERPROFILEREQUIREDINFORESPONSE starts and
 * publishes it through the inherited mResponse field. That tag's end is swallowed, and all other
 * tags are left to the base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserRequiredInfo;

import org.apache.log4j.Logger;

public class UpdateUserRequiredInfoParser extends BaseActionParser {

	private final static Logger logger = Logger.getLogger(UpdateUserRequiredInfoParser.class);

    /**
     * Null until the response tag starts, and a second such tag replaces it.
     */
    protected UpdateUserRequiredInfo.Response response;

	@Override
	public void onStartTag(Tag tag, String text) {

		switch (tag) {
		case UPDATEUSERPROFILEREQUIREDINFORESPONSE:
			logger.debug("Creating an UpdateUserProfile.Response");

			response = new UpdateUserRequiredInfo.Response();
            mResponse = response;
            break;
		default:
			super.onStartTag(tag,text);
		}
	}
	
	@Override
	public void onEndTag(Tag tag) {

		switch (tag) {
		case UPDATEUSERPROFILEREQUIREDINFORESPONSE:
            break;

		default:
			super.onEndTag(tag);
		}
	}
	
}
