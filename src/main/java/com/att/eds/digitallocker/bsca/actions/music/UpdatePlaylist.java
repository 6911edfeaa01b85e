/*
 * Sends an updated playlist. getUrl appends the id of the Playlist held by Request, and
 * getXMLFromRequest serializes that Playlist alone with BaseXMLSerializer. Because one Playlist
 * drives both the URL and the body, the id in the URL comes from the same object that is sent.
 */
package com.att.eds.digitallocker.bsca.actions.music;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Playlist;

import java.util.HashMap;

/**
 * Implements the Update Playlist BSCA action.
 */
public class UpdatePlaylist extends Action {

    public UpdatePlaylist() {
        // Method code 3, the same as UpdateTrack.
        this.setMethod(3);
    }

    @Override
    public String getUrl() {
        // The id is read from the playlist itself, not from a separate field; a null request,
        // playlist or id leaves the base URL unchanged, and any other request type makes the cast
        // throw ClassCastException.
        UpdatePlaylist.Request req = (UpdatePlaylist.Request) this.request;
        String url = super.getUrl();
        if(req != null && req.getPlaylist() != null && req.getPlaylist().getId() != null) {
            // For example, playlist id "p9" gives the base URL followed by "/p9".
            url += "/" + req.getPlaylist().getId();
        }

        return url;
    }

    @Override
    public void createResponseFromJSON(String json) {

    }

    @Override
    public String getXMLFromRequest() {
        BaseXMLSerializer serializer = new BaseXMLSerializer();
        // With no request set, the getPlaylist call throws NullPointerException; a null playlist
        // is passed on to the serializer as is.
        return serializer.getXMLString(((Request)request).getPlaylist());

    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }


    public void setRequest(UpdatePlaylist.Request request) {
        this.request = request;
    }

    public void setResponse(UpdatePlaylist.Response response) {
        this.response = response;
    }

    @Override
    public HashMap<String, String> getRequestHeaders() {
        //No extra headers for this action
        return null;
    }

    /**
     * Response holder for update playlist.  (currently no-op)
     *
     */
    public static class Response extends Action.Response {

    }

    /**
     * Request holder for update playlist.
     */
    public static class Request extends Action.Request {
        private Playlist playlist;

        public void setPlaylist(Playlist playList) {    this.playlist = playList;    }
        public Playlist getPlaylist() {
            return playlist;
        }
    }



}
