/*
 * Sends the user's email address, its type and an INSERT or UPDATE flag, together with a birth
 * date split into day, month and year strings, as one XML body. The reply is parsed with
 * UpdateUserRequiredInfoParser into a Response that adds no fields. Unlike its sibling actions, it
 * overrides neither createResponseFromJSON nor getJSONFromRequest, so both keep whatever Action
 * defines. As with the other actions, setRequest must store this class's Request before the XML is
 * built.
 */
package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.UpdateUserRequiredInfoParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

/**
 * The BSCA REST operation invoked to update the user's email address and birth date
 * 
 *
 */
public class UpdateUserRequiredInfo extends Action {
	/**
	 * The request used to populate the variables of the current object
	 *
	 */
	public static class Request extends Action.Request {
		/**
		 * A separate type from UpdateUserPrimaryEmail.Request.RequestType, so a value of one
		 * cannot be assigned to a field of the other even though both have the same constants.
		 */
		public static enum RequestType {
			 INSERT, UPDATE
		}
		
		private String emailAddress;
		private String emailAddressType;
		/**
		 * The only flag in this request, and it is named for the email fields.
		 */
		private RequestType emailRequestType;
		/**
		 * The three date parts are plain strings with no parsing or range check here. A day of 31
		 * with a month of 02 is stored and serialized exactly as given.
		 */
		private String birthDay;
		private String birthMonth;
		private String birthYear;
		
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
		public RequestType getEmailRequestType() {
			return emailRequestType;
		}
		public void setEmailRequestType(RequestType emailRequestType) {
			this.emailRequestType = emailRequestType;
		}
		public String getBirthDay() {
			return birthDay;
		}
		public void setBirthDay(String birthDay) {
			this.birthDay = birthDay;
		}
		public String getBirthMonth() {
			return birthMonth;
		}
		public void setBirthMonth(String birthMonth) {
			this.birthMonth = birthMonth;
		}
		public String getBirthYear() {
			return birthYear;
		}
		public void setBirthYear(String birthYear) {
			this.birthYear = birthYear;
		}
		
	}

	/**
	 * The response object used to encapsulate the server response to a UpdateUserRequiredInfo call
	 *
	 */
	public static class Response extends Action.Response {

	}

	public UpdateUserRequiredInfo() {
		super();
		// Method code 2, the same as UpdateUserPrimaryEmail uses.
		this.setMethod(2);
	}

	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new UpdateUserRequiredInfoParser();
	}	
	
	@Override
	protected Response createInitialResponse() {
		return new Response();
	}	
	
	@Override
	public String getXMLFromRequest() {
		// The cast requires the stored request to be this class's Request; any other
		// Action.Request subtype throws ClassCastException here.
		Request request = (Request)this.request;
		BaseXMLSerializer serializer = new BaseXMLSerializer();
		return serializer.getXMLString(request);
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public Response getResponse() {
		// The cast is valid for responses made by createInitialResponse or passed to setResponse
		// as this class's Response.
		return (Response)super.getResponse();
	}
}
