/*
 * Builds the request that creates an album and turns the reply into an Album. The caller puts an
 * Album in a Request, and getXMLFromRequest serializes only that Album. The base Action gets a
 * CreateAlbumParser and an empty Response to fill from the XML reply. getResponse narrows the base
 * response so callers can read getAlbum directly. JSON is not used either way: the request JSON is
 * null and the JSON response hook does nothing.
 */
package com.att.eds.digitallocker.bsca.actions.media;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.CreateAlbumParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Album;

/**
 * Creates an album
 */
public class CreateAlbum extends Action {

	/**
	 * No-args constructor
	 */
	public CreateAlbum() {
		this.setMethod(2);
	}

	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseXmlParser()
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new CreateAlbumParser();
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
		// Serializes the Album by itself, so the XML body carries the album fields with no request
		// wrapper; a Request with no album passes null to the serializer.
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
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#getResponse()
	 */
	@Override
	public Response getResponse() {
		// The cast holds when the response came from createInitialResponse or setResponse here;
		// any other Action.Response type would throw ClassCastException.
		return (Response) super.getResponse();
	}

	/**
	 * Response model class for CreateAlbum Action
	 */
	public static class Response extends Action.Response {

		private Album album;
		
		public void setAlbum(Album album) {
			this.album = album;
		}
		
		public Album getAlbum() {
			return album;
		}
	}

	/**
	 * Request model class for CreateAlbum Action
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
