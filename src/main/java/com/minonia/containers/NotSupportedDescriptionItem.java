package com.minonia.containers;

import com.minonia.containers.visitors.DescriptionVisitor;

/**
 * A file whose type the app can list but not open.
 */
public class NotSupportedDescriptionItem extends DescriptionItem {

    public static final String TYPE = "NOT_SUPPORTED";
    private static final long serialVersionUID = 1841735082519372318L;

    @Override
    public String getFileType() {
        return TYPE;
    }

    @Override
    public void acceptVisitor(DescriptionVisitor visitorItem, ContainersViewHolder viewHolder) {
        visitorItem.visit(this, viewHolder);
    }
}
