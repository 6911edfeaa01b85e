/*
 * Checks that PhoneEmailListHelper.assignToGroup puts a second member of a group into the entry
 * already made for that group in the recipient list, and makes no new one.
 */
package com.bridato.syncdrive.android.ui.util.contactpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.GroupData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PhoneEmailListHelperTest {

    /** dan and eve picked from the group Friends: eve joins the Friends entry made for dan, no second one is made. */
    @Test
    public void aSecondMemberJoinsItsGroupsEntry() {
        PhoneEmailListHelper helper = new PhoneEmailListHelper(null);
        List<Object> recipients = new ArrayList<Object>();
        // The first member of a group comes back as a new entry, which the test adds to the list
        // itself.
        recipients.add(helper.assignToGroup(friend("guid-dan"), recipients));

        // Null means no new entry was made, because eve joined dan's entry.
        assertNull(helper.assignToGroup(friend("guid-eve"), recipients));
        assertEquals(2, ((GroupData) recipients.get(0)).getContactDataList().size());
    }

    /**
     * Every contact built here shares one group guid and one group name, so all of them belong to
     * the same group.
     */
    private static ContactData friend(String guid) {
        ContactData contact = new ContactData();
        contact.setGuid(guid);
        contact.setGroupGuid("guid-friends");
        contact.setGroupName("Friends");
        return contact;
    }
}
