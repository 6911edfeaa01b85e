/*
 * Reads the user's default repository to support a restore: it lists the folders directly under
 * the root as MobileFolder entries and runs a one-item media search to tell whether anything is
 * there to restore. Both reads build their query on rootQuery, take the repository name from
 * ApiConfigManager and get a manager from its provider on each call; both declare ModelException
 * and pass it on to the caller. MobileFolder carries each listed folder's details and can be
 * written to and rebuilt from an Android Parcel.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.RemoteFolderManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.SearchManager;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.FileNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.ItemRepositoryQuery;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.SearchQueryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.dto.query.FolderDetailQueryParameters;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.FolderNode;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * What a restore can take from the cloud: the backup folders of the user's handsets (the folders at
 * the top of the default repository) and whether any media is there at all.
 */
@Singleton
public class RestoreUtils {

    private final ApiConfigManager configManager;

    /**
     * A provider rather than an instance: get is called on every getMobileFolders call, not at
     * construction.
     */
    private final Provider<RemoteFolderManager> folderManagerProvider;

    private final Provider<SearchManager> searchManagerProvider;

    @Inject
    public RestoreUtils(ApiConfigManager configManager,
            @Named("sync") Provider<RemoteFolderManager> folderManagerProvider,
            @Named("sync") Provider<SearchManager> searchManagerProvider) {
        this.configManager = configManager;
        this.folderManagerProvider = folderManagerProvider;
        this.searchManagerProvider = searchManagerProvider;
    }

    /**
     * Addresses the root path "/" of the default repository; both reads use it, so they look at
     * the same repository level.
     */
    private ItemRepositoryQuery rootQuery() {
        ItemRepositoryQuery query = new ItemRepositoryQuery();
        query.setRepositoryName(configManager.getDefaultRepositoryName());
        query.setPath(new Path("/"));
        return query;
    }

    /** One entry per folder at the top of the repository; null when the server gave no answer. */
    public ArrayList<MobileFolder> getMobileFolders() throws ModelException {
        FolderDetailQueryParameters params = new FolderDetailQueryParameters();
        params.setRepoName(configManager.getDefaultRepositoryName());
        // Client attributes are requested so that each subfolder's folderUid and deviceIdentifier
        // can be read below.
        params.setRetrieveClientAttributes(true);
        FolderNode root = folderManagerProvider.get().listFolder(rootQuery(), params);
        // A null answer yields null, not an empty list, so callers must tell "no answer" apart
        // from "no folders".
        if (root == null) {
            return null;
        }
        ArrayList<MobileFolder> folders = new ArrayList<MobileFolder>();
        List<FolderNode> subfolders = root.getSubfolders();
        // A null subfolder list is read as empty, so the result is then an empty list rather than
        // null.
        for (FolderNode node : subfolders == null ? Collections.<FolderNode>emptyList() : subfolders) {
            HashMap<String, String> attributes = node.getClientAttributes();
            // The node name fills both name and folderName; info is the total count as text, e.g.
            // a folder with 12 items gives info "12". Missing attributes leave folderUid and
            // deviceIdentifier null.
            folders.add(new MobileFolder(node.getName(), String.valueOf(node.getTotalCount()), node.getName(),
                    attributes == null ? null : attributes.get("folderUid"),
                    attributes == null ? null : attributes.get("deviceIdentifier")));
        }
        return folders;
    }

    /** The first media items (pictures, videos, music) of the repository; empty when there are none. */
    public List<FileNode> getRestorableItems() throws ModelException {
        FolderDetailQueryParameters params = new FolderDetailQueryParameters();
        params.setRepoName(configManager.getDefaultRepositoryName());
        // Page 1 with a count of 1 makes this a presence check rather than a full listing.
        params.setCount(1);
        params.setPage(1);
        // The three content-type terms are joined with the OR operator text from ApiConfigManager,
        // so images, videos or audio all match.
        params.setSearchQuery(new SearchQueryItem("contentType:image/*" + configManager.getOrOperator() + "contentType:video/*"
                + configManager.getOrOperator() + "contentType:audio/*"));
        SearchResult result = searchManagerProvider.get().search(rootQuery(), params);
        // A null result and a null node list both become an empty list, so this method never
        // returns null.
        return result == null || result.getNodes() == null ? Collections.<FileNode>emptyList() : result.getNodes();
    }

    /** A handset's backup folder, as the restore screens list it. */
    public static class MobileFolder implements Parcelable {

        private final String name;
        private final String info;
        private final String folderName;
        private final String folderUid;
        private final String deviceIdentifier;

        public MobileFolder(String name, String info, String folderName, String folderUid, String deviceIdentifier) {
            this.name = name;
            this.info = info;
            this.folderName = folderName;
            this.folderUid = folderUid;
            this.deviceIdentifier = deviceIdentifier;
        }

        public final String getName() {
            return name;
        }

        public final String getInfo() {
            return info;
        }

        public final String getFolderName() {
            return folderName;
        }

        public final String getFolderUid() {
            return folderUid;
        }

        public final String getDeviceIdentifier() {
            return deviceIdentifier;
        }

        /**
         * Zero, since the parcel holds only strings and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the five fields in constructor order; createFromParcel reads them back in that
         * same order, so adding or reordering a field needs both changed together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(info);
            dest.writeString(folderName);
            dest.writeString(folderUid);
            dest.writeString(deviceIdentifier);
        }

        /**
         * Android looks up this public static CREATOR field to rebuild MobileFolder objects from a
         * Parcel.
         */
        public static final Parcelable.Creator<MobileFolder> CREATOR = new Parcelable.Creator<MobileFolder>() {
            @Override
            public MobileFolder createFromParcel(Parcel in) {
                return new MobileFolder(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
            }

            @Override
            public MobileFolder[] newArray(int size) {
                return new MobileFolder[size];
            }
        };
    }
}
