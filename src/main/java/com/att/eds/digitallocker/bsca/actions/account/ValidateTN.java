/*
 * Implements a POST action that checks a PIN against a mobile number. BillingSerializer writes the
 * nested Request, holding mobileNumber and pin, as the XML body. ValidateTNParser fills a fresh
 * Response that adds no fields, so whether validation passed shows only through isSuccessful and
 * the base error fields.
 */
package com.att.eds.digitallocker.bsca.actions.account;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ValidateTNParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BillingSerializer;

/**Validate TN using a pin
 */
public class ValidateTN extends Action {

    public ValidateTN(){
        super();
        setMethod(POST);
    }
    
    public void createResponseFromJSON(String jsonString) {

    }

    protected BaseActionParser createResponseXmlParser() {
        return new ValidateTNParser();
    }

    protected Response createInitialResponse() {
        // Each parse starts from a new Response, so an error left by an earlier attempt does not
        // carry over into this one.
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
        private String pin;

        public String getMobileNumber() {
            return mobileNumber;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public String getPin() {
            return pin;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }

    }

    public static class Response extends Action.Response{

    }
}
