package com.att.eds.digitallocker.bsca.actions.media;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ListAllMediaParser;
import com.att.eds.digitallocker.bsca.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * List All Media Action
 */
public class ListAllMedia extends Action {

	/**
	 * No-args constructor
	 */
	public ListAllMedia() {
		this.setMethod(1);
	}
	
	/* (non-Javadoc)
	 * @see com.att.eds.digitallocker.bsca.actions.Action#createResponseXmlParser()
	 */
	@Override
	protected BaseActionParser createResponseXmlParser() {
		return new ListAllMediaParser();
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
		// The cast matches the Response from createInitialResponse, and subclass responses pass as
		// well.
		return (Response) super.getResponse();
	}

	/**
	 * Response model class for ListAllMedia Action
	 */
	public static class Response extends Action.Response {
		/**
		 * These fields are protected so that ListAlbumContents.Response, which extends this class,
		 * shares the same media, total and count fields.
		 */
		protected List<Media> media;
		protected int total;
		protected int count;
		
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
		
		public void setMedia(List<Media> media) {
			this.media = media;
		}
		
		/**
		 * @return the list of Media. If media has not been instantiated, an {@link ArrayList} is initialized
		 */
		public List<Media> getMedia() {
			// An ArrayList is created on first access, so callers never get null. Unlike the
			// request media lists, it is not copy-on-write.
			if (media == null) {
				setMedia(new ArrayList<Media>());
			}
			return media;
		}
		
		/**
		 * Add to the current {@link ArrayList} of {@link Media} elements
		 * 
		 * @param medium
		 */
		public void addMedia(Media medium) {
			// Media that are null or have no id are skipped. Duplicates are kept in the order they
			// arrive.
			if (medium != null && medium.getId() != null) {
				getMedia().add(medium);
			}
		}
	}

	
	/**
	 * Request model class for ListAllMedia Action
	 */
	public static class Request extends Action.FilterableQueryRequest {
	}

}
