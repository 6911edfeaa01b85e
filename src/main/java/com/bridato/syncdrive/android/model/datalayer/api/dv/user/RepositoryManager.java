/*
 * Declares fetching the list of repositories and loading repositories through a RepositoryHelper;
 * both may fail with ModelException.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;
import com.bridato.syncdrive.android.model.util.RepositoryHelper;

import java.util.ArrayList;

public interface RepositoryManager {
	public ArrayList<RepositoryItem> getRepositories()  throws ModelException;
	public void loadRepositories(RepositoryHelper mRepositoryHelper) throws ModelException;

}
