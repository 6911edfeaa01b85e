/*
 * Describes the call that lists sharing recipients, using method code 1. The protected hooks
 * supply a GetSharingRecipientsParser and an empty Response, and the Response collects Recipient
 * objects in the order they are added. No request body is built, and JSON replies are ignored.
 */
package com.att.eds.digitallocker.bsca.actions.sharing;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetSharingRecipientsParser;
import com.att.eds.digitallocker.bsca.model.Recipient;

import java.util.ArrayList;
import java.util.List;

public class GetSharingRecipients extends Action {

    public GetSharingRecipients() {
        super();
        setMethod(1);
    }

    protected BaseActionParser createResponseXmlParser() {
        return new GetSharingRecipientsParser();
    }

    protected Response createInitialResponse() {
        return new Response();
    }

    @Override
    public String getXMLFromRequest() {
        return null;
    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }

    public void createResponseFromJSON(String jsonString) {
    }

    public Response getResponse(){
        // Unlike the search actions, a response that is null or of another type gives null here
        // instead of throwing.
        return (response instanceof Response ? (Response)response : null);
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public static class Response extends Action.Response{

        /**
         * Created eagerly and never reassigned, so getRecipients never returns null. Duplicates
         * and nulls are kept as added, and callers receive the live list.
         */
        private List<Recipient> recipients = new ArrayList<>();

        public void addRecipient(Recipient recipient){
            recipients.add(recipient);
        }

        public List<Recipient> getRecipients(){
            return recipients;
        }
    }

    public static class Request extends Action.QueryRequest{
        /**
         * Empty implementation
         * */
    }
}
