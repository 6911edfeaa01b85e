/*
 * Represents a picture album group. It shows its collection name, reports the "image" key and the
 * PICTURE_ALBUM type, and dispatches to the visitor's picture-album overload. Equality, like the
 * other album-style groups, rests on the group UID alone.
 */
package com.minonia.containers;

import com.minonia.containers.visitors.DescriptionVisitor;

public class PictureAlbumsDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = 1965752064670156887L;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof PictureAlbumsDescriptionItem) {
            PictureAlbumsDescriptionItem other = (PictureAlbumsDescriptionItem) o;
            // Only the group UID is compared. A null UID on this item raises NullPointerException,
            // while a null UID on the other item gives false.
            result = getGroupUID().equals(other.getGroupUID());
        }
        return result;
    }

    @Override
    public String getDisplayedTitle() {
        return getCollectionName();
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder) {
        visitorItem.visit(this, viewHolder);
    }

    @Override
    public GroupDescriptionItemType getGroupDescriptionItemType() {
        return GroupDescriptionItemType.PICTURE_ALBUM;
    }

    @Override
    public String getKeyOfGroupDescriptionItemType() {
        return GroupDescriptionItem.GROUP_TYPE_PICTURE;
    }
}
