package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.UpdateUserProfileParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Profile;

/**
 * The BSCA REST operation invoked to update the details of the current user.
 * 
 *
 */
public class UpdateUserProfile extends Action {

	/**
	 * The request used to populate the variables of the current object
	 *
	 */
	public static class Request extends Action.Request {
		/**
		 * This is the same Profile model that GetUserProfile returns, so a fetched profile can be
		 * edited and passed straight back.
		 */
		private Profile profile;

		public Profile getProfile() {
			return profile;
		}

		public void setProfile(Profile profile) {
			this.profile = profile;
		}
	}

	/**
	 * The response object used to encapsulate the server response to a UpdateUserProfile call
	 *
	 */
	public static class Response extends Action.Response {

	}

	/**
	 * Method code 3. This is the only operation in this package with this code; the others use 1
	 * or 2.
	 */
	public UpdateUserProfile() {
		super();
		this.setMethod(3);
	}

	
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new UpdateUserProfileParser();
	}	
	
	
	@Override
	protected Response createInitialResponse() {
		return new Response();
	}
	
	@Override
	public void createResponseFromJSON(String json) {
	}

	/**
	 * The whole Profile goes out in the XML body. The cast needs this class's Request, which is
	 * the only type setRequest accepts.
	 */
	@Override
	public String getXMLFromRequest() {
		Request request = (Request)this.request;
		BaseXMLSerializer serializer = new BaseXMLSerializer();
		return serializer.getXMLString(request);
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

	public Response getResponse() {
		return (Response)super.getResponse();
	}
}
