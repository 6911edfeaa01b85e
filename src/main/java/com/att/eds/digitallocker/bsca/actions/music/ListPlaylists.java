/*
 * Lists playlists using only the query fields of Action.QueryRequest. ListPlaylistsParser is
 * supplied for the response XML, and createInitialResponse gives a ListPlaylists.Response. That
 * Response holds count, total and a map of playlists keyed by playlist id, so each id appears at
 * most once.
 */
package com.att.eds.digitallocker.bsca.actions.music;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ListPlaylistsParser;
import com.att.eds.digitallocker.bsca.model.Playlist;

import java.util.HashMap;

/**
 * Implements the List Playlists BSCA Action
 *
 */
public class ListPlaylists extends Action {

    public ListPlaylists() {
        // Method code 1, shared with ListAllTracks and ListPlaylistContents.
        this.setMethod(1);
    }


    @Override
    protected BaseActionParser createResponseXmlParser() {
        return new ListPlaylistsParser();
    }

    @Override
    protected Response createInitialResponse() {
        // The new response starts with count and total at 0 and no map until one is set or read.
        return new ListPlaylists.Response();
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


    public void setRequest(ListPlaylists.Request request) {
        this.request = request;
    }

    public void setResponse(ListPlaylists.Response response) {
        this.response = response;
    }

    @Override
    public Response getResponse() {
        // Throws ClassCastException if the stored response is of another type.
        return (Response)super.getResponse();
    }
    

    public static class Request extends Action.QueryRequest {

    }

    /**
     * Response holder for ListPlaylists.
     *
     */
    public static class Response extends Action.Response {

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setPlaylists(HashMap<String, Playlist> playlists) {    this.playlists = playlists;    }
        public HashMap<String, Playlist> getPlaylists() {
            // Lazily creates an empty map so addPlaylist and callers never get null; a map given
            // to setPlaylists is kept as that same reference.
            if(this.playlists == null) {
                setPlaylists(new HashMap<String, Playlist>());
            }
            return playlists;
        }
        public void addPlaylist(Playlist playlist) {
            // Null playlists and playlists with a null id are skipped; adding a second playlist
            // with an id already present replaces the first, so two adds with id "p1" leave one
            // entry, the later one.
            if(playlist != null && playlist.getId() != null) {
                getPlaylists().put(playlist.getId(), playlist);
            }
        }

        /**
         * count and total are stored as set and are not tied to the size of the map.
         */
        private int count;
        private HashMap<String, Playlist> playlists;
        private int total;
    }
}
