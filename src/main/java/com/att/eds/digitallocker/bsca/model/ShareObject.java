/*
 * Plain holder for one share request, with each getter returning and each setter storing the value
 * exactly as given: there are no checks, defaults or copies, so any field never set stays null and
 * lists passed in are kept by reference. The content is named by separate id lists per kind, the
 * recipients by an email target and a list of SNS targets held side by side, and three strings
 * carry the text.
 */
package com.att.eds.digitallocker.bsca.model;

import java.util.List;

/**
 * Corresponds to ShareType object defined in an API JSON: what is shared (ids of media, tracks,
 * files and groups), how (an email target or SNS targets) and with which message.
 */
public class ShareObject {

    /**
     * Left null in the privacy field unless setPrivacy is called; nothing here chooses a default
     * value.
     */
    public enum PrivacyType {
        PRIVATE, PUBLIC
    }

    String title;
    String description;
    String shareMessage;
    /**
     * Email and sns are independent fields: nothing in this class requires one of them or keeps
     * both from being set.
     */
    ShareEmailTarget email;
    List<ShareSNSTarget> sns;
    /**
     * Only sent with a share to an "MS" SNS target.
     */
    PrivacyType privacy;
    /**
     * A null list and an empty list stay different states here, since the setters store whatever
     * they are given.
     */
    List<String> media;
    List<String> tracks;
    List<String> files;
    List<String> albums;
    List<String> playlists;
    List<String> folders;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public ShareEmailTarget getEmail() {
        return email;
    }

    public void setEmail(ShareEmailTarget email) {
        this.email = email;
    }

    public List<ShareSNSTarget> getSns() {
        return sns;
    }

    public void setSns(List<ShareSNSTarget> sns) {
        this.sns = sns;
    }

    public PrivacyType getPrivacy() {
        return privacy;
    }

    public void setPrivacy(PrivacyType privacy) {
        this.privacy = privacy;
    }

    public List<String> getMedia() {
        return media;
    }

    /**
     * Keeps the caller's own list, so later changes made to it show through getMedia.
     */
    public void setMedia(List<String> media) {
        this.media = media;
    }

    public List<String> getTracks() {
        return tracks;
    }

    public void setTracks(List<String> tracks) {
        this.tracks = tracks;
    }

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public List<String> getAlbums() {
        return albums;
    }

    public void setAlbums(List<String> albums) {
        this.albums = albums;
    }

    public List<String> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<String> playlists) {
        this.playlists = playlists;
    }

    public List<String> getFolders() {
        return folders;
    }

    public void setFolders(List<String> folders) {
        this.folders = folders;
    }
}
