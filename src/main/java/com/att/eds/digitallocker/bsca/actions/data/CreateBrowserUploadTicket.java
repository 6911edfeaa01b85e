/*
 * Asks for a browser upload ticket, sending an optional ttl and nonce as query parameters and
 * handing XML replies to CreateBrowserUploadTicketParser. The response carries the ticket string,
 * its lifetime and two URLs, and getResponse returns it already typed as this class's Response.
 * The constructor passes 1 to setMethod; no XML or JSON request body is produced, and the JSON
 * reply hook does nothing.
 */
package com.att.eds.digitallocker.bsca.actions.data;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.CreateBrowserUploadTicketParser;

import java.util.HashMap;

public class CreateBrowserUploadTicket extends Action {
    private static final String PARAMETER_TTL = "ttl";
    private static final String PARAMETER_NONCE = "nonce";

    public CreateBrowserUploadTicket() {
            setMethod(1);
    }

    @Override
    protected BaseActionParser createResponseXmlParser() {
            return new CreateBrowserUploadTicketParser();
    }

    @Override
    protected Response createInitialResponse() {
            return new Response();
    }

    @Override
    public void createResponseFromJSON(String json) {
    }

    @Override
    public String getXMLFromRequest() {
            return null;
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

    /**
     * The cast requires the stored response to be this class's Response or null; a response of
     * another Action subtype would throw ClassCastException here.
     */
    @Override
    public Response getResponse() {
    	return ((Response)super.getResponse());
    }
    
    @Override
    public HashMap<String,String> getRequestParameters() {
            // Null unless a CreateBrowserUploadTicket.Request is set, in which case a map is
            // returned even when both fields are left at their defaults.
            HashMap<String,String> parameters = null;

            if(this.request instanceof Request) {
                    Request specificRequest = (Request) this.request;

                    if(parameters == null) {
                            parameters = new HashMap<String,String>();
                    }

                    // The default ttl of 0 and any negative value are left out; a ttl of 300 is
                    // sent as the string "300".
                    if(specificRequest.getTtl() > 0) {
                            parameters.put(CreateBrowserUploadTicket.PARAMETER_TTL, specificRequest.getTtl()+"");
                    }
                    // The nonce is put into the map as given, without URL encoding.
                    if(specificRequest.getNonce() != null) {
                            parameters.put(CreateBrowserUploadTicket.PARAMETER_NONCE, specificRequest.getNonce());
                    }
            }

            return parameters;

    }

    public static class Response extends Action.Response {
            private String ticket;
            private int lifetime;
            private String ucmUrl;
            private String partialUploadUrl;

            public void setTicket(String ticket) {
                    this.ticket = ticket;
            }

            public String getTicket() {
                    return ticket;
            }

            public void setLifetime(int lifetime) {
                    this.lifetime = lifetime;
            }

            public int getLifetime() {
                    return lifetime;
            }

			public String getUcmUrl() {
				return ucmUrl;
			}

			public void setUcmUrl(String ucmUrl) {
				this.ucmUrl = ucmUrl;
			}

			public String getPartialUploadUrl() {
				return partialUploadUrl;
			}

			public void setPartialUploadUrl(String partialUploadUrl) {
				this.partialUploadUrl = partialUploadUrl;
			}

    }

    public static class Request extends Action.Request {
            /**
             * Zero until set, which getRequestParameters treats as absent.
             */
            private int ttl;
            private String nonce;

            public void setNonce(String nonce) {
                    this.nonce = nonce;
            }

            public String getNonce() {
                    return nonce;
            }

            public void setTtl(int ttl) {
                    this.ttl = ttl;
            }

            public int getTtl() {
                    return ttl;
            }
    }
}
