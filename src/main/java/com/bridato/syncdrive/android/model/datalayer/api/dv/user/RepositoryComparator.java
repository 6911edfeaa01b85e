/*
 * Orders repositories so the one named preferredName comes first and the rest follow by
 * case-sensitive natural order of their names.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.RepositoryItem;

import java.util.Comparator;

public class RepositoryComparator implements Comparator {
    private final String preferredName;

    @Override
    public int compare(final Object lhs, final Object rhs) {
        // A raw Comparator: any argument that is not a RepositoryItem throws ClassCastException
        // here.
        final RepositoryItem sdkRepo1 = (RepositoryItem) lhs;
        final RepositoryItem sdkRepo2 = (RepositoryItem) rhs;
        // E.g. with preferred name Main, the names b, Main, a sort to Main, a, b; two preferred
        // entries compare equal.
        if (sdkRepo1.getName().equals(preferredName)) {
            return sdkRepo2.getName().equals(preferredName) ? 0 : -1;
        } else if (sdkRepo2.getName().equals(preferredName)) {
            return 1;
        } else {
            return sdkRepo1.getName().compareTo(sdkRepo2.getName());
        }
    }

    public RepositoryComparator(final String preferredName) {
        // A null preferred name is stored as an empty string.
        this.preferredName = preferredName == null ? "" : preferredName;
    }
}
