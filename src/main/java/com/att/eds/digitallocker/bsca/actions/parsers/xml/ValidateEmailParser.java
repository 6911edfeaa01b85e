/*
 * Creates a ValidateEmail.Response when VALIDATEEMAILRESPONSE starts and publishes it through
 * mResponse. APPLICATIONURL is swallowed and its text discarded, while other tags go to the base
 * parser.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.registration.ValidateEmail;

public class ValidateEmailParser extends BaseActionParser {
    protected ValidateEmail.Response response;

	@Override
	public void onStartTag(Tag tag, String text) {

		switch (tag) {

		case VALIDATEEMAILRESPONSE:
			response = new ValidateEmail.Response();
            mResponse = response;
            break;

		// Kept from the base parser, so its text is dropped.
		case APPLICATIONURL:
			break;
		
		default:
			super.onStartTag(tag,text);
		}
	}
	
	@Override
	public void onEndTag(Tag tag) {

		switch (tag) {

		case VALIDATEEMAILRESPONSE:
		case APPLICATIONURL:
            break;

		default:
			super.onEndTag(tag);
		}
	}
	
}
