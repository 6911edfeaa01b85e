/*
 * Recognises the validation PIN reply. Its opening tag creates a SendTNValidationPin.Response as
 * the parse result, its closing tag is consumed without further work, and every other tag is
 * handed to the base parser. The current object is left unchanged.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.account.SendTNValidationPin;

import org.apache.log4j.Logger;

public class SendTNValidationPinParser extends BaseActionParser {

	private static final Logger logger = Logger.getLogger(SendTNValidationPinParser.class);
	
	protected SendTNValidationPin.Response response = null;

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case SENDVALIDATIONPINRESPONSE:
			logger.debug("Creating a SendTNValidationPin.Response");
			response = new SendTNValidationPin.Response();
			mResponse = response;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

	@Override
	public void onEndTag(Tag tag) {
		switch(tag) {
		case SENDVALIDATIONPINRESPONSE:
			//do nothing
			break;
		default:
			super.onEndTag(tag);
		}
	}

}
