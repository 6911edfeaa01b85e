/*
 * Implements a GET action that reports account storage. GetAccountUsageParser fills a fresh nested
 * Response with Long totals for usage, quota and each media category, and Integer item counts for
 * videos, tracks, files and images. The request adds no fields to the base request, and neither
 * serializer produces a body.
 */
package com.att.eds.digitallocker.bsca.actions.account;

import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.BaseActionParser;
import com.att.eds.digitallocker.bsca.actions.parsers.xml.GetAccountUsageParser;

/**Get account usage
 *
 */
public class GetAccountUsage extends Action {

    public GetAccountUsage(){
        super();
        setMethod(GET);

    }

    /**
     * Supplies the parser that createResponseFromXML uses, so the account-usage fields are read
     * from the reply.
     */
    protected BaseActionParser createResponseXmlParser() {
        return new GetAccountUsageParser();
    }

    /**
     * Each parse starts from a new Response, so values from a previous parse are not carried over.
     */
    protected Response createInitialResponse() {
        return new Response();
    }

    public void createResponseFromJSON(String jsonString) {

    }

    public String getXMLFromRequest() {

        return null;
    }

    public String getJSONFromRequest() {
        return null;
    }



    public void setRequest(Request request) {
        this.request=request;
    }

    public void setResponse(Response response) {
        this.response=response;
    }

    public Response getResponse() {

        // The cast depends on the stored response being this class's Response.
        // createInitialResponse and the nested-class lookup in Action.getResponse both create that
        // type.
        return (Response) super.getResponse();
    }


     public static class Request extends Action.Request{

    }

    /**
     * Fields remain null until the parser or a caller sets them, so callers must check for null
     * before unboxing.
     */
    public static class Response extends Action.Response{

        private Long usage;

        private Long quota;

        private Long images;

        private Long movies;

        private Long music;

        private Long files;

        private Integer videoCount;

        private Integer trackCount;

        private Integer fileCount;

        private Integer imageCount;

        public Long getUsage() {
            return usage;
        }

        public void setUsage(Long usage) {
            this.usage = usage;
        }

        public Long getQuota() {
            return quota;
        }

        public void setQuota(Long quota) {
            this.quota = quota;
        }

        public Long getImages() {
            return images;
        }

        public void setImages(Long images) {
            this.images = images;
        }

        public Long getMovies() {
            return movies;
        }

        public void setMovies(Long movies) {
            this.movies = movies;
        }

        public Long getMusic() {
            return music;
        }

        public void setMusic(Long music) {
            this.music = music;
        }

        public Long getFiles() {
            return files;
        }

        public void setFiles(Long files) {
            this.files = files;
        }

        public Integer getVideoCount() {
            return videoCount;
        }

        public void setVideoCount(Integer videoCount) {
            this.videoCount = videoCount;
        }

        public Integer getTrackCount() {
            return trackCount;
        }

        public void setTrackCount(Integer trackCount) {
            this.trackCount = trackCount;
        }

        public Integer getFileCount() {
            return fileCount;
        }

        public void setFileCount(Integer fileCount) {
            this.fileCount = fileCount;
        }

        public void setImageCount(Integer imageCount) {
            this.imageCount=imageCount;
        }

        public Integer getImageCount() {
            return imageCount;
        }
    }
}
