package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetTermsAndConditionsParser;

/**
 * The BSCA REST operation invoked to retrieve the Terms and Conditions from the server, optionally for a given language.
 * 
 *
 */
public class GetTermsAndConditions extends Action {

	/**
	 * The request used to populate the variables of the current object
	 *
	 */
	public static class Request extends Action.Request {
		private String language;
		
		public String getLanguage() {
			return language;
		}

		public void setLanguage(String language) {
			this.language = language;
		}
	}

	/**
	 * The response object used to encapsulate the server response to a GetTermsAndConditions call
	 *
	 */
	public static class Response extends Action.Response {
		private String tcId;
		private String tcContent;
		
		
		public String getTcId() {
			return tcId;
		}

		public void setTcId(String tcId) {
			this.tcId = tcId;
		}

		/**
		 * The getter is getContent but the setter is setTcContent; both use the tcContent field.
		 */
		public String getContent() {
			return tcContent;
		}

		public void setTcContent(String tcContent) {
			this.tcContent = tcContent;
		}
	}

	/**
	 * Method code 1, as for the other fetch operations here.
	 */
	public GetTermsAndConditions() {
		super();
		this.setMethod(1);
	}

	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new GetTermsAndConditionsParser();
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

	public Response getResponse() {
		return (Response) super.getResponse();
	}
	
	/**
	 * Adds the language as one more path segment when it is set. For example, with a base url
	 * ending in "/tc" and language "en", this gives ".../tc/en". With no request or no language,
	 * the base url is returned unchanged. The language is appended exactly as given.
	 */
	@Override
	public String getUrl() {
		// A null request casts to null, which the check below handles.
		Request ctcRequest = (Request) request;
		
		String url = super.getUrl();
		
		if ( ctcRequest != null && ctcRequest.getLanguage() != null) {
			String language = ((Request)request).getLanguage();
			url += ("/" + language);
		}
		return url;
	}
}
