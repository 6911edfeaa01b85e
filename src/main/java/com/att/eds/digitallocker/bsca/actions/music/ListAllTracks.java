/*
 * Lists tracks using only the query fields inherited from Action.QueryRequest. ListAllTracksParser
 * is supplied as the response XML parser, and createInitialResponse gives a ListAllTracks.Response
 * as the starting response object. That Response keeps a count, a total and a track list, and
 * ListPlaylistContents reuses it by subclassing.
 */
package com.att.eds.digitallocker.bsca.actions.music;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.ListAllTracksParser;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the List All Tracks BSCA action
 */
public class ListAllTracks extends Action {

    public ListAllTracks() {
        // Method code 1, shared with ListPlaylists and ListPlaylistContents.
        this.setMethod(1);
    }

    @Override
    protected BaseActionParser createResponseXmlParser() {
        // A new parser is created on each call, so no parser state carries over between calls.
        return new ListAllTracksParser();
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


    public void setRequest(ListAllTracks.Request request) {
        this.request = request;
    }

    @Override
    protected Response createInitialResponse() {
        // The new response starts with count and total at 0 and no track list until one is set or
        // read.
        return new ListAllTracks.Response();
    }

    public void setResponse(ListAllTracks.Response response) {
        this.response = response;
    }

    @Override
    public Response getResponse() {
        // Throws ClassCastException if a response of another type was stored through the base
        // class.
        return (Response)super.getResponse();
    }

    /**
     * Holds the request information for ListAllTracks.
     *
     * Since this is a simple list action, this class doesn't have any
     * extra fields, just uses the query fields in QueryRequest.
     *
     */
    public static class Request extends Action.QueryRequest {

    }

    /**
     * Holds the response information for ListAllTracks.
     *
     */
    public static class Response extends Action.Response {
        /**
         * count and total are stored exactly as given; nothing here checks that count matches the
         * list size or stays within total.
         */
        protected int count;
        protected int total;
        /**
         * Protected, so the subclass ListPlaylistContents.Response works on the same fields.
         */
        protected List<Track> tracks;

        public void setTotal(int total) {
            this.total = total;
        }
        public int getTotal() {
            return total;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public void setTracks(List<Track> tracks) {    this.tracks = tracks;  }
        public List<Track> getTracks() {
            // Lazily creates an empty list so callers and addTrack never get null.
            if(this.tracks == null) {
                setTracks(new ArrayList<Track> ());
            }
            return tracks;
        }

        public void addTrack(Track track) {
            // Null tracks and tracks with a null id are skipped, so the list holds only tracks
            // with an id.
            if(track != null && track.getId() != null) {
                getTracks().add(track);
            }
        }
    }
    
}
