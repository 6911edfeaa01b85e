/*
 * Sends an updated track. getUrl appends the id of the Track held in Request, and
 * getXMLFromRequest serializes that Track alone with BaseXMLSerializer. UpdateMusicObjectParser
 * reads the response XML, and Response holds a single Track.
 */
package com.att.eds.digitallocker.bsca.actions.music;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.UpdateMusicObjectParser;
import com.att.eds.digitallocker.bsca.actions.serializers.xml.BaseXMLSerializer;
import com.att.eds.digitallocker.bsca.model.Track;

/**
 * Implements the Update Track BSCA action
 */
public class UpdateTrack extends Action {

    public UpdateTrack() {
        // Method code 3, the same as UpdatePlaylist.
        this.setMethod(3);
    }

    @Override
    public String getUrl() {
        // The cast throws ClassCastException for another request type; a null request, track or
        // track id leaves the base URL unchanged.
        UpdateTrack.Request req = (UpdateTrack.Request) this.request;
        String url = super.getUrl();
        if(req != null && req.getTrack() != null && req.getTrack().getId() != null) {
            // For example, track id "t5" gives the base URL followed by "/t5".
            url += "/" + req.getTrack().getId();
        }

        return url;
    }

    @Override
    public void createResponseFromJSON(String json) {

    }

    @Override
    public String getXMLFromRequest() {
        BaseXMLSerializer serializer = new BaseXMLSerializer();
        // With no request set, the getTrack call throws NullPointerException; only the Track is
        // serialized, not the Request wrapper.
        return serializer.getXMLString(((Request)request).getTrack());

    }

    @Override
    protected BaseActionParser createResponseXmlParser() {
        // createInitialResponse is not overridden here, so Action's own version supplies the
        // starting response object.
        return new UpdateMusicObjectParser();
    }

    @Override
    public String getJSONFromRequest() {
        return null;
    }


    public void setRequest(UpdateTrack.Request request) {
        this.request = request;
    }

    public void setResponse(UpdateTrack.Response response) {
        this.response = response;
    }

    public static class Response extends Action.Response {

        public Track getTrack() {
            return track;
        }

        public void setTrack(Track track) {
            this.track = track;
        }

        /**
         * Package-private, so other classes in this package can assign it directly without going
         * through setTrack.
         */
        Track track;
    }

    /**
     * Request holder for update track.
     */
    public static class Request extends Action.Request {
        private Track track;

        public void setTrack(Track track) {    this.track = track;    }
        public Track getTrack() {
            return track;
        }
    }



}
