/*
 * Reads a timeline listing of media, tracks and files. It supplies GetTimelineParser as the
 * response parser and a fresh Response as the starting object. The Response keeps a count plus
 * three lists that are created on first access and grow through add methods that drop entries with
 * no id. The Request declares no fields.
 */
package com.att.eds.digitallocker.bsca.actions.timeline;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetTimelineParser;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Track;

import java.util.ArrayList;
import java.util.List;

public class GetTimeline extends Action {

    public GetTimeline() {
        super();
        
        setMethod(1);
    }
    
    @Override
    protected BaseActionParser createResponseXmlParser() {
        return new GetTimelineParser();
    }
    
    @Override
    protected Response createInitialResponse() {
        return new Response();
    }

    @Override
    public void createResponseFromJSON(String responseString) {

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

    @Override
    public Response getResponse() {
        return (Response) super.getResponse();
    }
    
    /**
     * The model for the Get Timeline response
     */
    public static class Response extends Action.Response {
        
        /**
         * Set separately from the lists, so it need not equal the number of entries actually
         * added.
         */
        private int count;
        private List<Media> media;
        private List<Track> tracks;
        private List<File> files;
        
        public int getCount() {
            return count;
        }
        
        public void setCount(int count) {
            this.count = count;
        }
        
        /**
         * The setters are private, so outside code cannot swap the lists or set them to null; the
         * lazy getters are the only place they are created.
         */
        private void setMedia(List<Media> media) {
            this.media = media;
        }
        
        /**
         * Never returns null: the first call allocates an empty list and later calls return that
         * same list, so callers can add to it directly and skip the id check in addMedia.
         */
        public List<Media> getMedia() {
            if(media == null) {
                setMedia(new ArrayList<Media>());
            }
            return media;
        }
        
        private void setTracks(List<Track> tracks) {
            this.tracks = tracks;
        }
        
        public List<Track> getTracks() {
            if(tracks == null) {
                setTracks(new ArrayList<Track>());
            }
            return tracks;
        }

        private void setFiles(List<File> files) {
            this.files = files;
        }

        public List<File> getFiles() {
            if(files == null) {
                setFiles(new ArrayList<File>());
            }
            return files;
        }

        /**
         * Skips a null item or one whose getId() is null. For example, a Media with no id leaves
         * the list untouched, and if the list was never read it stays unallocated.
         */
        public void addMedia(Media media) {
            if(media != null && media.getId() != null) {
                getMedia().add(media);
            }
        }
        
        public void addTrack(Track track) {
            if(track != null && track.getId() != null) {
                getTracks().add(track);
            }
        }

        public void addFile(File file) {
            if(file != null && file.getId() != null) {
                getFiles().add(file);
            }
        }
    }

    public static class Request extends Action.Request {
        
    }
    
}
