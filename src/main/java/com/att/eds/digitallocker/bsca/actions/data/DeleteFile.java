/*
 * Deletes a file by id: the constructor passes 4 to setMethod, and the request is sent as an XML
 * body built by BaseXMLSerializer from the Request's fields. No query parameters, response parser
 * or JSON body are defined here.
 */
package com.att.eds.digitallocker.bsca.actions.data;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

public class DeleteFile extends Action {
	
	public DeleteFile() {
		setMethod(4);
	}

	public static class Request extends Action.Request {
		private String fileId;

		public void setFileId(String fileId) {
			this.fileId = fileId;
		}

		public String getFileId() {
			return fileId;
		}
	}

	public static class Response extends Action.Response {

	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	public String getXMLFromRequest() {
		BaseXMLSerializer serializer = new BaseXMLSerializer();
		// The cast needs this.request to be a DeleteFile.Request.
		return serializer.getXMLString((Request)this.request);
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
