/*
 * Builds a cancel-subscription call on the shared Action base. The caller stores a Request with a
 * user hash, a ReasonCode, free-text comments and an offer id, and getXMLFromRequest turns that
 * Request into XML with BaseXMLSerializer. Replies go through the generic BaseActionParser into an
 * empty Response that adds nothing to Action.Response.
 */
package com.att.eds.digitallocker.bsca.actions.subscription;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

public class CancelSubscription extends Action {

    public CancelSubscription() {
        super();

        // Hands method code 2 to the base Action, the same code UpdateSubscription and
        // GetPaymentUrl use, while GetSubscription and GetTimeline use 1.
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
        return new BaseActionParser();
    }

    @Override
    protected Response createInitialResponse() {
        return new Response();
    }

    @Override
    public String getXMLFromRequest() {
        BaseXMLSerializer serializer = new BaseXMLSerializer();
        // Casts the stored request back to this class's Request, so the request must have been
        // stored through setRequest and not as some other Action.Request subtype.
        return serializer.getXMLString((Request) request);
    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }

    /**
     * The model for the Cancel Subscription response
     */
    public static class Response extends Action.Response {
    }

    public static class Request extends Action.Request {
        private String userHash;
        private ReasonCode reasonCode;
        private String reasonComments;
        private String offerId;

        public String getUserHash() {
            return userHash;
        }

        public void setUserHash(String userHash) {
            this.userHash = userHash;
        }

        public ReasonCode getReasonCode() {
            return reasonCode;
        }

        public void setReasonCode(ReasonCode reasonCode) {
            this.reasonCode = reasonCode;
        }

        public String getReasonComments() {
            return reasonComments;
        }

        public void setReasonComments(String reasonComments) {
            this.reasonComments = reasonComments;
        }

        public String getOfferId() {
            return offerId;
        }

        public void setOfferId(String offerId) {
            this.offerId = offerId;
        }
    }


    /**
     * Closed set of reasons a Request can carry; any free text goes separately in reasonComments.
     */
    public enum ReasonCode {
        DID_NOT_LIKE,
        DID_NOT_USE,
        SERVICE_TOO_SLOW,
        DOES_NOT_WORK,
        OTHER
    }
}
