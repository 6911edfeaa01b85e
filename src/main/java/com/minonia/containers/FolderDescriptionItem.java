/*
 * Describes one folder entry of a containers listing. On top of the base item data it holds a
 * parent path, a share location, a sub-folder link and a repository display name. The mode chosen
 * at construction marks the item as a plain folder or a go-back entry. Rendering goes through
 * acceptVisitor, which hands the item to the visitor's folder overload together with the view
 * holder.
 */
package com.minonia.containers;

import android.text.TextUtils;

import com.minonia.containers.visitors.DescriptionVisitor;

public class FolderDescriptionItem extends DescriptionItem {

    public static final String TYPE = "FOLDER";
    private static final long serialVersionUID = -4273343521796208826L;
    /**
     * Mode values passed to the constructor and setMode; nothing in this class checks that the
     * mode is one of them.
     */
    public static final int MODE_FOLDER = 1;
    public static final int MODE_GOBACK = 2;
    private int mMode;
    private String mParentPath;
    private String mShareLocation;
    private String mSubFolderLink;
    /**
     * Read back through notHandsetRootFolder; the flag is only stored here and no logic in this
     * class uses it.
     */
    private boolean mRootFolderNotHandset;
    private String mRepoDisplayedName;

    public FolderDescriptionItem(int mode) {
        super();
        this.mMode = mode;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public void setRootFolderNotHandset(boolean rootFolderNotHandset) {
        mRootFolderNotHandset = rootFolderNotHandset;
    }

    public boolean notHandsetRootFolder() {
        return mRootFolderNotHandset;
    }

    public void setParentPath(String parentPath) {
        this.mParentPath = parentPath;
    }

    @Override
    public String getDisplayedTitle() {
        // A folder shows its raw title, unlike group items, which show their collection name.
        return getTitle();
    }

    @Override
    public String getParentPath() {
        return mParentPath;
    }

    public void setShareLocation(String shareLocation) {
        this.mShareLocation = shareLocation;
    }

    public String getShareLocation() {
            return mShareLocation;
    }

    public void setSubFolderLink(String subFolderLink) {
        this.mSubFolderLink = subFolderLink;
    }

    public String getSubFolderLink() {
        return mSubFolderLink;
    }

    @Override
    public String getFileType() {
        return TYPE;
    }

    public void setRepoDisplayedName(String repoDisplayedName) {
        this.mRepoDisplayedName = repoDisplayedName;
    }

    public String getRepoDisplayedName() {
        return mRepoDisplayedName;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder) {
        visitorItem.visit(this, viewHolder);
    }

    @Override
    public boolean equals(Object o) {
        // common field for those objects is : getParentPath + getTitle
        boolean result = false;
        if (o instanceof FolderDescriptionItem) {
            FolderDescriptionItem other = (FolderDescriptionItem) o;
            // Equality needs a non-empty parent path and title on both sides. If any of the four
            // is empty the result is false, even when o is this same object. Two folders with
            // equal titles under different parent paths are not equal.
            if (!TextUtils.isEmpty(getParentPath()) && !TextUtils.isEmpty(getTitle())
                    && !TextUtils.isEmpty(other.getParentPath()) && !TextUtils.isEmpty(other.getTitle())) {
                result = getParentPath().equals(other.getParentPath()) && getTitle().equals(other.getTitle());
            }
        }
        return result;
    }

}
