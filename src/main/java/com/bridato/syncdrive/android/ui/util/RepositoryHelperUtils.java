/*
 * Translates internal repository names into the names shown to users, using two parallel
 * string-array resources matched by index.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.res.Resources;

import com.bridato.syncdrive.android.model.util.RepositoryHelper;
import com.bridato.syncdrive.android.ui.R;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RepositoryHelperUtils implements RepositoryHelper {

    protected final Resources resources;

    @Inject
    public RepositoryHelperUtils(Resources resources) {
        super();
        this.resources = resources;
    }

    @Override
    public final String mapToDisplayName(String reposName) {
        String[] fullReposNames = resources.getStringArray(R.array.full_repository_names);
        String[] displayReposNames = resources.getStringArray(R.array.display_repository_names);
        if (fullReposNames.length == displayReposNames.length) {
            for (int i = 0; i < fullReposNames.length; i++) {
                if (fullReposNames[i].equalsIgnoreCase(reposName)) {
                    reposName = displayReposNames[i];
                    break;
                }
            }
        }
        return reposName;
    }
}
