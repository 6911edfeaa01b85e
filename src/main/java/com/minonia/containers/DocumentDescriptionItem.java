/*
 * Marks a listed file as a document: getFileType reports the DOCUMENT tag, the shown title is the
 * plain title, and acceptVisitor hands the item itself to the visitor.
 */
package com.minonia.containers;

import com.minonia.containers.visitors.DescriptionVisitor;

public class DocumentDescriptionItem extends DescriptionItem {

    public static final String TYPE = "DOCUMENT";
    private static final long serialVersionUID = -8530410372514624370L;

    @Override
    public String getFileType() {
        return TYPE;
    }

    @Override
    public String getDisplayedTitle() {
        return getTitle();
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder) {
        visitorItem.visit(this, viewHolder);
    }
}
