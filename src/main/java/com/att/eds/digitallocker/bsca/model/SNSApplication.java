package com.att.eds.digitallocker.bsca.model;

/**
 * A social network the app can share to, named by its Recipient.Type tag name (for example "FB").
 */
public class SNSApplication {

    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
