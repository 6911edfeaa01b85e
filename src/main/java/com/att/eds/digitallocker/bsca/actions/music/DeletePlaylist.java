/*
 * Builds a delete-playlist request that carries nothing but a playlist id, which getUrl appends to
 * the base URL; getXMLFromRequest and getJSONFromRequest both return null, so no body is built. It
 * sets method code 0 in its constructor.
 */
package com.att.eds.digitallocker.bsca.actions.music;

import com.att.eds.digitallocker.bsca.actions.Action;

/**
 * Implements the Delete Playlist BSCA Action.
 */
public class DeletePlaylist extends Action {

    public DeletePlaylist() {
        this.setMethod(0);
    }

    @Override
    public String getUrl() {
        // The cast throws ClassCastException for any other request type; a null request or null id
        // leaves the base URL as it is, so the URL then names no playlist.
        DeletePlaylist.Request req = (DeletePlaylist.Request) this.request;
        String url = super.getUrl();
        if(req != null && req.getPlaylistId() != null) {
            // For example, id "abc" gives the base URL followed by "/abc".
            url += "/" + req.getPlaylistId();
        }

        return url;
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


    public void setRequest(DeletePlaylist.Request request) {
        this.request = request;
    }

    public void setResponse(DeletePlaylist.Response response) {
        this.response = response;
    }

    /**
     * Response holder for BSCA Action DeletePlaylist.
     *
     */
    public static class Response extends Action.Response {

    }

    /**
     * Request holder for BSCA Action DeletePlaylist.
     *
     */
    public static class Request extends Action.Request {

        private String playlistId;

        public void setPlaylistId(String playListId) {
            this.playlistId = playListId;
        }

        public String getPlaylistId() {
            return playlistId;
        }
    }

}
