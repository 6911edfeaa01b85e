/*
 * Builds an add-tracks request for one playlist: getUrl appends the playlist id held in Request to
 * the base URL, and getXMLFromRequest hands the whole Request to BaseXMLSerializer to make the XML
 * body. Tracks are collected through addTrack, which keeps only non-null tracks that have an id.
 * RemoveTracks reuses this Request type.
 */
package com.att.eds.digitallocker.bsca.actions.music;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Add Tracks to Playlist BSCA Action
 */
public class AddTracksToPlaylist extends Action {

    public AddTracksToPlaylist() {
        // Method code 2, the same code CreatePlaylist and RemoveTracks pass to setMethod.
        this.setMethod(2);
    }

    @Override
    public String getUrl() {
        // The cast throws ClassCastException if request holds another Action.Request subtype; a
        // null request passes the cast and leaves the base URL unchanged.
        AddTracksToPlaylist.Request req = (AddTracksToPlaylist.Request) this.request;
        String url = super.getUrl();
        if(req != null && req.getPlaylistId() != null) {
            // With playlistId "42" the result is the base URL followed by "/42"; a null id adds
            // nothing.
            url += "/" + req.getPlaylistId();
        }

        return url;
    }
    @Override
    public void createResponseFromJSON(String json) {

    }

    @Override
    public String getXMLFromRequest() {
        BaseXMLSerializer serializer = new BaseXMLSerializer();
        // The Request object itself is serialized, not only its track list.
        return serializer.getXMLString((Request) request);

    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }


    public void setRequest(AddTracksToPlaylist.Request request) {
        this.request = request;
    }


    public void setResponse(AddTracksToPlaylist.Response response) {
        this.response = response;
    }

    /**
     * Response holder for the AddTracksToPlaylist Action.
     *
     */
    public static class Response extends Action.Response {

    }

    /**
     * Request holder for the AddTracksToPlaylist Action
     *
     */
    public static class Request extends Action.Request {
        private String playlistId;
        private List<Track> tracks;

        public void setPlaylistId(String id) {    this.playlistId = id;    }
        public String getPlaylistId() {
            return playlistId;
        }

        public void setTracks(List<Track> tracks) {
            this.tracks =tracks;
        }

        public List<Track> getTracks() {
            // Lazily creates an empty list so callers and addTrack never get null; a list given to
            // setTracks is kept as that same reference, so later adds go into the caller's list.
            if (tracks == null) {
                setTracks(new ArrayList<Track>());
            }
            return tracks;
        }

        public void addTrack(Track track) {
            // Null tracks and tracks with a null id are dropped without error.
            if(track != null && track.getId() != null) {
                getTracks().add(track);
            }
        }
    }

}
