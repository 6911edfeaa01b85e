/*
 * Sends a subscription change. The Request holds a Subscription model, a Type of update, restore
 * or add, and a validation code, and getXMLFromRequest serializes that Request with
 * BillingSerializer. Replies go through the generic BaseActionParser into an empty Response.
 * Unlike its siblings, this class does not override the JSON methods, so the base Action's
 * versions apply.
 */
package com.att.eds.digitallocker.bsca.actions.subscription;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BillingSerializer;
import com.att.eds.digitallocker.bsca.model.Subscription;

public class UpdateSubscription extends Action {

    public UpdateSubscription() {
        super();
        setMethod(2);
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
        BillingSerializer serializer = new BillingSerializer();
        // Casts the stored request to this class's Request, so it must have been stored through
        // setRequest.
        return serializer.getXMLString((Request) request);
    }


    public void setRequest(Request request) {
        this.request = request;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    @Override
    public Response getResponse() {
        // Typed view of the base response; the cast holds when the response came from
        // createInitialResponse or setResponse.
        return (Response) super.getResponse();
    }

    public enum Type {
        UPDATE, RESTORE, ADD
    }

    public static class Response extends Action.Response {
    }

    public static class Request extends Action.Request {
        private Subscription subscription;
        private Type type;
        private String validationCode;

        public Subscription getSubscription() {
            return subscription;
        }

        public void setSubscription(Subscription subscription) {
            this.subscription = subscription;
        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public String getValidationCode() {
            return validationCode;
        }

        public void setValidationCode(String code) {
            validationCode = code;
        }
    }
}
