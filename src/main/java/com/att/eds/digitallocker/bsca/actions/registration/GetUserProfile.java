package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetUserProfileParser;
import com.att.eds.digitallocker.bsca.model.Profile;

/**
 * The BSCA REST operation invoked to get the details of the current user.
 * 
 *
 */
public class GetUserProfile extends Action {
	/**
	 * The request used to populate the variables of the current object
	 *
	 */
	public static class Request extends Action.Request {

	}

	/**
	 * The response object used to encapsulate the server response to a GetUserProfile call
	 *
	 */
	public static class Response extends Action.Response {

		private Profile profile;

		public Profile getProfile() {
			return profile;
		}

		public void setProfile(Profile profile) {
			this.profile = profile;
		}
	}

	/**
	 * Method code 1; GetRestrictedUserProfile calls this constructor and then sets the same code
	 * again.
	 */
	public GetUserProfile() {
		super();
		this.setMethod(1);
	}

	/**
	 * Subclasses override this to make the parser build their own Response type, as
	 * GetRestrictedUserProfile does.
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new GetUserProfileParser();
	}
	
	@Override
	protected Response createInitialResponse() {
		return new Response();
	}
	
	/**
	 * This override leaves the response untouched, so only the XML parser fills it.
	 */
	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	public String getXMLFromRequest() {
		return null;
	}

	@Override
	public String getJSONFromRequest() {
		return null;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	/**
	 * The cast also accepts subclass responses, since GetRestrictedUserProfile.Response extends
	 * this Response.
	 */
	public Response getResponse() {
		return (Response)super.getResponse();
	}
}
