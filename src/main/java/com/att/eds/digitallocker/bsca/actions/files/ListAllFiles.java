/*
 * Fetches a file listing with method code 1 and no request body. It overrides the base class hooks
 * so that the XML reply is read by ListAllFilesParser into the Response from
 * createInitialResponse. That Response keeps a total, a count and a list of files, and
 * ListFolderContents reuses it by subclassing.
 */
package com.att.eds.digitallocker.bsca.actions.files;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ListAllFilesParser;
import com.att.eds.digitallocker.bsca.model.File;

import java.util.ArrayList;
import java.util.List;

public class ListAllFiles extends Action {

	public ListAllFiles() {
		this.setMethod(1);
	}

	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseXmlParser()
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		// Supplies the parser for the XML reply in place of the base class default.
		return new ListAllFilesParser();
	}
	
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createInitialResponse()
	 */
	@Override
	protected Response createInitialResponse() {
		return new Response();
	}
	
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

	public Response getResponse() {
		// Narrows the inherited response; the cast fails if a response of another type is stored.
		return (Response)super.getResponse();
	}
	/**
	 * Adds nothing to QueryRequest, so any query options come from the base class.
	 */
	public static class Request extends Action.QueryRequest {

	}
	
	/**
	 * Fields are protected so ListFolderContents.Response inherits them. total and count are set
	 * separately, and nothing here ties count to the size of the files list.
	 */
	public static class Response extends Action.Response {
		protected int total;
		protected int count;
		protected List<File> files;
		
		public void setTotal(int total) {
			this.total = total;
		}
		
		public int getTotal() {
			return total;
		}
		
		public void setCount(int count) {
			this.count = count; 
		}
		
		public int getCount() {
			return count;
		}

		public void setFiles(List<File> files) {
			this.files = files;
		}
		
		public List<File> getFiles() {
			// Creates the list lazily, so getFiles never returns null.
			if (files == null) {
				this.setFiles(new ArrayList<File>());
			}
			return files;
		}
		
		public void addFile(File file) {
			// Null files and files with a null id are skipped, so addFile never puts them in the
			// list.
			if (file != null && file.getId() != null) {
				this.getFiles().add(file);
			}
			
		}
	}
}
