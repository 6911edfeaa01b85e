/*
 * Lists the contents of one folder using method code 1 and no request body. The folder id from the
 * request is appended to the URL. The XML reply is read by ListFolderContentsParser into the
 * Response from createInitialResponse, which inherits total, count and the file list from
 * ListAllFiles.Response.
 */
package com.att.eds.digitallocker.bsca.actions.files;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ListFolderContentsParser;

public class ListFolderContents extends Action {

	public ListFolderContents() {
		this.setMethod(1);
	}

	@Override
	public String getUrl() {
		// Folder id "f1" gives the base URL plus "/f1"; a missing request or id leaves the base
		// URL. This cast throws if the request has another type.
		Request req = (Request)this.request;
		String url = super.getUrl();
		return (req != null && req.getFolderId() != null) ?url + "/" + req.getFolderId() : url; 		
	}

	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseXmlParser()
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new ListFolderContentsParser();
	}
	
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createInitialResponse()
	 */
	@Override
	protected Response createInitialResponse() {
		return new Response();
	}
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseFromJSON(java.lang.String)
	 */
	@Override
	public void createResponseFromJSON(String json) {
	}

	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#getXMLFromRequest()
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

	@Override
	public Response getResponse() {
		return (Response)super.getResponse();
	}

	@Override
	public Request getRequest() {
		// Unlike getUrl, which casts directly, this returns null instead of throwing when the
		// stored request is not this class's Request.
		return (this.request instanceof Request  ? (Request)this.request : null);
	}

	/**
	 * Extends QueryRequest, so the base query options still apply alongside the folder id.
	 */
	public static class Request extends Action.QueryRequest {
		private String folderId;

		public void setFolderId(String folderId) {
			this.folderId = folderId;
		}
		
		public String getFolderId() {
			return folderId;
		}
	}
	
	public static class Response extends ListAllFiles.Response{

	}
}
