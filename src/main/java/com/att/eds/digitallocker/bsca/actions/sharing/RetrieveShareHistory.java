/*
 * Describes the call that reads share history, using method code 1. getUrl extends the base URL
 * with the request's recipient type and email. The protected hooks supply a
 * RetrieveShareHistoryParser and an empty Response. The Response carries total and count figures
 * plus the list of ShareHistory entries, and no request body is built.
 */
package com.att.eds.digitallocker.bsca.actions.sharing;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.RetrieveShareHistoryParser;
import com.att.eds.digitallocker.bsca.model.ShareHistory;

import java.util.ArrayList;
import java.util.List;

public class RetrieveShareHistory extends Action {

    public RetrieveShareHistory() {
        super();
        setMethod(1);
    }

    @Override
    public String getUrl() {
        // A stored request of another type throws ClassCastException here, while a null one leaves
        // the base URL unchanged.
        Request request = (Request)this.request;
        StringBuilder url = new StringBuilder(super.getUrl());
        // Example: base URL U, recipient type T and email E give U/T&email=E. With no recipient
        // type the email is ignored and U is returned. Values are appended as given, without
        // encoding.
        if(request!=null && request.getRecipientType()!=null){
            url.append("/");
            url.append(request.getRecipientType());
            if(request.getEmailAddress()!=null){
                url.append("&email=");
                url.append(request.getEmailAddress());
            }
        }
        return url.toString();
    }

    @Override
    public String getXMLFromRequest() {
        return null;
    }

    protected BaseActionParser createResponseXmlParser() {
        return new RetrieveShareHistoryParser();
    }

    protected Response createInitialResponse() {
        return new Response();
    }

    public void createResponseFromJSON(String jsonString) {
    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setResponse(Response response) {
        this.response = response;
    }


    public Response getResponse(){
        return (Response) super.getResponse();
    }


    public static class Response extends Action.Response{
        /**
         * Boxed, so total and count stay null until set rather than reading 0.
         */
        private Integer total;
        private Integer count;
        private List<ShareHistory> shareHistory;

        public Integer getTotal() {
            return total;
        }

        public void setTotal(Integer total) {
            this.total = total;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public List<ShareHistory> getShareHistory() {
            // Creates an empty list on first read, so the getter never returns null. Passing null
            // to the setter just makes the next read create a new list.
            if(shareHistory == null){
                shareHistory = new ArrayList<>();
            }
            return shareHistory;
        }

        public void setShareHistory(List<ShareHistory> shareHistory) {
            this.shareHistory = shareHistory;
        }
    }


    public static class Request extends Action.Request{
        private String emailAddress;
        private String recipientType;

        public String getEmailAddress() {
            return emailAddress;
        }
        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }
        public String getRecipientType() {
            return recipientType;
        }
        public void setRecipientType(String recipientType) {
            this.recipientType = recipientType;
        }

    }
}
