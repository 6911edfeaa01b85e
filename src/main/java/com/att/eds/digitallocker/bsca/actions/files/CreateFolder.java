/*
 * Sends a new folder as XML using method code 2. Only the Folder held in the request is
 * serialized, not the request wrapper. getResponse narrows the inherited response to this class's
 * Response, which adds no fields.
 */
package com.att.eds.digitallocker.bsca.actions.files;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Folder;

public class CreateFolder extends Action {

	public CreateFolder() {
		this.setMethod(2);
	}
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseFromJSON(java.lang.String)
	 */
	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	public String getXMLFromRequest() {
		BaseXMLSerializer serializer = new BaseXMLSerializer();
		// If no folder was set, null is what reaches the serializer. The cast needs the request to
		// be this class's Request.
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

	@Override
	public Response getResponse() {
		// The cast holds only when the stored response is this class's Response or null.
		return (Response) super.getResponse();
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
