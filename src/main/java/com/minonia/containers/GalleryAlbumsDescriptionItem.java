/*
 * Represents a gallery album group that mixes images and videos. It shows its collection name and
 * reports the combined image-video group key and the GALLERY_ALBUM type. It dispatches to the
 * visitor's gallery overload, and equality rests on the group UID alone.
 */
package com.minonia.containers;

import com.minonia.containers.visitors.DescriptionVisitor;

public class GalleryAlbumsDescriptionItem extends GroupDescriptionItem {

    private static final long serialVersionUID = -3202465491110172300L;

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof GalleryAlbumsDescriptionItem) {
            GalleryAlbumsDescriptionItem other = (GalleryAlbumsDescriptionItem) o;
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
        return GroupDescriptionItemType.GALLERY_ALBUM;
    }

    @Override
    public String getKeyOfGroupDescriptionItemType() {
        return GroupDescriptionItem.GROUP_TYPE_GALLERY;
    }
}
