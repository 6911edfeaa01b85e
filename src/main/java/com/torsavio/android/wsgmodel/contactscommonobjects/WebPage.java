package com.torsavio.android.wsgmodel.contactscommonobjects;

public class WebPage {

    private String url;
    private String type;
    private int index;

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * Type label, one of the names of the matching type enum.
     */
    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    /**
     * Position of this entry among the entries of the same type.
     */
    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

}
