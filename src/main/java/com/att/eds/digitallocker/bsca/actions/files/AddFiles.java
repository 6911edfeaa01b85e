/*
 * Builds an action that sends a list of file records, optionally tied to a folder, as XML using
 * method code 2. The folder id goes into the URL path, while the whole request object, files
 * included, is handed to the XML serializer. No JSON body is produced, and JSON replies are not
 * read.
 */
package com.att.eds.digitallocker.bsca.actions.files;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.File;

import java.util.ArrayList;
import java.util.List;

public class AddFiles extends Action {

	public AddFiles() {
		this.setMethod(2);
	}
	
	@Override
	public String getUrl() {
		// With folder id "f1" the result is super.getUrl() plus "/f1". With no request or no
		// folder id the base URL is returned unchanged.
		Request req = (Request)this.request;
		String url = super.getUrl();
		return (req != null && req.getFolderId() != null) ? url + "/" + req.getFolderId() : url; 		
	}
	
	/**
	 * Json is not required for this
	 */
	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	public String getXMLFromRequest() {
		BaseXMLSerializer serializer = new BaseXMLSerializer();
		// The cast assumes the request was stored as this class's Request; any other request type
		// throws ClassCastException here.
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
	
	public static class Request extends Action.Request {
		private List<File> files;
		private String folderId;

		
		public void setFolderId(String folderId) {
			this.folderId = folderId;
		}
		
		public String getFolderId() {
			return folderId;
		}
		
		public void setFiles(List<File> files) {
			this.files = files;
		}
		
		public List<File> getFiles() {
			// Creates the list on first access, so callers never get null and addFile can append
			// at once.
			if (files == null) {
				this.setFiles(new ArrayList<File>());
			}
			return files;
		}
		
		public void addFile(File file) {
			// addFile never appends a null file or one whose id is null; such files are dropped
			// without notice.
			if (file != null && file.getId() != null) {
				this.getFiles().add(file);
			}
			
		}
	}
	
	public static class Response extends Action.Response {
		
	}
}
