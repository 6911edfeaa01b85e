package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;

/**
 * Carries a repository name, set directly or taken from the link of the item a path is set for.
 */
public class ItemRepositoryQuery {

    private String repositoryName;
    
    public final String getRepositoryName() {
        return repositoryName;
    }

    public final void setRepositoryName(String respositoryName) {
        this.repositoryName = respositoryName;
    }

    private RepositoryItem repository;

    private Path path;

    public final String getName() {
        return repositoryName;
    }

    public final String getId() {
        return repositoryName;
    }

    /** The "devicedisplayname" attribute of the repository when there is one, else its name. */
    public final String getDisplayName() {
        if (repository != null && repository.hasAttribute("devicedisplayname")) {
            return repository.getAttribute("devicedisplayname");
        }
        return repositoryName;
    }

    public final String getRepository() {
        return repositoryName;
    }

    public final void setRepository(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public final void setRepository(RepositoryItem repository) {
        this.repository = repository;
        if (repository != null) {
            this.repositoryName = repository.getName();
        }
    }

    public final Path getParentPath() {
        return path;
    }

    /** The item's link also names its repository, which is taken unless one was set. */
    public final void setPath(Path path) {
        this.path = path;
        if (repositoryName == null && path != null && path.getPath() != null && path.getPath().contains("/repository/")) {
            repositoryName = path.getRepositoryName();
        }
    }
}
