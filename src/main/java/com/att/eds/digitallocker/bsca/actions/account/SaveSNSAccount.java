/*
 * Implements a POST action whose XML body is only the SNSAccount taken from the nested Request.
 * The base request fields are not serialized. SaveSNSAccountParser fills a fresh Response that
 * adds no fields, so the outcome shows only through the base error, session-error and success
 * state. DeleteSNSAccount inherits all of this and changes only its constructor and request
 * setter.
 */
package com.att.eds.digitallocker.bsca.actions.account;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.SaveSNSAccountParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.SNSAccount;

/**
 * Save a sns account
 */
public class SaveSNSAccount extends Action {

    public SaveSNSAccount(){
        super();

        setMethod(POST);
    }

    
    public void createResponseFromJSON(String jsonString) {

    }

    protected BaseActionParser createResponseXmlParser() {
        return new SaveSNSAccountParser();
    }

    protected Response createInitialResponse() {
        // Subclasses that do not override this method, such as DeleteSNSAccount, also get
        // SaveSNSAccount.Response here.
        return new Response();
    }

    public String getXMLFromRequest() {
        BaseXMLSerializer serializer=new BaseXMLSerializer();
        // The stored request must be a SaveSNSAccount.Request or a subclass of it, such as
        // DeleteSNSAccount.Request, or the cast throws.
        return serializer.getXMLString(((Request) request).getSnsAccount());

    }

    public String getJSONFromRequest() {
        return null;
    }
    public void setRequest(Request request){
        this.request=request;
    }


    public void setResponse(Response response) {
        this.response=response;
    }

    public static class Request extends Action.Request{

        private SNSAccount snsAccount; 

        public SNSAccount getSnsAccount() {
            return snsAccount;
        }

        public void setSnsAccount(SNSAccount snsAccount) {
            this.snsAccount = snsAccount;
        }
    }

    public static class Response extends Action.Response{



    }
}
