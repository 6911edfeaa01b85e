/*
 * Describes a content sharing call with method code 2, whose request wraps a ShareObject that is
 * serialized to XML as the request body. It has no parser hook, no setResponse and no JSON body.
 * The email and SNS variants reuse all of this.
 */
package com.att.eds.digitallocker.bsca.actions.sharing;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.ShareObject;

public class ShareContent extends Action {

    public ShareContent() {
        super();
        setMethod(2);
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void createResponseFromJSON(String jsonString) {
    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }

    @Override
    public String getXMLFromRequest() {
        BaseXMLSerializer _XMLSerializer = new BaseXMLSerializer();
        // A null request or one of another type throws here, while a null share is passed on to
        // the serializer as is.
        return _XMLSerializer.getXMLString(((Request)request).getShare());
    }

    public static class Response extends Action.Response{
        /**
         * Empty implementation
         * */
    }

    public static class Request extends Action.Request{
        private ShareObject _share;

        public ShareObject getShare() {
            return _share;
        }

        public void setShare(ShareObject _share) {
            this._share = _share;
        }
    }

}
