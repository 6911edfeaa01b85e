/*
 * Implements a POST action that asks the server for an OAuth URL. The nested Request carries appId
 * and snsAppId, and BaseXMLSerializer turns it into the XML body. GetOAuthUrlParser reads the
 * reply into a fresh Response, whose oauthUrl field holds the result.
 */
package com.att.eds.digitallocker.bsca.actions.account;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetOAuthUrlParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

/**Get an oauth url from the server given an SNS account appId
 *
 */
public class GetOAuthUrl extends Action {

    public GetOAuthUrl(){
        super();
        setMethod(POST);
    }

    public void setRequest(Request request){
        this.request=request;
    }
    public void createResponseFromJSON(String jsonString) {

    }

    protected BaseActionParser createResponseXmlParser() {
        return new GetOAuthUrlParser();
    }

    /**
     * Each parse starts from a new Response, so an earlier oauthUrl does not survive a later
     * reply.
     */
    protected Response createInitialResponse() {
        return new Response();
    }
    public String getXMLFromRequest(){

        BaseXMLSerializer serializer=new BaseXMLSerializer();
        // Casts the stored request to this class's Request. It must be set through setRequest or
        // created by getRequest before serializing, or the cast throws.
        return serializer.getXMLString((Request)request);
    }

    public String getJSONFromRequest(){
        return null;
    }

    public static class Request extends Action.Request{

        String appId;
        String snsAppId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getSnsAppId() {
            return snsAppId;
        }

        public void setSnsAppId(String snsAppId) {
            this.snsAppId = snsAppId;
        }
    }

    public static class Response extends Action.Response{

        String oauthUrl;

        public String getOauthUrl() {
            return oauthUrl;
        }

        public void setOauthUrl(String oauthUrl) {
            this.oauthUrl = oauthUrl;
        }
    }
}
