/*
 * Creates a SendValidationEmail.Response when the reply's outer tag opens and swallows its end
 * tag. Other tags go to the base parser, and the current object is not changed.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.registration.SendValidationEmail;

public class SendValidationEmailParser extends BaseActionParser {

	protected SendValidationEmail.Response response = null;

	@Override
	public void onStartTag(Tag tag, String value) {
		switch (tag) {
		case SENDVALIDATIONEMAILRESPONSE:
			response = new SendValidationEmail.Response();
			mResponse = response;
			break;
		default:
			super.onStartTag(tag, value);
		}
	}

	@Override
	public void onEndTag(Tag tag) {
		switch(tag) {
		case SENDVALIDATIONEMAILRESPONSE:
			//do nothing
			break;
		default:
			super.onEndTag(tag);
		}
	}

}
