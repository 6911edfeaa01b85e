package com.torsavio.android.wsgmodel.contactscommonobjects;

public class Email {

    private String emailAddress;
    private String type;
    private int index;

    public final String getEmailAddress() {
        return emailAddress;
    }

    public final void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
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
