package com.att.eds.digitallocker.bsca.actions.media;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Add MediaObjects action
 */
public class AddMediaObjects extends Action {

	/**
	 * Adds the album id as the last path segment, so id "a1" adds "/a1" to the base URL. With no
	 * request or no id, the base URL is returned unchanged.
	 */
	@Override
	public String getUrl() {
		Request request = (Request) this.request;
		String url = super.getUrl();
		if (request != null && request.getAlbumId() != null) {
			url += "/" + request.getAlbumId();
		}
		return url;
	}
	
	/**
	 * No-args constructor
	 */
	public AddMediaObjects() {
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
		// Serializes the whole Request rather than one model object, as CreateAlbum does.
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
			// A CopyOnWriteArrayList lets callers iterate while media are added without a
			// ConcurrentModificationException.
			if (media == null) {
				setMedia(new CopyOnWriteArrayList<Media>());
			}
			return media;
		}
		
		public void addMedia(Media medium) {
			// Media that are null or have no id are dropped silently. Repeats are kept.
			if (medium != null && medium.getId() != null) {
				getMedia().add(medium);
			}
		}
	}

}
