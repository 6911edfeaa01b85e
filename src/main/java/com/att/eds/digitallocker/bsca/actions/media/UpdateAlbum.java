/*
 * Sends an edited Album to the server. The URL ends with the album's own id, taken from the Album
 * inside the Request, and the body is that same Album serialized to XML. No response parser is
 * chosen here, the Response adds no fields to Action.Response, and the JSON hooks are unused.
 */
package com.att.eds.digitallocker.bsca.actions.media;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Album;

import java.util.HashMap;

/**
 * Update Album Action 
 */
public class UpdateAlbum extends Action {
	
	@Override
	public String getUrl() {
		Request request = (Request) this.request;
		String url = super.getUrl();
		// Request, album and album id are each checked, so a missing one leaves the base URL;
		// album id "7" gives base + "/7".
		if (request != null && request.getAlbum() != null && request.getAlbum().getId() != null) {
			url += "/" + request.getAlbum().getId();
		}
		return url;
	}

	/**
	 * No-args constructor
	 */
	public UpdateAlbum() {
		this.setMethod(3);
	}

	@Override
	public void createResponseFromJSON(String result) {
	}
	
	/**
	 * Get the Request XML for this action. 
	 * @see com.att.eds.digitallocker.bsca.actions.Action#getXMLFromRequest()
	 */
	@Override
	public String getXMLFromRequest() {
		// The URL id and the XML body both come from this one Album, so they always describe the
		// same album.
		return new BaseXMLSerializer().getXMLString(((Request) this.request).getAlbum());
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
	public HashMap<String, String> getRequestHeaders() {
		// Returns null rather than a map, so this action supplies no headers of its own.
		return null;
	}

	/**
	 * Response model class for album Actions
	 */
	public static class Response extends Action.Response {
	}

	/**
	 * Request model class for album Actions
	 */
	public static class Request extends Action.Request {
		private Album album;
		
		public void setAlbum(Album album) {
			this.album = album;
		}
		
		public Album getAlbum() {
			return album;
		}
		
	}

}
