/*
 * Implements a GET action that lists social network accounts. GetSNSAccountsParser fills a fresh
 * nested Response, adding accounts one at a time through addSnsAccount. The request adds no fields
 * to the base request, and neither serializer produces a body.
 */
package com.att.eds.digitallocker.bsca.actions.account;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetSNSAccountsParser;
import com.att.eds.digitallocker.bsca.model.SNSAccount;

import java.util.ArrayList;
import java.util.List;

/**Get a list of social network accounts
 */
public class GetSNSAccounts extends Action {

    public GetSNSAccounts(){
        super();

        setMethod(GET);
    }

    protected BaseActionParser createResponseXmlParser() {
        return new GetSNSAccountsParser();
    }

    protected Response createInitialResponse() {
        return new Response();
    }

    public void createResponseFromJSON(String jsonString) {

    }
    public String getXMLFromRequest() {

        return null;
    }
    public String getJSONFromRequest() {
        return null;
    }

    public void setRequest(Request request) {
        this.request=request;
    }

    public void setResponse(Response response) {
        this.response=response;
    }

    public Response getResponse() {

        // The cast depends on the stored response being this class's Response, which
        // createInitialResponse and Action.getResponse both create.
        return (Response) super.getResponse();
    }

    public static class Request extends Action.Request{

    }

    public static class Response extends Action.Response{

        List<SNSAccount> snsAccounts;

        /**
         * Returns null, not an empty list, until addSnsAccount or setSnsAccounts has been called.
         */
        public List<SNSAccount> getSnsAccounts() {
            return snsAccounts;
        }

        public void addSnsAccount(SNSAccount snsAccount){
            // The list is created on the first add, so an empty reply leaves the field null.
            if(snsAccounts==null){
                snsAccounts=new ArrayList<>();
            }
            snsAccounts.add(snsAccount);
        }

        public void setSnsAccounts(List<SNSAccount> snsAccounts) {
            // Stores the given list itself, so later addSnsAccount calls append to the caller's
            // list.
            this.snsAccounts = snsAccounts;
        }
    }
}
