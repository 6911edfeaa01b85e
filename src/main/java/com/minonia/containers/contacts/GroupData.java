/*
 * Holds a group of share recipients as one entry: its guid, name, server id and whether it was
 * shared before, with contacts appended one at a time through addContact.
 */
package com.minonia.containers.contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** A group of recipients shared with as one entry. */
@Getter
@Setter
public class GroupData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupGuid;
    private String groupName;
    private String groupWSGUID;
    private boolean previouslyShared;
    /**
     * Final, so Lombok gives it no setter; addContact keeps appending to this one list.
     */
    private final List<ContactData> contactDataList = new ArrayList<ContactData>();

    public void addContact(ContactData contact) {
        contactDataList.add(contact);
    }
}
