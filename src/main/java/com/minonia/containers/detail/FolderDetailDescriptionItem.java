package com.minonia.containers.detail;

import com.minonia.containers.DetailFormatter;
import com.minonia.containers.visitors.DetailDescriptionVisitor;

/** Details of a folder: its date and the number of files in it. */
public class FolderDetailDescriptionItem extends DetailDescriptionItem {

    private static final long serialVersionUID = 1L;

    private int totalCount;

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getFileCount() {
        return totalCount;
    }

    @Override
    public void accept(DetailFormatter formatter, DetailDescriptionVisitor visitor) {
        visitor.visit(formatter, this);
    }
}
