package com.minonia.containers.contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A share recipient: a contact with its names, addresses, the address chosen to send to, and the
 * group it was picked from. Screens of several versions name the same lists differently
 * (phones/phone list, emails/email list, display labels/choice items), so those names are
 * delegates of one field each.
 */
@Getter
@Setter
public class ContactData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contactId;
    private String name;
    private String displayName;
    private String firstName;
    private String lastName;
    private String givenName;
    private String familyName;
    private String email;
    private String phoneNumber;
    private String selectedEmail;
    private String selectedPhoneNumber;
    private String photoUri;
    private String pictureId;
    private String guid;
    private String wsgid;
    private String memberUid;
    private String msisdn;
    private String hashedMsisdn;
    private String groupGuid;
    private String groupName;
    private String groupWsgid;
    private boolean nativeGroup;
    private boolean shared;
    private boolean previouslyShared;
    private boolean viewed;
    private boolean favorite;
    private boolean marked;
    private boolean invalidEmail;
    private SendDataType sendDataType;
    private List<PhoneData> phones = new ArrayList<PhoneData>();
    private List<EmailData> emails = new ArrayList<EmailData>();
    private List<String> displayLabels = new ArrayList<String>();

    /** The address the share goes to: the email or the number, as the send type says. */
    public String getKey() {
        return sendDataType == SendDataType.EMAIL ? email
                : sendDataType == SendDataType.NUMBER ? phoneNumber : contactId;
    }

    public List<PhoneData> getPhoneList() { return phones; }

    public void setPhoneList(List<PhoneData> phones) { this.phones = phones; }

    public List<PhoneData> getPhoneNumbers() { return phones; }

    public List<EmailData> getEmailList() { return emails; }

    public void setEmailList(List<EmailData> emails) { this.emails = emails; }

    public void setPhoneEmailList(List<String> labels) { this.displayLabels = labels; }

    /** The labels of the phones, then the emails, one per address to choose from. */
    public String[] getAddressLabels() {
        return displayLabels == null ? new String[0] : displayLabels.toArray(new String[displayLabels.size()]);
    }

    public String[] getChoiceItems() { return getAddressLabels(); }

    public String[] getPhoneEmailOptions() { return getAddressLabels(); }

    public String getWsgId() { return wsgid; }

    public void setWsgId(String wsgid) { this.wsgid = wsgid; }

    public String getGroupWsgId() { return groupWsgid; }

    public void setGroupWsgId(String groupWsgid) { this.groupWsgid = groupWsgid; }

    /** The guid of the group the contact was picked from, null outside a group. */
    public String getGroupId() { return groupGuid; }

    public String getGroup() { return groupGuid; }

    public String getPictureUri() { return photoUri; }
}
