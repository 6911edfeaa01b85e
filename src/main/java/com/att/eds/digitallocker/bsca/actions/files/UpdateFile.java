/*
 * Updates one file using method code 3. The file id goes into the URL path, the XML body holds the
 * File alone, and the XML reply is read by UpdateFileObjectParser. The Response carries a single
 * File.
 */
package com.att.eds.digitallocker.bsca.actions.files;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.UpdateFileObjectParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.File;

public class UpdateFile extends Action {
	
	public UpdateFile() {
		this.setMethod(3);
	}
	
	@Override
	public String getUrl() {
		Request req = (Request) this.request;
		String url = super.getUrl();
		// Needs the request, its file and the file's id all to be non-null. File id "x9" gives the
		// base URL plus "/x9"; otherwise the base URL is used.
		return (req != null && req.getFile() != null && req.getFile().getId() != null) ? url + "/" + req.getFile().getId() : url; 		
	}

	@Override
	public void createResponseFromJSON(String json) {
	}

	@Override
	public String getXMLFromRequest() {
		BaseXMLSerializer serializer = new BaseXMLSerializer();
		// Serializes only the File, not the request wrapper. If no file was set, null reaches the
		// serializer.
		return serializer.getXMLString(((Request) this.request).getFile());
	}

	@Override
	protected BaseActionParser createResponseXmlParser() {
		// Replaces the base class parser so the reply is read as a file object.
		return new UpdateFileObjectParser();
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
		private File file;

		public void setFile(File file) {
			this.file = file;
		}
		
		public File getFile() {
			return file;
		}
	}
	
	public static class Response extends Action.Response {
		/**
		 * Package-private, so classes in this package can set it without the setter.
		 */
		File file;
		
		public File getFile() {
			return file;
		}
		
		public void setFile(File file) {
			this.file = file;
		}
	}

}
