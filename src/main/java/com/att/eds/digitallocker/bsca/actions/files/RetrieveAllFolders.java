/*
 * Fetches all folders using method code 1 and no request body. The XML reply is read by
 * RetrieveAllFoldersParser into the Response from createInitialResponse. That Response stores
 * folders in a map keyed by folder id, plus total and count values that nothing here checks
 * against the map size.
 */
package com.att.eds.digitallocker.bsca.actions.files;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.RetrieveAllFoldersParser;
import com.att.eds.digitallocker.bsca.model.Folder;

import java.util.HashMap;

public class RetrieveAllFolders extends Action {
	
	public RetrieveAllFolders() {
		this.setMethod(1);
	}
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseXmlParser()
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new RetrieveAllFoldersParser();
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
		return (Response)super.getResponse();
	}
	/**
	 * Adds nothing to QueryRequest; query options come from the base class.
	 */
	public static class Request extends Action.QueryRequest {

	}
	
	public static class Response extends Action.Response {
		private int total;
		private int count;
		/**
		 * Keyed by folder id, so each id maps to at most one folder.
		 */
		private HashMap<String,Folder> folders;
		
		public int getTotal() {
			return total;
		}

		public void setTotal(int total) {
			this.total = total;
		}
		
		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setFolders(HashMap<String,Folder> folders) {
			this.folders = folders;
		}
		
		public HashMap<String,Folder> getFolders() {
			// Creates the map lazily, so getFolders never returns null.
			if (folders == null) {
				this.setFolders(new HashMap<String,Folder>());
			}
			return folders;
		}
		
		public void addFolder(Folder folder) {
			// Folders that are null or have no id are skipped. A later folder with the same id
			// replaces the earlier one, so adding folders with ids "a", "b", "a" leaves two
			// entries.
			if (folder != null && folder.getId() != null) {
				this.getFolders().put(folder.getId(), folder);
			}
			
		}
	
	}

}
