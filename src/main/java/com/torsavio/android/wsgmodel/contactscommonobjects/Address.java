package com.torsavio.android.wsgmodel.contactscommonobjects;

public class Address {

    private String address;
    private String type;
    private int index;

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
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
