/*
 * Fetches a user profile the same way as GetUserProfile, but makes both the initial response and
 * the parsed response instances of this class's own Response subclass. That keeps the cast in
 * getResponse valid for responses built by either path.
 */
package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetUserProfileParser;

public class GetRestrictedUserProfile extends GetUserProfile {

	public static class Request extends GetUserProfile.Request {
	}

	public static class Response extends GetUserProfile.Response {

	}

	public GetRestrictedUserProfile() {
		super();
		// Repeats the method code 1 that the GetUserProfile constructor already sets.
		this.setMethod(1);	
	}
	
	@Override
	protected BaseActionParser createResponseXmlParser() {
		// The anonymous parser reuses GetUserProfileParser unchanged and only swaps the object it
		// fills, so parsed profiles land in GetRestrictedUserProfile.Response.
		return new GetUserProfileParser() {
			
			@Override
			protected GetUserProfile.Response createResponse() {
				return new GetRestrictedUserProfile.Response();
			}
		};
	}	
	
	@Override
	protected Response createInitialResponse() {
		return new Response();
	}
	
	public void setRequest(Request request) {
		this.request = request;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public Response getResponse() {
		// Throws ClassCastException if the stored response was set as a plain
		// GetUserProfile.Response rather than this subclass.
		return (Response)super.getResponse();
	}

}
