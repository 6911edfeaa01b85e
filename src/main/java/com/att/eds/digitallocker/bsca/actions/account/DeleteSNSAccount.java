package com.att.eds.digitallocker.bsca.actions.account;

/**This action deletes the SNS account for this user
 */
public class DeleteSNSAccount extends SaveSNSAccount {

    public DeleteSNSAccount(){
        super();

        setMethod(POST);
    }

    public void setRequest(Request request){
        this.request=request;
    }


    /**
     * Redeclared because getRequest() and getResponse() only find classes nested directly in this
     * class.
     */
    public static class Request extends SaveSNSAccount.Request{ }
    public static class Response extends SaveSNSAccount.Response { }
}
