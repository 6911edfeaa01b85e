/*
 * Defines the media search call. The constructor sets a numeric method code, and the base class
 * gets a SearchMediaParser and an empty Response through the protected hooks. getResponse narrows
 * the stored result to this Response type. No XML or JSON request body is built, and the JSON
 * response hook leaves the response untouched.
 */
package com.att.eds.digitallocker.bsca.actions.search;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.media.ListAllMedia;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.SearchMediaParser;

public class SearchMedia extends Action {

    public SearchMedia() {
        super();
        setMethod(1);
    }

    protected BaseActionParser createResponseXmlParser() {
        return new SearchMediaParser();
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
        // A null response casts fine, while one of any other type throws ClassCastException.
        return (Response) super.getResponse();
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Media search results take the media listing response fields unchanged.
     */
    public static class Response extends ListAllMedia.Response {
        /**
         * Empty implementation
         * */
    }


    public static class Request extends Action.SearchRequest{
    }
}
