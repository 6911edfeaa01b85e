/*
 * Lists the media in one album. The album id from the Request is appended to the base URL and no
 * request body is sent. A ListAlbumContentsParser reads the XML reply into a Response that
 * inherits the media list, count and total from ListAllMedia.Response. The Request extends
 * FilterableQueryRequest, so whatever query and filter fields that type defines travel alongside
 * the album id.
 */
package com.att.eds.digitallocker.bsca.actions.media;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ListAlbumContentsParser;

/**
 * List Album Content Action
 */
public class ListAlbumContents extends Action {

	/**
	 * No-args constructor
	 */
	public ListAlbumContents() {
		this.setMethod(1);
	}

	@Override
	public String getUrl() {
		Request request = (Request) this.request;
		String url = super.getUrl();
		// For example, album id "42" turns the base into base + "/42"; with a null request or id
		// the base URL is used unchanged.
		if (request != null && request.getAlbumId() != null) {
			url += "/" + request.getAlbumId();
		}
		return url;
	}
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseXmlParser()
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new ListAlbumContentsParser();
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
		// No body is sent; the album is picked out by the URL alone.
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
		return (Response) super.getResponse();
	}
	
	@Override
	public Request getRequest() {
		// The instanceof check returns null when no request is set or when the stored request is
		// another Action.Request type, so callers must check for null instead of catching a cast
		// error.
		return (request instanceof Request) ? (Request) request : null;
	}

	/**
	 * Response model class for ListAlbumContents Action
	 */
	public static class Response extends ListAllMedia.Response {
	}

	/**
	 * Request model class for ListAlbumContents Action
	 */
	public static class Request extends Action.FilterableQueryRequest {
		private String albumId;
		
		public void setAlbumId(String albumId) {
			this.albumId = albumId;
		}
		
		public String getAlbumId() {
			return albumId;
		}
	}

}
