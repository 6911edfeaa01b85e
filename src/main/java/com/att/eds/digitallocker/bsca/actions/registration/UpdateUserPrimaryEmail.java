/*
 * Sends an email address, its type and an INSERT or UPDATE flag to the server as XML, then parses
 * the reply with UpdateUserPrimaryEmailParser. The Response subclass adds no fields, so only base
 * response data comes back. The request has to be stored through setRequest before
 * getXMLFromRequest runs, because that method casts the stored request to this class's Request.
 */
package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.UpdateUserPrimaryEmailParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

/**
 * The BSCA REST operation invoked to update the email address for the primary account of the user.
 * 
 *
 */
public class UpdateUserPrimaryEmail extends Action {
	/**
	 * The request used to populate the variables of the current object
	 *
	 */
	public static class Request extends Action.Request {
		/**
		 * The only two values the flag can take; a request whose flag is never set carries null.
		 */
		public static enum RequestType {
			 INSERT, UPDATE
		}
		
		private String emailAddress;
		/**
		 * A free-form string; nothing here checks its value against the address.
		 */
		private String emailAddressType;
		private RequestType requestType;
		public String getEmailAddress() {
			return emailAddress;
		}
		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}
		public String getEmailAddressType() {
			return emailAddressType;
		}
		public void setEmailAddressType(String emailAddressType) {
			this.emailAddressType = emailAddressType;
		}
		public RequestType getRequestType() {
			return requestType;
		}
		public void setRequestType(RequestType requestType) {
			this.requestType = requestType;
		}
	}

	/**
	 * The response object used to encapsulate the server response to a UpdateUserPrimaryEmail call
	 *
	 */
	public static class Response extends Action.Response {

	}

	public UpdateUserPrimaryEmail() {
		super();
		// Method code 2, shared with the other actions here that build an XML body.
		this.setMethod(2);
	}

	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new UpdateUserPrimaryEmailParser();
	}	
	
	@Override
	protected Response createInitialResponse() {
		return new Response();
	}	
		
	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	public String getXMLFromRequest() {
		// The cast fails if another Action.Request subtype was stored; a null request passes the
		// cast and goes to the serializer as is.
		Request request = (Request)this.request;
		BaseXMLSerializer serializer = new BaseXMLSerializer();
		return serializer.getXMLString(request);
	}

	@Override
	public String getJSONFromRequest() {
		// Only the XML body is produced here; no JSON form is built.
		return null;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public Response getResponse() {
		// The cast holds only while the stored response is this class's Response, as
		// createInitialResponse and setResponse provide.
		return (Response)super.getResponse();
	}
}
