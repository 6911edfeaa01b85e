/*
 * Describes a logout call whose request and response add nothing to the base types and which
 * builds no XML or JSON body.
 */
package com.att.eds.digitallocker.bsca.actions.security;

import com.att.eds.digitallocker.bsca.actions.Action;

public class Logout extends Action {

    public Logout() {
        // Unlike the other actions here, no method code is set, so whatever the base class holds
        // by default is used.
        super();
    }

    public void createResponseFromJSON(String jsonString) {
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

    public static class Response extends Action.Response
    {
        /**
         * Empty implementation
         * */
    }

    public static class Request extends Action.Request{
        /**
         * Empty implementation
         * */
    }
}
