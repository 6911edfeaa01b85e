/*
 * Describes a read of subscription details, marked deprecated. The user hash is held on the action
 * itself while its Request is empty. The action supplies GetSubscriptionParser as its response XML
 * parser and a fresh GetSubscription.Response as the initial response. The typed getResponse and
 * setResponse spare callers from casting the base response themselves.
 */
package com.att.eds.digitallocker.bsca.actions.subscription;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetSubscriptionParser;
import com.att.eds.digitallocker.bsca.model.Offer;

@Deprecated
public class GetSubscription extends Action {

    /**
     * String constants named for payment methods; card and ctn repeat BillingInstrument's values,
     * while none has no counterpart there.
     */
    public static final String PAYMENT_METHOD_CARD = "card";
    public static final String PAYMENT_METHOD_CTN = "ctn";
    public static final String PAYMENT_METHOD_NONE = "none";

    /**
     * The Request subclass here declares no fields, so this field is the only place this class
     * keeps a user hash.
     */
    private String userHash;
    
    public GetSubscription() {
        super();
        
        // Method code 1, shared with GetTimeline; the other three actions here use 2.
        setMethod(1);
    }

    @Override
    protected BaseActionParser createResponseXmlParser() {
        return new GetSubscriptionParser();
    }
    
    @Override
    protected Response createInitialResponse() {
        return new Response();
    }
    
    public void setRequest(Request request) {
        this.request = request;
    }

    public void setResponse(GetSubscription.Response response){
        this.response = response;
    }

    @Override
    public GetSubscription.Response getResponse() {
        // The cast holds when the stored response came from createInitialResponse or setResponse,
        // which both supply only a GetSubscription.Response; any other Action.Response stored
        // there makes it throw ClassCastException.
        return (GetSubscription.Response) super.getResponse();
    }


    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public String getUserHash() {
        return this.userHash;
    }

    /**
     * The model for the Get Subscription response
     */
    public static class Response extends Action.Response {
        /**
         * Package-private fields: GetSubscriptionParser lives in another package, so it can reach
         * them only through the public setters.
         */
        Offer offerDetails;
        String paymentMethod;
        String serviceName;
        String status;
        /**
         * Kept as a raw string, unlike the Date in BscaObject, so no date parsing happens here.
         */
        String creationDate;
        String reason;
        String paymentProfileName;

        public Offer getOfferDetails() {
            return offerDetails;
        }

        public void setOfferDetails(Offer offerDetails) {
            this.offerDetails = offerDetails;
        }

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public void setPaymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getPaymentProfileName() {
            return paymentProfileName;
        }

        public void setPaymentProfileName(String paymentProfileName) {
            this.paymentProfileName = paymentProfileName;
        }
    }

    public static class Request extends Action.Request {

    }
}
