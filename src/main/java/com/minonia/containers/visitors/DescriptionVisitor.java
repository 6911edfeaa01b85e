/*
 * Declares one binding callback per concrete description item, each taking the item and the holder
 * whose views it fills. It also declares calls that take no item at all. Items pick the overload
 * by their own static type from acceptVisitor, so adding a new item kind means adding an overload
 * here. Every implementation must then handle that kind as well.
 */
package com.minonia.containers.visitors;

import com.minonia.containers.ContainersViewHolder;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DocumentDescriptionItem;
import com.minonia.containers.FolderDescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.NotSupportedDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.RepositoryDescriptionItem;
import com.minonia.containers.SongDescriptionItem;
import com.minonia.containers.SongGroupsDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;

/**
 * Binds each kind of description item to the views of a holder; items call back the overload
 * of their own type from acceptVisitor.
 */
public interface DescriptionVisitor {
    /**
     * Takes the base DescriptionItem rather than a concrete kind, so it can be called for any item
     * without the item's own dispatch.
     */
    void visitDescriptionItem(DescriptionItem item, ContainersViewHolder holder);

    void visit(DocumentDescriptionItem item, ContainersViewHolder holder);

    void visit(FolderDescriptionItem item, ContainersViewHolder holder);

    void visit(GalleryAlbumsDescriptionItem item, ContainersViewHolder holder);

    void visit(MovieDescriptionItem item, ContainersViewHolder holder);

    void visit(NotSupportedDescriptionItem item, ContainersViewHolder holder);

    void visit(PictureAlbumsDescriptionItem item, ContainersViewHolder holder);

    void visit(PictureDescriptionItem item, ContainersViewHolder holder);

    void visit(RepositoryDescriptionItem item, ContainersViewHolder holder);

    /**
     * The song and song-group overloads are the only ones with an isListMode argument. The caller
     * decides per call which mode these two kinds are bound in.
     */
    void visit(SongDescriptionItem item, ContainersViewHolder holder, boolean isListMode);

    void visit(SongGroupsDescriptionItem item, ContainersViewHolder holder, boolean isListMode);

    void visit(TimeLineDescriptionItem item, ContainersViewHolder holder);

    void visit(VideoCollectionsDescriptionItem item, ContainersViewHolder holder);

    /**
     * This call and the three after it take no item or holder, so whatever they change belongs to
     * the visitor itself, not to one bound row.
     */
    void visitFlag(boolean isHighlighted);

    void setSelectionMode(boolean selectionMode);

    void setLoadingEnabled(boolean loadingEnabled);

    void release();
}
