/*
 * Describes a share removal call with method code 4, whose request names a share by code and event
 * id. Only the XML hook produces a body; the JSON hooks do nothing.
 */
package com.att.eds.digitallocker.bsca.actions.sharing;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

public class RemoveShare extends Action {

    public RemoveShare() {
        super();
        setMethod(4);
    }

    public void createResponseFromJSON(String jsonString) {
    }

    @Override
    public String getXMLFromRequest() {
        BaseXMLSerializer serializer = new BaseXMLSerializer();
        // The cast selects the BaseXMLSerializer overload for this Request type at compile time. A
        // stored request of another type throws ClassCastException, and a new serializer is built
        // on each call.
        return serializer.getXMLString((Request)request);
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

    public static class Response extends Action.Response{
        /**
         * Empty implementation
         * */
    }

    public static class Request extends Action.Request{
        private String shareCode;
        private String shareEventId;

        public String getShareCode() {
            return shareCode;
        }

        public void setShareCode(String shareCode) {
            this.shareCode = shareCode;
        }

        public String getShareEventId() {
            return shareEventId;
        }

        public void setShareEventId(String shareEventId) {
            this.shareEventId = shareEventId;
        }

    }
}
