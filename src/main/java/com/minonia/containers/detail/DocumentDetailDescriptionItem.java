/*
 * Adds no fields to the base item; it only routes a document to the visitor's document overload.
 */
package com.minonia.containers.detail;

import com.minonia.containers.DetailFormatter;
import com.minonia.containers.visitors.DetailDescriptionVisitor;

/** Details of a document: name, date and size. */
public class DocumentDetailDescriptionItem extends DetailDescriptionItem {

    private static final long serialVersionUID = 1L;

    @Override
    public void accept(DetailFormatter formatter, DetailDescriptionVisitor visitor) {
        visitor.visit(formatter, this);
    }
}
