/*
 * Creates a ValidateTN.Response when the VALIDATEPINRESPONSE tag starts and publishes it through
 * the inherited mResponse field. That tag's end is swallowed, and every other tag is left to the
 * base parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.account.ValidateTN;

import org.apache.log4j.Logger;

public class ValidateTNParser extends BaseActionParser {

	private final static Logger logger = Logger.getLogger(ValidateTNParser.class);

    protected ValidateTN.Response response;

	@Override
	public void onStartTag(Tag tag, String text) {

		switch (tag) {
		case VALIDATEPINRESPONSE:
			logger.debug("Creating a ValidateTN.Response");

			response = new ValidateTN.Response();
            mResponse = response;
            break;
		default:
			super.onStartTag(tag,text);
		}
	}
	
	@Override
	public void onEndTag(Tag tag) {

		switch (tag) {
		case VALIDATEPINRESPONSE:
            break;

		default:
			super.onEndTag(tag);
		}
	}
	
}
