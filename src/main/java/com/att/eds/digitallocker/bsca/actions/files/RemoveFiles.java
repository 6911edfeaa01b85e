/*
 * Removes files from a folder. It uses method code 2 but sends an X-Http-Method-Override header
 * set to DELETE, asking the server to treat the call as a delete. Its Request is an
 * AddFiles.Request, so it has the same files and folder id, and the whole request is serialized as
 * XML.
 */
package com.att.eds.digitallocker.bsca.actions.files;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

import java.util.HashMap;

public class RemoveFiles extends  Action {

	public RemoveFiles() {
		this.setMethod(2);
	}
	
	@Override
	public String getUrl() {
		Request req = (Request)this.request;
		String url = super.getUrl();
		// With folder id "f1" the URL becomes the base plus "/f1/files", where AddFiles stops at
		// "/f1".
		return (req != null && req.getFolderId() != null) ? url + "/" + req.getFolderId() + "/files" : url;  
	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	public String getXMLFromRequest() {
		BaseXMLSerializer serializer = new BaseXMLSerializer();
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

	@Override
	public Request getRequest() {
		return (Request)super.getRequest();
	}

	@Override
	public HashMap<String, String> getRequestHeaders() {
		// A fresh map is built on each call without calling super, so only this one header is
		// returned.
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Http-Method-Override", "DELETE");
		return headers;
	}

	

	public static class Request extends AddFiles.Request {
	
	}
	
	public static class Response extends Action.Response {
		
	}
}
