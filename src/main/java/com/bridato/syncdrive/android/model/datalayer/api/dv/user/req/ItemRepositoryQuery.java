package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.RepositoryItem;

/**
 * Names the repository a request works on, and optionally the path inside it. The repository
 * name doubles as its id on the service.
 */
public class ItemRepositoryQuery {

    private String repositoryName;

    private RepositoryItem repository;

    private Path path;

    public final String getRepositoryName() {
        return repositoryName;
    }

    public final void setRepositoryName(String respositoryName) {
        this.repositoryName = respositoryName;
    }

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

    public final void setPath(Path path) {
        this.path = path;
    }
}
