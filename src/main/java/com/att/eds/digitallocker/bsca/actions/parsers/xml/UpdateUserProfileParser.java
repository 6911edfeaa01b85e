/*
 * Creates an UpdateUserProfile.Response when CREATEUSERPROFILERESPONSE starts and publishes it
 * through the inherited mResponse field. The profile tags listed in both methods are swallowed, so
 * their text is discarded and the base parser never sees them. Any other tag is passed up.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import com.att.eds.digitallocker.bsca.actions.registration.UpdateUserProfile;

import org.apache.log4j.Logger;

public class UpdateUserProfileParser extends BaseActionParser {

	private final static Logger logger = Logger.getLogger(UpdateUserProfileParser.class);

    protected UpdateUserProfile.Response response;


	@Override
	public void onStartTag(Tag tag, String text) {

		switch (tag) {
		case CREATEUSERPROFILERESPONSE:
			logger.debug("Creating an UpdateUserProfile.Response");

			response = new UpdateUserProfile.Response();
            mResponse = response;
            break;
            

		// These cases fall through to the shared break, so an ID, an EMAIL or any other listed tag
		// is ignored here rather than reaching super.onStartTag.
		case ORGANIZATIONLIST:

		case ORGANIZATION:

		case ADDRESSLIST:

		case ADDRESS:

		case PHOTOLIST:

		case PHOTO:

		case USERPROFILEITEMS:

		case ASSOCIATIONLIST:

		case ASSOCIATION:

		case ID:

		case CLIENTID:

		case EMAILLIST:

		case EMAIL:

		case PHONELIST:

		case PHONE:

		case IMLIST:

		case IM:

		case WEBURLLIST:

		case WEBURL:

			break;
		default:
			super.onStartTag(tag,text);
		}
	}
	
	
	@Override
	public void onEndTag(Tag tag) {

		switch (tag) {
		// The response tag's own end is swallowed along with the listed profile tags.
		case CREATEUSERPROFILERESPONSE:

		case ORGANIZATIONLIST:

		case ORGANIZATION:

		case ADDRESSLIST:

		case ADDRESS:

		case PHOTOLIST:

		case PHOTO:

		case USERPROFILEITEMS:

		case ASSOCIATIONLIST:

		case ASSOCIATION:

		case ID:

		case CLIENTID:

		case EMAILLIST:

		case EMAIL:

		case PHONELIST:

		case PHONE:

		case IMLIST:

		case IM:

		case WEBURLLIST:

		case WEBURL:

            break;

		default:
			super.onEndTag(tag);
		}
	}
	
}
