/*
 * Describes a storage repository entry. Its name goes through a DetailFormatter when the item is
 * built, and it records whether this repository is the default. The displayed title prefers the
 * display name and falls back to the repository name.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.visitors.DescriptionVisitor;

public class RepositoryDescriptionItem extends DescriptionItem {

    private boolean mIsDefault;
    private String mRepoDisplayedName;

    private static final long serialVersionUID = 1587325915515414073L;

    public RepositoryDescriptionItem(DetailFormatter detailFormatter, String name, String displayedName, boolean isDefault) {
        super();
        // The name passes through the base setter together with the formatter rather than being
        // stored as given.
        setRepoName(detailFormatter, name);
        mRepoDisplayedName = displayedName;
        mIsDefault = isDefault;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder) {
        visitorItem.visit(this, viewHolder);
    }

    @Override
    public String getDisplayedTitle() {
        // A null or empty display name falls back to the repository name.
        return !TextUtils.isEmpty(mRepoDisplayedName) ? mRepoDisplayedName
                : getRepoName();
    }
}
