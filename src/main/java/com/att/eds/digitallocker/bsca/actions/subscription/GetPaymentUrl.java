/*
 * Models a payment-URL call. A Request names the kind of page wanted through UrlType, together
 * with an offer id, and createInitialResponse supplies an empty Response whose paymentUrl is
 * filled through its setter.
 */
package com.att.eds.digitallocker.bsca.actions.subscription;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

public class GetPaymentUrl extends Action {

    public GetPaymentUrl() {
        super();

        // Same method code 2 as CancelSubscription and UpdateSubscription.
        setMethod(2);
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void createResponseFromJSON(String responseString) {


    }

    @Override
    protected BaseActionParser createResponseXmlParser() {
        return null;
    }

    @Override
    protected Response createInitialResponse() {
        return new Response();
    }

    @Override
    public String getXMLFromRequest() {
        BaseXMLSerializer serializer = new BaseXMLSerializer();
        Request req = (Request)request;
        return null;
    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }

    /**
     * The model for the Get Payment Url response
     */
    public static class Response extends Action.Response {
        /**
         * Package-private, so code outside this package must go through setPaymentUrl and
         * getPaymentUrl.
         */
        String paymentUrl;


        public String getPaymentUrl() {
            return paymentUrl;
        }
        public void setPaymentUrl(String paymentUrl)   { this.paymentUrl = paymentUrl; }
    }

    public static class Request extends Action.Request {
        /**
         * Package-private like the Response field; null until setUrltype is called.
         */
        UrlType urltype;
        String offerId;

        public UrlType getUrltype() {
            return urltype;
        }

        public void setUrltype(UrlType urltype) {
            this.urltype = urltype;
        }

        public String getOfferId() {
            return offerId;
        }

        public void setOfferId(String offerId) {
            this.offerId = offerId;
        }
    }

    /**
     * Kind of page a Request asks for, held in urltype.
     */
    public enum UrlType {
        REACTIVATE_OVER_QUOTA,
        MANAGE_PAYMENT_PROFILES,
        SHOW_OFFERS,
        SHOW_PAYMENT_HISTORY,
        EXPRESS_PAY;
    }
}
