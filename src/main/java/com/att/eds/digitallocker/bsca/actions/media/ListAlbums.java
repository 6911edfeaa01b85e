package com.att.eds.digitallocker.bsca.actions.media;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ListAlbumsParser;
import com.att.eds.digitallocker.bsca.model.Album;

import java.util.HashMap;

/**
 * List Albums action
 */
public class ListAlbums extends Action {

	/**
	 * No-args constructor
	 */
	public ListAlbums() {
		this.setMethod(1);
	}

	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseXmlParser()
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new ListAlbumsParser();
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
	public void createResponseFromJSON(String result) {
		
	}
	
	/**
	 * Get the Request XML for this action.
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
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#getResponse()
	 */
	@Override
	public Response getResponse() {
		// The cast matches the Response made by createInitialResponse.
		return (Response) super.getResponse();
	}

	/**
	 * Response model class for ListAlbums Action
	 */
	public static class Response extends Action.Response {
		/**
		 * Albums are keyed by id, so an album whose id repeats replaces the earlier one.
		 */
		private HashMap<String, Album> albums;
		/**
		 * Count and total are stored as given. Nothing here checks that count is at most total.
		 */
		private int count;
		private int total;
		
		public int getTotal() {
			return total;
		}

		public void setTotal(int count) {
			this.total = count;
		}
		
		public int getCount() {
			return count;
		}
		
		public void setCount(int count) {
			this.count = count;
		}
		
		public void setAlbums(HashMap<String, Album> albums) {
			this.albums = albums;
		}
		
		/**
		 * @return the hashmap containing Albums
		 */
		public HashMap<String, Album> getAlbums() {
			// The map is created on first access, so callers never get null. A map passed to
			// setAlbums is stored and returned as given.
			if (albums == null) {
				setAlbums(new HashMap<String, Album>());
			}
			return albums;
		}
		
		/**
		 * Add the album to the current hashmap of albums 
		 * 
		 * @param album
		 */
		public void addAlbum(Album album) {
			// Albums that are null or have no id are dropped, since the id is the map key.
			if (album != null && album.getId() != null) {
				getAlbums().put(album.getId(), album);
			}
		}
		
	}

	
	/**
	 * Request model class for ListAlbums Action
	 */
	public static class Request extends Action.QueryRequest {
	}

}
