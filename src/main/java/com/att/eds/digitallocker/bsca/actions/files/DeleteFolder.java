/*
 * Deletes a folder named by id using method code 0, with neither an XML nor a JSON body. The id
 * travels only in the URL path.
 */
package com.att.eds.digitallocker.bsca.actions.files;

import com.att.eds.digitallocker.bsca.actions.Action;

public class DeleteFolder extends Action {
	

	public DeleteFolder() {
		this.setMethod(0);
	}
	
	@Override
	public String getUrl() {
		// For folder id "f1" this yields the base URL plus "/f1". Without a request or an id, the
		// bare base URL is used.
		Request req = (Request)this.request;
		String url = super.getUrl();
		return (req != null && req.getFolderId() != null) ? url + "/" + req.getFolderId() : url; 		
	}
	
	@Override
	public void createResponseFromJSON(String json) {
		// Empty response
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

	public static class Request extends Action.Request {
		private String folderId;

		public void setFolderId(String folderId) {
			this.folderId = folderId;
		}
		
		public String getFolderId() {
			return folderId;
		}
	}
	
	public static class Response extends Action.Response {

	}
}
