/*
 * Removes a set of media from one album. The URL is the base plus the album id and "/media", and
 * the body is the whole Request, album id and media list, serialized to XML. A method-override
 * header marks the call as a DELETE while the method set in the constructor stays in place. The
 * request's media list is created on first read as a CopyOnWriteArrayList, and addMedia skips null
 * media and media with no id.
 */
package com.att.eds.digitallocker.bsca.actions.media;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Remove Album MediaObject action 
 */
public class RemoveAlbumMediaObjects extends Action {

	@Override
	public String getUrl() {
		Request request = (Request) this.request;
		String url = super.getUrl();
		if (request != null && request.getAlbumId() != null) {
			// For example, album id "a1" gives base + "/a1/media"; without an id the "/media"
			// suffix is skipped too, leaving only the base URL.
			url += "/" + request.getAlbumId() + "/media";
		}
		return url;
	}
	
	/**
	 * No-args constructor
	 */
	public RemoveAlbumMediaObjects() {
		this.setMethod(2);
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
		// Serializes the Request object itself rather than one field, so both the album id and the
		// media list go into the XML.
		return new BaseXMLSerializer().getXMLString((Request) this.request);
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
	 * @see com.att.eds.digitallocker.bsca.actions.Action#getRequest()
	 */
	@Override
	public Request getRequest() {
		// Direct cast: throws ClassCastException if the stored request is another type, while a
		// null request passes through as null.
		return (Request) super.getRequest();
	}
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#getRequestHeaders()
	 */
	@Override
	public HashMap<String, String> getRequestHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		// A fresh map is returned without calling the base method, so any headers the base Action
		// would supply are not included; only this override header is sent.
		headers.put("X-Http-Method-Override", "DELETE");
		return headers;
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
		private List<Media> media;
		
		public void setAlbumId(String albumId) {
			this.albumId = albumId;
		}
		public String getAlbumId() {
			return albumId;
		}
		public void setMedia(List<Media> media) {
			this.media = media;
		}
		
		/**
		 * @return the list of media. Creates a list if one is not currently set
		 */
		public List<Media> getMedia() {
			if (media == null) {
				// A CopyOnWriteArrayList can be iterated while other code adds to it without
				// ConcurrentModificationException, at the cost of copying the array on each add.
				setMedia(new CopyOnWriteArrayList<Media>());
			}
			return media;
		}
		
		public void addMedia(Media medium) {
			// Media without an id are silently dropped rather than rejected.
			if (medium != null && medium.getId() != null) {
				getMedia().add(medium);
			}
		}
	}

}
