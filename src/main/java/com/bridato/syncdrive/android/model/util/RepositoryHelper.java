package com.bridato.syncdrive.android.model.util;

/**
 * Gives the name shown to the user for a repository name of the server.
 */
public interface RepositoryHelper {

    /** The display name of the repository; the name itself where none is known. */
    String mapToDisplayName(String reposName);
}
