/*
 * Describes the call that fetches sharing statistics, using method code 1. Instead of the factory
 * hooks, it overrides createResponseFromXML to parse the reply directly. Its Response holds an
 * email count plus a map of ShareStatistics keyed by name. Requests carry a guid, and no XML or
 * JSON request body is built.
 */
package com.att.eds.digitallocker.bsca.actions.sharing;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.RetrieveAllFoldersParser;
import com.att.eds.digitallocker.bsca.model.ShareStatistics;

import java.util.HashMap;

/**
 * The Action for sharing statistics item.
 * */
public class GetSharingStatistics extends Action {

    public GetSharingStatistics() {
        super();
        setMethod(1);
    }

    @Override
    public void createResponseFromXML(String xmlString) {
        // A new parser is made on each call, and whatever it returns replaces any earlier
        // response.
        response = new RetrieveAllFoldersParser().getResponseFromXML(xmlString);
    }

    @Override
    public void createResponseFromJSON(String jsonString) {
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

    public Response getResponse(){
        // Throws ClassCastException if the stored response is neither null nor this Response type.
        return (Response) super.getResponse();
    }

    public static class Response extends Action.Response{
        /**
         * A primitive int, so it reads 0 until setEmail is called.
         */
        private int email;
        private HashMap<String, ShareStatistics> shareStatistics;

        public int getEmail() {
        	return email;
        }
        
        public void setEmail(int email) {
        	this.email = email;
        }
        
        public void setShareStatistics(HashMap<String, ShareStatistics> shareStatistics){
            this.shareStatistics = shareStatistics;
        }

        public HashMap<String, ShareStatistics> getShareStatistics(){
            // Lazy creation means the getter never returns null, even after
            // setShareStatistics(null).
            if(shareStatistics == null){
                setShareStatistics(new HashMap<String, ShareStatistics>());
            }
            return shareStatistics;
        }

        /**
         * Stores the statistics under their name, replacing any previous entry.
         * Statistics without a name are ignored.
         * */
        public void addShareStatistics(ShareStatistics statistics){
            // A null argument is dropped too, before the name is checked.
            if(statistics == null)
                return;
            if(statistics.getName() != null){
                getShareStatistics().put(statistics.getName(), statistics);
            }
        }
    }

    public static class Request extends Action.QueryRequest{
        private String guid;

        public String getGuid(){
            return guid;
        }

        public void setGuid(String id){
            guid = id;
        }
    }



}
