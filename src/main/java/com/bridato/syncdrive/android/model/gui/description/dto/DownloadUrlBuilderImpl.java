package com.bridato.syncdrive.android.model.gui.description.dto;

import android.net.Uri;

import com.minonia.containers.builders.DownloadUrlBuilder;

import java.io.Serializable;

/**
 * Builds the download URL of a file in the user's storage, the way the file requests address it:
 * dvUrl + userPath + context token + repositoryPath + repository + filePathSuffix + path, with the
 * path ("parent/name") URL-encoded except for its slashes.
 */
public class DownloadUrlBuilderImpl implements DownloadUrlBuilder, Serializable {
    private static final long serialVersionUID = 1L;

    protected final String mDvUrl;
    protected final String mUserPath;
    protected final String mRepositoryPath;
    protected final String mFilePathSuffix;
    protected final String mContextToken;
    protected final String mRepository;
    protected final String mParentPath;
    protected final String mName;

    public DownloadUrlBuilderImpl(String dvUrl, String userPath, String repositoryPath, String filePathSuffix,
            String contextToken, String repository, String parentPath, String name) {
        mDvUrl = dvUrl;
        mUserPath = userPath;
        mRepositoryPath = repositoryPath;
        mFilePathSuffix = filePathSuffix;
        mContextToken = contextToken;
        mRepository = repository;
        mParentPath = parentPath;
        mName = name;
    }

    /** The file's path in its repository, for example "/Music/song.mp3". */
    protected final String getFilePath() {
        String parent = mParentPath == null ? "" : mParentPath;
        return parent.endsWith("/") ? parent + mName : parent + "/" + mName;
    }

    @Override
    public String getDownloadUrl() {
        return mDvUrl + mUserPath + mContextToken + mRepositoryPath + mRepository + mFilePathSuffix
                + Uri.encode(getFilePath(), "/");
    }
}
