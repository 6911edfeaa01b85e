/*
 * Lists the tracks of one playlist. getUrl appends the playlist id from Request, which also
 * carries the inherited query fields. ListPlaylistContentsParser reads the response XML, and
 * createInitialResponse supplies a Response that inherits count, total and tracks from
 * ListAllTracks.Response.
 */
package com.att.eds.digitallocker.bsca.actions.music;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ListPlaylistContentsParser;

/**
 * Implements the List Playlist Contents BSCA action.
 */
public class ListPlaylistContents extends Action {
    public ListPlaylistContents() {
        // Method code 1, as in ListAllTracks and ListPlaylists.
        this.setMethod(1);
    }

    @Override
    public String getUrl() {
        // Unlike getRequest below, this cast throws ClassCastException for another request type
        // instead of yielding null; a null request leaves the base URL unchanged.
        ListPlaylistContents.Request req = (ListPlaylistContents.Request) this.request;
        String url = super.getUrl();
        if(req != null && req.getPlaylistId() != null) {
            // For example, playlist id "7" gives the base URL followed by "/7".
            url += "/" + req.getPlaylistId();
        }

        return url;
    }

    @Override
    protected BaseActionParser createResponseXmlParser() {
        return new ListPlaylistContentsParser();
    }

    @Override
    protected Response createInitialResponse() {
        // As a ListAllTracks.Response subclass, it already has the track list, count and total.
        return new ListPlaylistContents.Response();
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


    public void setRequest(ListPlaylistContents.Request request) {
        this.request = request;
    }

    public void setResponse(ListPlaylistContents.Response response) {
        this.response = response;
    }

    @Override
    public Response getResponse() {
        // Throws ClassCastException if the stored response is of another type.
        return (Response)super.getResponse();
    }

    @Override
    public Request getRequest() {
        // Returns null instead of throwing when no request is set or it is of another type, so
        // callers must check for null.
        return (request instanceof Request) ?(Request)request : null;
    }

    /**
     * Holds the request information for ListPlaylistContents.
     *
     */
    public static class Request extends Action.QueryRequest {
        private String playlistId;

        public void setPlaylistId(String playlistId) {
            this.playlistId = playlistId;
        }

        public String getPlaylistId() {
            return playlistId;
        }
    }

    /**
     * Holds the response information for ListPlaylistContents
     *
     * The response body is identical to ListAllTracks, so this class is
     * a no op.
     */
    public static class Response extends ListAllTracks.Response {

    }
    
}
