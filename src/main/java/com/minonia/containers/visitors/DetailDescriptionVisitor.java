package com.minonia.containers.visitors;

import com.minonia.containers.DetailFormatter;
import com.minonia.containers.detail.CollectionDetailDescriptionItem;
import com.minonia.containers.detail.DocumentDetailDescriptionItem;
import com.minonia.containers.detail.FolderDetailDescriptionItem;
import com.minonia.containers.detail.MovieDetailDescriptionItem;
import com.minonia.containers.detail.NotSupportedDetailDescriptionItem;
import com.minonia.containers.detail.PictureDetailDescriptionItem;
import com.minonia.containers.detail.SongDetailDescriptionItem;

/**
 * Turns each kind of detail item into the rows of a detail screen; items call back the overload
 * of their own type from accept.
 */
public interface DetailDescriptionVisitor {
    void visit(DetailFormatter formatter, SongDetailDescriptionItem item);

    void visit(DetailFormatter formatter, MovieDetailDescriptionItem item);

    void visit(DetailFormatter formatter, DocumentDetailDescriptionItem item);

    void visit(DetailFormatter formatter, NotSupportedDetailDescriptionItem item);

    void visit(DetailFormatter formatter, FolderDetailDescriptionItem item);

    void visit(DetailFormatter formatter, PictureDetailDescriptionItem item);

    void visit(DetailFormatter formatter, CollectionDetailDescriptionItem item);
}
