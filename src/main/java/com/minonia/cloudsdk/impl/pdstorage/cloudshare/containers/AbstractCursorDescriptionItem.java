package com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers;

import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.AbstractDescriptionItem;

/**
 * Base for share items shown through a cursor. T is the view-holder type that acceptVisitor
 * receives, and each subclass fixes it.
 */
public abstract class AbstractCursorDescriptionItem<T> extends AbstractDescriptionItem {
    /**
     * Serial.
     */
    private static final long serialVersionUID = -3726345971545728476L;

    /**
     * Next reference.
     */
    protected static final String NEXT_REF = "next";

    /**
     * Accept visitor.
     *
     * @param visitor the visitor.
     * @param holder  the view holder.
     */
    public abstract void acceptVisitor(ShareVisitor visitor, T holder);


}
