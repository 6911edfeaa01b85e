/*
 * Presents a groupspace owner as an IPDAuthor by forwarding each name and email call to the owner;
 * the phone number comes from the owner's MSISDN. Groupspace.setOwnerAsAuthor builds one when it
 * is given an owner.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

import com.minonia.cloudsdk.api.pdstorage.media.IPDAuthor;
import com.minonia.cloudsdk.api.pdstorage.media.IPDOwnerItem;

public class Groupspace$OwnerAsAuthor implements IPDAuthor {
    private final IPDOwnerItem owner;

    public Groupspace$OwnerAsAuthor(IPDOwnerItem owner) {
        this.owner = owner;
    }

    @Override
    public String getFirstName() {
        return this.owner.getFirstName();
    }

    @Override
    public String getLastName() {
        return this.owner.getLastName();
    }

    @Override
    public String getEmail() {
        return this.owner.getEmail();
    }

    @Override
    public String getPhoneNumber() {
        return this.owner.getMSISDN();
    }
}
