package com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req;

/**
 * Carries only a repository name, which stays null until set.
 */
public class ItemRepositoryQuery {

    private String repositoryName;
    
    public final String getRepositoryName() {
        return repositoryName;
    }

    public final void setRepositoryName(String respositoryName) {
        this.repositoryName = respositoryName;
    }

}
