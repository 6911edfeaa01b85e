package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

/**
 * The BSCA REST operation invoked to reset the password of the given user id
 * 
 *
 */
public class ResetPassword extends Action {

	/**
	 * The request used to populate the variables of the current object
	 *
	 */
	public static class Request extends Action.Request {
		/**
		 * Package-private, so it can be read in this package without the getter.
		 */
		String userId;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}

	/**
	 * The response object used to encapsulate the server response to a ResetPassword call
	 *
	 */
	public static class Response extends Action.Response {
	}

	/**
	 * Method code 2, shared with the other operations here that send an XML body.
	 */
	public ResetPassword() {
		super();
		this.setMethod(2);
	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	
	/**
	 * The base parser is enough, because this Response adds no fields.
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new BaseActionParser();
	}
	
	@Override
	protected Response createInitialResponse() {
		return new Response();
	}
	
	/**
	 * Serializes the whole Request with BaseXMLSerializer. The cast needs a ResetPassword.Request,
	 * which is the only type setRequest accepts.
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
