/*
 * Builds a scheme-prefixed address for a file, folder, playlist or playlist item and caches it in
 * mUri after the first call. File and folder addresses join repository, parent path and name and
 * pass the result through the formatter's escapeFileName; playlist items escape only the name.
 * Which fields are filled depends on the constructor used.
 */
package com.bridato.syncdrive.android.model.gui.description.dto;

import com.minonia.containers.DetailFormatter;
import com.minonia.containers.builders.UriBuilder;

import java.io.Serializable;

public class UriBuilderImpl implements UriBuilder, Serializable {

    private static final long serialVersionUID = -2091152255020197236L;

    public UriBuilderImpl(String uid, String repository, String path, String name,
            UriBuilderImpl.UriType uriType) {
        this.mUid = uid;
        this.mRepository = repository;
        this.mParentPath = path;
        this.mName = name;
        this.mUriType = uriType;
    }

    /**
     * Leaves repository, parent path and name null, so it suits the playlist type, which reads
     * only the uid.
     */
    public UriBuilderImpl(String uid, UriBuilderImpl.UriType uriType) {
        this.mUid = uid;
        this.mUriType = uriType;
    }

    public UriBuilderImpl(String uid, String playlistName, UriBuilderImpl.UriType uriType) {
        this.mUid = uid;
        this.mName = playlistName;
        this.mUriType = uriType;
    }

    private final UriBuilderImpl.UriType mUriType;
    private String mUri;
    private final String mUid;
    private String mRepository;
    private String mParentPath;
    private String mName;

    @Override
    public String getUri(DetailFormatter detailFormatter) {
        if (mUri == null) {
            if (mUriType == UriBuilderImpl.UriType.FILE) {
                mUri = String.format("%s%s:%s", "dv-file://", mUid, detailFormatter.escapeFileName(
                        String.format("%s%s/%s", mRepository, mParentPath, mName)));
            } else if (mUriType == UriBuilderImpl.UriType.FOLDER) {
                mUri = String.format("%s%s:%s", "dv-folder://", mUid, detailFormatter.escapeFileName(
                        String.format("%s%s/%s", mRepository, mParentPath, mName)));
            } else if (mUriType == UriBuilderImpl.UriType.PLAYLIST) {
                // Playlists use no formatter, so the address is just the scheme followed by the
                // uid.
                mUri = String.format("%s%s", "dv-playlist://", mUid);
            } else if (mUriType == UriBuilderImpl.UriType.PLAYLIST_ITEM) {
                mUri = String.format("%s%s/%s", "dv-playlist-file://", mUid,
                        detailFormatter.escapeFileName(mName));
            }
        }
        return mUri;
    }

    public enum UriType {
        FILE,
        FOLDER,
        PLAYLIST,
        PLAYLIST_ITEM
    }
}
