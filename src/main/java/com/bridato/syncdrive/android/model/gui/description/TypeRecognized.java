/*
 * Classifies files as song, picture, movie or document from a MIME type or a file extension, and
 * maps extensions to MIME types. getTypeCategory checks the MIME type first, using prefix tests
 * and a fixed document list. It then checks the extension against built-in image and video lists
 * and against audio and document lists read from ApiConfigManager. Those configured lists load
 * only after the manager reports a CLIENT or CARRIER_AND_CLIENT config change, and until then
 * audio and document extensions never match. The extension-to-MIME table is built on the first
 * lookup.
 */
package com.bridato.syncdrive.android.model.gui.description;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TypeRecognized {

    private final ApiConfigManager apiConfigManager;

    /**
     * Matched exactly and case-sensitively by isKnownDocumentMime, so "text/plain; charset=utf-8"
     * does not match.
     */
    private final String[] documentMimeTypes = {
            "text/css", "text/html", "text/plain",
            "text/richtext", "text/rtf",
            "text/sgml", "text/tab-separated-values",
            "text/vnd.sun.j2me.app-descriptor",
            "text/x-setext", "text/xml", "application/excel",
            "application/msword", "application/pdf", "application/zip",
            "application/rtf", "application/vnd.ms-excel xlc",
            "application/vnd.ms-powerpoint", "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation" };

    /**
     * Null until loadExtensions succeeds. It is filled by splitting the configured string on bare
     * commas, so "mp3, aac" yields " aac" with its leading space.
     */
    private String[] audioExtensions;

    private final String[] imageExtensions = { "jpeg", "jpg", "gif", "png", "bmp" };

    private final String[] videoExtensions = { "mov", "mp4", "mpeg", "mpg", "wmv", "3gp", "flv", "asf", "3g2", "avi" };

    private String[] documentExtensions;

    private final String[] videoMimeTypes = {
            "video/mp4",
            "video/3gpp2",
            "video/3gpp"
    };
    
    /**
     * Guards for the two lazy loads. Once true they are never reset, so later config changes do
     * not reload this instance.
     */
    private boolean mimeTypesLoaded = false;
    private boolean extensionsLoaded = false;
    private HashMap<String, String> mimeTypes;

    @Inject
    public TypeRecognized(ApiConfigManager apiConfigManager) {
        this.apiConfigManager = apiConfigManager;
    }

    private boolean loadExtensions (){
        if (extensionsLoaded){
            return extensionsLoaded;
        }
        // The config is read only after a client-side change has been reported. For any other
        // change type the method returns false and retries on the next audio or document extension
        // check.
        if ((apiConfigManager.getConfigChangedType() == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT)
                || (apiConfigManager.getConfigChangedType() == ApiConfigUpdater.ConfigChangedType.CLIENT)) {
            audioExtensions = apiConfigManager.getAudioExtensions().split(",");
            documentExtensions = apiConfigManager.getDocumentExtensions().split(",");
            extensionsLoaded = true;
        }
        return extensionsLoaded;
    }
    
    public static boolean isImageMimeType(final String mimeType) {
        boolean imageMime = false;
        if (mimeType != null){
            imageMime = mimeType.startsWith("image/");
        }
        return imageMime;
    }

    public static boolean isAudioMimeType(final String mimeType) {
        boolean audioMime = false;
        if (mimeType != null){
            // "application/ogg" counts as audio even though it lacks the audio/ prefix.
            audioMime = mimeType.startsWith("audio/") || mimeType.equals("application/ogg");
        }
        return audioMime;
    }
    
    public final boolean isKnownDocumentMime(final String mimeType) {
        if (mimeType != null){
            for (final String knownDocumentMime : documentMimeTypes){
                if (mimeType.equals(knownDocumentMime)){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isVideoMimeType(final String mimeType) {
        boolean videoMime = false;
        if (mimeType != null){
            videoMime = mimeType.startsWith("video/");
        }
        return videoMime;
    }
    
    /**
     * Narrower than isVideoMimeType: only the three listed types pass, so "video/webm" is a video
     * MIME type but not a known one.
     */
    public final boolean isKnownVideoMime(final String mimeType) {
        if (mimeType != null){
            for (final String knownVideoMime : videoMimeTypes){
                if (mimeType.equals(knownVideoMime)){
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isImageExtension(final String extension) {

        // Extensions are compared without a leading dot, so "JPG" matches and ".jpg" does not.
        if (extension != null){
            for (final String imageExtension : imageExtensions){
                if (extension.equalsIgnoreCase(imageExtension)){
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isAudioExtension(final String extension) {
        // loadExtensions runs first, so before client config has been reported this returns false
        // and getTypeCategory moves on to the image check.
        if (extension != null && loadExtensions()){
            for (final String audioExtension : audioExtensions){
                if (extension.equalsIgnoreCase(audioExtension)){
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isVideoExtension(final String extension) {
        if (extension != null){
            for (final String videoExtension : videoExtensions){
                if (extension.equalsIgnoreCase(videoExtension)){
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isDocumentExtension(final String extension) {
        if (extension != null && loadExtensions()){
            for (final String docExtension : documentExtensions){
                if (extension.equalsIgnoreCase(docExtension)){
                    return true;
                }
            }
        }
        return false;
    }
    
    /** Returns null if neither the mimeType nor the extension is in the known
     *  audio/image/video/document types. **/
    public final String getTypeCategory(final String mimeType, final String extension) {
        // MIME checks win over extension checks, so "application/pdf" with extension "mp3" is a
        // DOCUMENT. A generic MIME type such as "application/octet-stream" matches none of the
        // MIME checks and leaves the decision to the extension.
        String typeCategory = null;
        if (isAudioMimeType(mimeType)) {
            typeCategory = "SONG";
        } else if (isImageMimeType(mimeType)) {
            typeCategory = "PICTURE";
        } else if (isVideoMimeType(mimeType)) {
            typeCategory = "MOVIE";
        } else if (isKnownDocumentMime(mimeType)) {
            typeCategory = "DOCUMENT";
        } else if (isAudioExtension(extension)) {
            typeCategory = "SONG";
        } else if (isImageExtension(extension)) {
            typeCategory = "PICTURE";
        } else if (isVideoExtension(extension)) {
            typeCategory = "MOVIE";
        } else if (isDocumentExtension(extension)) {
            typeCategory = "DOCUMENT";
        } 
        return typeCategory;
    }

    /**
     * Requires the map to exist already, as getMimeTypes creates it before any putMime call.
     */
    private void putMime(final String extension, final String mimeType) {
        mimeTypes.put(extension, mimeType);
    }

    private HashMap<String, String> getMimeTypes() {
        if (!mimeTypesLoaded){
            mimeTypes = new HashMap<String, String>();

            putMime("pdf", "application/pdf");
            putMime("rar", "application/rar");
            putMime("rdf", "application/rdf+xml");
            putMime("rss", "application/rss+xml");
            putMime("zip", "application/zip");

            putMime("doc", "application/msword");
            putMime("dot", "application/msword");
            putMime("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            putMime("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");

            putMime("xls", "application/vnd.ms-excel");
            putMime("xlt", "application/vnd.ms-excel");
            putMime("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            putMime("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");


            putMime("ppt", "application/vnd.ms-powerpoint");
            putMime("pot", "application/vnd.ms-powerpoint");
            putMime("pps", "application/vnd.ms-powerpoint");
            putMime("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
            putMime("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
            putMime("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");

            putMime("ps", "application/postscript");
            putMime("xhtml", "application/xhtml+xml");
            putMime("xmf", "audio/midi");
            putMime("mxmf", "audio/mobile-xmf");

            putMime("mpga", "audio/mpeg");
            putMime("mpega", "audio/mpeg");
            putMime("mp2", "audio/mpeg");
            putMime("mp3", "audio/mpeg");
            putMime("m4a", "audio/mpeg");

            putMime("wav", "audio/x-wav");

            putMime("bmp", "image/bmp");
            putMime("gif", "image/gif");
            putMime("jpeg", "image/jpeg");
            putMime("jpg", "image/jpeg");
            putMime("jpe", "image/jpeg");
            putMime("png", "image/png");

            putMime("csv", "text/comma-separated-values");
            putMime("css", "text/css");
            putMime("htm", "text/html");
            putMime("html", "text/html");
            putMime("323", "text/h323");
            putMime("uls", "text/iuls");
            putMime("txt", "text/plain");
            putMime("asc", "text/plain");
            putMime("text", "text/plain");
            putMime("diff", "text/plain");
            putMime("po", "text/plain");
            putMime("rtx", "text/richtext");
            putMime("rtf", "text/rtf");
            putMime("phps", "text/text");
            putMime("tsv", "text/tab-separated-values");
            putMime("xml", "text/xml");
            putMime("cls", "text/x-tex");
            putMime("vcs", "text/x-vcalendar");
            putMime("vcf", "text/x-vcard");
            putMime("3g2", "video/3gpp2");
            putMime("dv", "video/dv");

            putMime("m4v", "video/m4v");

            putMime("mpeg", "video/mpeg");
            putMime("mpg", "video/mpeg");
            putMime("mpe", "video/mpeg");
            putMime("mp4", "video/mp4");
            putMime("wm", "video/x-ms-wm");
            putMime("wmv", "video/x-ms-wmv");
            putMime("wmx", "video/x-ms-wmx");
            putMime("wvx", "video/x-ms-wvx");
            putMime("avi", "video/x-msvideo");

            putMime("wpd", "application/wordperfect");
            putMime("wps", "application/vnd.ms-works");
            putMime("wpt", "application/octet-stream");
            // Set only after every entry is in, so later calls return the filled map without
            // rebuilding it.
            mimeTypesLoaded = true;
        }
        return mimeTypes;
    }

    /**
     * Keys are lowercase and have no dot, and the lookup is case-sensitive, so "pdf" gives
     * application/pdf while "PDF", ".pdf" and null give null. An extension can pass
     * isVideoExtension and still have no entry here, as "flv" does.
     */
    public final String getMimeTypeForExtension(final String extension) {
        if (!getMimeTypes().containsKey(extension)){
            return null;
        }
        return getMimeTypes().get(extension);
    }
}
