/*
 * Declares an upload action that passes 3 to setMethod and whose Request and Response add no
 * fields; it builds no XML or JSON body and ignores JSON replies.
 */
package com.att.eds.digitallocker.bsca.actions.data;

import com.att.eds.digitallocker.bsca.actions.Action;

public class UploadFile extends Action {
	
	public UploadFile() {
		setMethod(3);
	}

	public static class Request extends Action.Request {
			
	}

	public static class Response extends Action.Response {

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
}
