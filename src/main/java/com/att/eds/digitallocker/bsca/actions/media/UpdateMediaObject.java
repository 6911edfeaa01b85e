/*
 * Sends one edited Media item. The URL is extended with that media's id, the body is the Media
 * serialized to XML, and an UpdateMediaObjectParser reads the reply. Unlike the create and list
 * actions, createInitialResponse is not overridden here. The Response class holds the returned
 * Media once something sets it.
 */
package com.att.eds.digitallocker.bsca.actions.media;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.UpdateMediaObjectParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Media;

/**
 * Update MediaObject Action
 */
public class UpdateMediaObject extends Action {
	
	@Override
	public String getUrl() {
		Request request = (Request) this.request;
		String url = super.getUrl();
		// A null request, media or media id leaves the base URL; media id "m9" gives base + "/m9".
		if (request != null && request.getMedia() != null && request.getMedia().getId() != null) {
			url += "/" + request.getMedia().getId();
		}
		return url;
	}

	/**
	 * No args constructor
	 */
	public UpdateMediaObject() {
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
		// Only the Media is serialized, not the Request wrapper; the same object supplies the URL
		// id, so both refer to the same item.
		return new BaseXMLSerializer().getXMLString(((Request) this.request).getMedia());
	}
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseXmlParser()
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new UpdateMediaObjectParser();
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
	 * Response model class for UpdateMediaObject Actions
	 */
	public static class Response extends Action.Response {
		/**
		 * Package-private, unlike the private fields elsewhere, so classes in this package can
		 * assign it directly as well as through setMedia.
		 */
		Media media;

		public Media getMedia() {
			return media;
		}

		public void setMedia(Media media) {
			this.media = media;
		}
	}

	/**
	 * Request model class for UpdateMediaObject Actions
	 */
	public static class Request extends Action.Request {
		private Media media;
		
		public void setMedia(Media media) {
			this.media = media;
		}
		
		public Media getMedia() {
			return media;
		}
	}

}
