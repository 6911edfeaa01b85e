package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ValidateEmailParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

/**
 * The BSCA REST operation invoked to validate an email address using the given validation token.
 * 
 *
 */
public class ValidateEmail extends Action {

	/**
	 * The request used to populate the variables of the current object
	 *
	 */
	public static class Request extends Action.Request {
		/**
		 * Package-private, like the fields of the other single-field requests in this package.
		 */
		String token;

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}

	/**
	 * The response object used to encapsulate the server response to a ValidateEmail call
	 *
	 */
	public static class Response extends Action.Response {
	}

	/**
	 * Method code 2, as for the other operations here that send an XML body.
	 */
	public ValidateEmail() {
		super();
		this.setMethod(2);
	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	/**
	 * Replies go through ValidateEmailParser, and createInitialResponse below supplies the
	 * Response it works on.
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new ValidateEmailParser();
	}

	@Override
	protected Response createInitialResponse() {
		return new Response();
	}
	
	/**
	 * The token goes out in the XML body. The cast relies on setRequest having stored this class's
	 * Request.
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
