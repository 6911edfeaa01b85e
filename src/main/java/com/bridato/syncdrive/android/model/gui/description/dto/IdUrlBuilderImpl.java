package com.bridato.syncdrive.android.model.gui.description.dto;

import android.net.Uri;

import com.minonia.containers.builders.IdUrlBuilder;

/**
 * Builds the id path of a file in the user's storage: its download URL without the context token,
 * so that the id stays the same when the token changes.
 */
public class IdUrlBuilderImpl extends DownloadUrlBuilderImpl implements IdUrlBuilder {
    private static final long serialVersionUID = 1L;

    public IdUrlBuilderImpl(String dvUrl, String userPath, String repositoryPath, String filePathSuffix,
            String contextToken, String repository, String parentPath, String name) {
        super(dvUrl, userPath, repositoryPath, filePathSuffix, contextToken, repository, parentPath, name);
    }

    @Override
    public String getIdPathFile() {
        return mDvUrl + mUserPath + mRepositoryPath + mRepository + mFilePathSuffix + Uri.encode(getFilePath(), "/");
    }
}
