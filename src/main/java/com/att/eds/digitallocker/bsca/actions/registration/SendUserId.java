package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

/**
 * The BSCA REST operation invoked to send the user id to the given email address.
 * 
 *
 */
public class SendUserId extends Action {

	/**
	 * The request used to populate the variables of the current object
	 *
	 */
	public static class Request extends Action.Request {
		String emailAddress;

		public String getEmailAddress() {
			return emailAddress;
		}

		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}
	}

	/**
	 * The response object used to encapsulate the server response to a SendUserId call
	 *
	 */
	public static class Response extends Action.Response {
	}

	/**
	 * Method code 2, as for ResetPassword.
	 */
	public SendUserId() {
		super();
		this.setMethod(2);
	}

	/**
	 * Neither createResponseXmlParser nor createInitialResponse is overridden here, so Action's
	 * versions handle the reply.
	 */
	@Override
	public void createResponseFromJSON(String json) {
	}

	/**
	 * The email address goes out in the XML body. The cast relies on setRequest having stored this
	 * class's Request.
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
