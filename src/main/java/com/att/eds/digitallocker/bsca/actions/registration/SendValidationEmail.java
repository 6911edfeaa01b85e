package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.SendValidationEmailParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

/**
 * The BSCA REST operation invoked to send a validation email to the given address.
 * 
 *
 */
public class SendValidationEmail extends Action {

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
	 * The response object used to encapsulate the server response to a SendValidationEmail call
	 *
	 */
	public static class Response extends Action.Response {
	}

	/**
	 * Method code 2, as for the other operations here that send an XML body.
	 */
	public SendValidationEmail() {
		super();
		this.setMethod(2);
	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	/**
	 * Serializes the Request as it is. The cast relies on setRequest having stored this class's
	 * Request type.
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
	
	/**
	 * createInitialResponse is not overridden here, so Action's version supplies the response that
	 * this parser fills.
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new SendValidationEmailParser();
	}
}
