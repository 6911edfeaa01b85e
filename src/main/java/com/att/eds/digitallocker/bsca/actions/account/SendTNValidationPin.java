/*
 * Implements a POST action that asks the server to send a validation PIN to a mobile number.
 * BillingSerializer writes the whole nested Request, including mobileNumber, as the XML body.
 * SendTNValidationPinParser fills a fresh Response that adds no fields, so the result shows only
 * through the base error and success state.
 */
package com.att.eds.digitallocker.bsca.actions.account;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.SendTNValidationPinParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BillingSerializer;

/**
 * Send a validation pin for this user
 */
public class SendTNValidationPin extends Action {

    public SendTNValidationPin(){
        super();
        setMethod(POST);
    }

    
    public void createResponseFromJSON(String jsonString) {

    }

    protected BaseActionParser createResponseXmlParser() {
        return new SendTNValidationPinParser();
    }

    protected Response createInitialResponse() {
        return new Response();
    }

    public String getXMLFromRequest() {
        BillingSerializer serializer=new BillingSerializer();
        // The stored request must be this class's Request, set through setRequest or created by
        // getRequest, or the cast throws.
        return serializer.getXMLString((Request)request);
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

        private String mobileNumber;

        public String getMobileNumber() {
            return mobileNumber;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

    }

    /**
     * Declares no fields, but its presence makes Action.getResponse create this type through the
     * nested-class lookup.
     */
    public static class Response extends Action.Response{



    }
    
}
