package com.att.eds.digitallocker.bsca.actions.registration;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetCaptchaParser;

/**
 * The BSCA REST operation invoked to retrieve a CAPTCHA from the server.
 * 
 *
 */
public class GetCaptcha extends Action {

	/**
	 * The request used to populate the variables of the current object
	 *
	 */
	public static class Request extends Action.Request {
	}

	/**
	 * The response object used to encapsulate the server response to a GetCaptcha call
	 *
	 */
	public static class Response extends Action.Response {
		private String captchaId;
		private String content;
		private String contentType;

		public String getCaptchaId() {
			return captchaId;
		}

		public void setCaptchaId(String captchaId) {
			this.captchaId = captchaId;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getContentType() {
			return contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}
	}

	/**
	 * Passes method code 1, the same code as GetUserProfile and GetTermsAndConditions; what the
	 * code means is decided by Action.
	 */
	public GetCaptcha() {
		super();
		this.setMethod(1);
	}

	/**
	 * Replies are read by GetCaptchaParser rather than the base parser.
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new GetCaptchaParser();
	}

	@Override
	protected Response createInitialResponse() {
		return new Response();
	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	/**
	 * No request body is built, since this Request carries no fields of its own.
	 */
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
	 * The cast holds while the stored response is a GetCaptcha.Response, the only type setResponse
	 * and createInitialResponse supply here.
	 */
	public Response getResponse() {
		return (Response) super.getResponse();
	}

}
