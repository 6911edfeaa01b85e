/*
 * Defines the file search call. The constructor sets a numeric method code, and the base class
 * gets a SearchFilesParser and an empty Response through the protected hooks. getResponse narrows
 * the stored result to this Response type. No XML or JSON request body is built, and the JSON
 * response hook leaves the response untouched.
 */
package com.att.eds.digitallocker.bsca.actions.search;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.ListAllFiles;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.SearchFilesParser;

public class SearchFiles extends Action {

    public SearchFiles() {
        super();
        setMethod(1);
    }

    protected BaseActionParser createResponseXmlParser() {
        return new SearchFilesParser();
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
        // Casting a null response succeeds, but a stored response of any other type throws
        // ClassCastException.
        return (Response) super.getResponse();
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Search results reuse the file listing response fields unchanged.
     */
    public static class Response extends ListAllFiles.Response {
        /**
         * Empty implementation
         * */
    }

    public static class Request extends Action.SearchRequest{
    }

}
