package com.att.eds.digitallocker.bsca.model;

/**
 * The fields that every entry of a profile's lists (photos, addresses, emails, phones, web urls,
 * im contacts, organizations, associations) carries: an id, a type and the preferred flag.
 */
public class ProfileListItem {

    String id;
    String type;
    /**
     * Null when the service sent no flag.
     */
    Boolean isPreferred;

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A missing flag reads as false.
     */
    public boolean getIsPreferred() {
        return Boolean.TRUE.equals(isPreferred);
    }

    public void setIsPreferred(Boolean isPreferred) {
        this.isPreferred = isPreferred;
    }
}
