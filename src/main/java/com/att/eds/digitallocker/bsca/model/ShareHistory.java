/*
 * Holds one share event as a bean filled through setters, and filters and orders lists of such
 * events. sortAndPrune copies into a new list only the events for which hasAvailableContent finds
 * an item with a non-empty id, then sorts that copy with NEWEST_FIRST. getFilteringComparator
 * hands out the same comparator, so other sorts match this order. The caller's list is only read,
 * never reordered.
 */
package com.att.eds.digitallocker.bsca.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Corresponds to ShareHistoryType object defined in an API JSON: one share event, with its
 * recipients and the items and groups that were shared. Each list stays null until its first entry.
 */
public class ShareHistory {

    private String shareEventId;
    private Date shareTime;
    private String shareCode;
    private String shareMessage;
    private Recipient.Type recipientType;
    private List<String> recipientEmails;
    private List<Media> media;
    private List<Track> tracks;
    private List<File> files;
    private List<Album> albums;
    private List<Playlist> playlists;
    private List<Folder> folders;
    private int count;
    private int total;

    /**
     * Newest share first; shares without a time come last.
     */
    private static final Comparator<ShareHistory> NEWEST_FIRST = new Comparator<ShareHistory>() {
        @Override
        public int compare(ShareHistory lhs, ShareHistory rhs) {
            if (lhs.shareTime == null || rhs.shareTime == null) {
                // Returns 0 when both times are null, 1 when only lhs is null and -1 when only rhs
                // is null, so an undated share always sorts after a dated one and the order stays
                // consistent for Collections.sort.
                return lhs.shareTime == rhs.shareTime ? 0 : (lhs.shareTime == null ? 1 : -1);
            }
            // The operands are swapped so that a later time compares lower: a share at 10:00 gives
            // -1 against one at 09:00 and comes first.
            return rhs.shareTime.compareTo(lhs.shareTime);
        }
    };

    public static Comparator<ShareHistory> getFilteringComparator() {
        return NEWEST_FIRST;
    }

    /**
     * Returns a new list, newest share first, without the shares none of whose items is left (the
     * parser gives removed items an empty id).
     */
    public static List<ShareHistory> sortAndPrune(List<ShareHistory> shareHistory) {
        List<ShareHistory> result = new ArrayList<ShareHistory>();
        // Neither shareHistory nor any of its entries may be null, since both are dereferenced
        // here.
        for (ShareHistory history : shareHistory) {
            if (history.hasAvailableContent()) {
                result.add(history);
            }
        }
        // Sorting runs after filtering, so only kept entries are compared; Collections.sort is
        // stable, so shares with equal times keep their input order.
        Collections.sort(result, NEWEST_FIRST);
        return result;
    }

    /**
     * Stops at the first qualifying item; with all six lists null or empty it returns false.
     */
    private boolean hasAvailableContent() {
        List<List<? extends BscaObject>> lists = new ArrayList<List<? extends BscaObject>>();
        // The explicit type argument lets the six lists of different item types go into one list
        // of lists.
        Collections.<List<? extends BscaObject>>addAll(lists, media, tracks, files, albums, playlists, folders);
        for (List<? extends BscaObject> list : lists) {
            // A null list is skipped rather than treated as an error, since a list stays null
            // until its first entry.
            if (list != null) {
                for (BscaObject item : list) {
                    // Items must not be null; a list whose first item has an empty id and whose
                    // second has a non-empty one still yields true.
                    if (item.getId() != null && item.getId().length() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isEmailRecipientType() {
        // Yields false when no recipient type was set.
        return recipientType == Recipient.Type.EMAIL;
    }

    public String getShareEventId() {
        return shareEventId;
    }

    public void setShareEventId(String shareEventId) {
        this.shareEventId = shareEventId;
    }

    public Date getShareTime() {
        return shareTime;
    }

    public void setShareTime(Date shareTime) {
        this.shareTime = shareTime;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(String shareMessage) {
        this.shareMessage = shareMessage;
    }

    public Recipient.Type getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(Recipient.Type recipientType) {
        this.recipientType = recipientType;
    }

    public List<String> getRecipientEmails() {
        return recipientEmails;
    }

    public void setRecipientEmails(List<String> recipientEmails) {
        this.recipientEmails = recipientEmails;
    }

    public List<Media> getMedia() {
        return media;
    }

    public void setMedia(List<Media> media) {
        this.media = media;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(List<File> files) {
        this.files = files;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
    }

    public List<Folder> getFolders() {
        return folders;
    }

    public void setFolders(List<Folder> folders) {
        this.folders = folders;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
