/*
 * Points at a single album by appending the request's album id to the base URL and sends no body,
 * since both the XML and JSON request bodies are null.
 */
package com.att.eds.digitallocker.bsca.actions.media;

import com.att.eds.digitallocker.bsca.actions.Action;

/**
 * Delete Album action
 */
public class DeleteAlbum extends Action {
	
	@Override
	public String getUrl() {
		Request request = (Request) this.request;
		String url = super.getUrl();
		// With no request or no album id the base URL is returned unchanged; for example, album id
		// "a1" turns the base into base + "/a1".
		if (request != null && request.getAlbumId() != null) {
			url += "/" + request.getAlbumId();
		}
		return url;
	}
	
	/**
	 * No-args constructor
	 */
	public DeleteAlbum() {
		this.setMethod(0);
	}
	
	@Override
	public void createResponseFromJSON(String result) {
		
	}
	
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

	/**
	 * Response model class for Album Actions
	 */
	public static class Response extends Action.Response {
	}

	/**
	 * Request model class for Album Actions
	 */
	public static class Request extends Action.Request {
		private String albumId;
		
		public void setAlbumId(String albumId) {
			this.albumId = albumId;
		}
		public String getAlbumId() {
			return albumId;
		}
	}
	
}
