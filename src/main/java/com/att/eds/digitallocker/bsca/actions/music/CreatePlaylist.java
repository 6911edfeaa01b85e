/*
 * Builds a create-playlist request whose XML body is only the Playlist held by Request, serialized
 * by BaseXMLSerializer; getUrl is not overridden, so no id is appended to the URL. Results are
 * read through getResponse, which narrows the stored response to this Response type.
 */
package com.att.eds.digitallocker.bsca.actions.music;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Playlist;

/**
 * Implements the Create Playlist BSCA action
 */
public class CreatePlaylist extends Action {
    public CreatePlaylist() {
        // Method code 2, shared with AddTracksToPlaylist and RemoveTracks.
        setMethod(2);
    }

    @Override
    public void createResponseFromJSON(String json) {

    }

    @Override
    public String getXMLFromRequest() {
        BaseXMLSerializer serializer = new BaseXMLSerializer();
        // Only the Playlist is serialized, not the Request wrapper; with no request set, the
        // getPlaylist call throws NullPointerException, so setRequest must come first.
        return serializer.getXMLString(((Request)request).getPlaylist());
    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }


    public void setRequest(CreatePlaylist.Request request) {
        this.request = request;
    }

    public void setResponse(CreatePlaylist.Response response) {
        this.response = response;
    }

    @Override
    public Response getResponse() {
        // Throws ClassCastException if the stored response is not a CreatePlaylist.Response.
        return (Response)super.getResponse();

    }

    /**
     * Holds the request information for Create Playlist
     *
     */
    public static class Request extends Action.Request {

        public void setPlaylist(Playlist playList) {    this.playlist = playList;    }
        public Playlist getPlaylist() {
            return playlist;
        }

        private Playlist playlist;
    }

    /**
     * Holds the response information for Create Playlist
     *
     */
    public static class Response extends Action.Response {

    }
}
