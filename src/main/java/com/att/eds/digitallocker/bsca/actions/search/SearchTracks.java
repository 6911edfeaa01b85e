/*
 * Defines the track search call. The constructor sets a numeric method code, and the base class
 * gets a SearchTracksParser and an empty Response through the protected hooks. getResponse narrows
 * the stored result to this Response type. No XML or JSON request body is built, and the JSON
 * response hook leaves the response untouched.
 */
package com.att.eds.digitallocker.bsca.actions.search;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.music.ListAllTracks;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.SearchTracksParser;

public class SearchTracks extends Action {

    public SearchTracks() {
        super();
        setMethod(1);
    }

    protected BaseActionParser createResponseXmlParser() {
        return new SearchTracksParser();
    }

    protected Response createInitialResponse() {
        return new Response();
    }

    @Override
    public String getXMLFromRequest() {
        return null;
    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }

    public void createResponseFromJSON(String jsonString) {
    }

    @Override
    public Response getResponse() {
        // Null passes the cast, but a stored response of another type throws ClassCastException.
        return (Response) super.getResponse();
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Track search results reuse the track listing response fields unchanged.
     */
    public static class Response extends ListAllTracks.Response {
        /**
         * Empty implementation
         * */
    }

	public static class Request extends Action.SearchRequest {
	}

}
