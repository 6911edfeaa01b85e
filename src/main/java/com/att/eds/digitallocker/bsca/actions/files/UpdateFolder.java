/*
 * Updates a folder with method code 3. The folder id goes into the URL and the Folder alone goes
 * into the XML body. No response parser is chosen here, and the Response has no fields.
 */
package com.att.eds.digitallocker.bsca.actions.files;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Folder;

public class UpdateFolder extends Action {
	
	public UpdateFolder() {
		this.setMethod(3);
	}
	
	@Override
	public String getUrl() {
		Request req = (Request)this.request;
		String url = super.getUrl();
		// Needs the request, folder and folder id all non-null. Folder id "f1" gives the base URL
		// plus "/f1"; otherwise the base URL is used.
		return (req != null && req.getFolder() != null && req.getFolder().getId() != null) ? url + "/" + req.getFolder().getId() : url; 		
	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	public String getXMLFromRequest() {
		BaseXMLSerializer serializer = new BaseXMLSerializer();
		// The cast needs this class's Request. A missing folder passes null to the serializer.
		return serializer.getXMLString(((Request)this.request).getFolder());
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
		private Folder folder;
		
		public void setFolder(Folder folder) {
			this.folder = folder;
		}
		
		public Folder getFolder() {
			return folder;
		}
	}
	
	public static class Response extends Action.Response {

	}
	
}
