/*
 * SNS variant of ShareContent that inherits its method code and XML body. Its setRequest is an
 * overload for this Request type, so the parent setRequest remains available as well.
 */
package com.att.eds.digitallocker.bsca.actions.sharing;

public class ShareContentViaSNS extends ShareContent {

    public ShareContentViaSNS() {
        super();
    }

    public void setRequest(Request request) {
        this.request = request;
    }


    public static class Response extends ShareContent.Response{
        /**
         * Empty implementation
         * */
    }

    public static class Request extends ShareContent.Request{
        /**
         * Empty implementation
         * */
    }

}
