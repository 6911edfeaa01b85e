package com.att.eds.digitallocker.bsca.actions.music;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;

import java.util.HashMap;

/**
 * Implements the Remove Tracks BSCA Action.
 */
public class RemoveTracks extends Action {

    public RemoveTracks() {
        this.setMethod(2);
    }

    /**
     * Base URL U and playlist id 42 give U/42/tracks. Without an id, the "/tracks" suffix is left
     * off as well.
     */
    @Override
    public String getUrl() {
        RemoveTracks.Request req = (RemoveTracks.Request) this.request;
        String url = super.getUrl();
        if(req != null && req.getPlaylistId() != null) {
            url += "/" + req.getPlaylistId() + "/tracks";
        }

        return url;
    }
    @Override
    public void createResponseFromJSON(String json) {

    }

    /**
     * The body has the same shape as in AddTracksToPlaylist, playlist id and track list, since
     * Request inherits it.
     */
    @Override
    public String getXMLFromRequest() {
        BaseXMLSerializer serializer = new BaseXMLSerializer();
        return serializer.getXMLString((Request) request);

    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }


    public void setRequest(RemoveTracks.Request request) {
        this.request = request;
    }

    public void setResponse(RemoveTracks.Response response) {
        this.response = response;
    }

    /**
     * Throws if the stored request is not a RemoveTracks.Request. A plain
     * AddTracksToPlaylist.Request is not enough.
     */
    @Override
    public Request getRequest() {
        return (Request)super.getRequest();
    }

    /**
     * A new map is built on every call, so one caller's changes never reach another.
     */
    @Override
    public HashMap<String, String> getRequestHeaders() {
        //Ask the server to treat this request as a DELETE
        HashMap<String,String> headers = new HashMap<String, String>();
        headers.put("X-Http-Method-Override", "DELETE");
        return headers;
    }

    /**
     * Response holder for Remove Tracks.
     *
     */
    public static class Response extends Action.Response {

    }

    /**
     * Request holder for RemoveTracks.
     *
     * This is identical to AddTracksToPlaylist so this class is
     * a no-op.
     */
    public static class Request extends AddTracksToPlaylist.Request {

    }

}
