package com.att.eds.digitallocker.bsca.model;

import java.util.List;

/**
 * Corresponds to UserProfileType object defined in an API JSON: the base profile (names, birth
 * date, gender, about me) and the lists of photos, organizations, associations, addresses, email
 * addresses, phone numbers, web urls and im contacts. Each list stays null until it is set.
 */
public class Profile {

    String firstName;
    String middleName;
    String lastName;
    String birthYear;
    String birthMonth;
    String birthDay;
    String gender;
    String aboutMe;
    List<ProfilePhoto> photos;
    List<ProfileOrganization> organizations;
    List<ProfileAssociation> associations;
    List<ProfileAddress> addresses;
    List<ProfileEmailAddress> emailAddresses;
    List<ProfilePhoneNumber> phoneNumbers;
    List<ProfileWebURL> webUrls;
    List<ProfileIMContact> imContacts;

    /**
     * Returns a new Profile with only the base profile fields, which is what an update of the
     * user profile sends.
     */
    public Profile getBaseProfile() {
        Profile base = new Profile();
        base.firstName = firstName;
        base.middleName = middleName;
        base.lastName = lastName;
        base.birthYear = birthYear;
        base.birthMonth = birthMonth;
        base.birthDay = birthDay;
        base.gender = gender;
        base.aboutMe = aboutMe;
        return base;
    }

    /**
     * The first address marked preferred, else the first address; null when there is none.
     */
    public ProfileEmailAddress getPreferredEmailAddress() {
        if (emailAddresses == null || emailAddresses.isEmpty()) {
            return null;
        }
        for (ProfileEmailAddress address : emailAddresses) {
            if (address.getIsPreferred()) {
                return address;
            }
        }
        return emailAddresses.get(0);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(String birthMonth) {
        this.birthMonth = birthMonth;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public List<ProfilePhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(List<ProfilePhoto> photos) {
        this.photos = photos;
    }

    public List<ProfileOrganization> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<ProfileOrganization> organizations) {
        this.organizations = organizations;
    }

    public List<ProfileAssociation> getAssociations() {
        return associations;
    }

    public void setAssociations(List<ProfileAssociation> associations) {
        this.associations = associations;
    }

    public List<ProfileAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<ProfileAddress> addresses) {
        this.addresses = addresses;
    }

    public List<ProfileEmailAddress> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(List<ProfileEmailAddress> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public List<ProfilePhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<ProfilePhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<ProfileWebURL> getWebUrls() {
        return webUrls;
    }

    public void setWebUrls(List<ProfileWebURL> webUrls) {
        this.webUrls = webUrls;
    }

    public List<ProfileIMContact> getImContacts() {
        return imContacts;
    }

    public void setImContacts(List<ProfileIMContact> imContacts) {
        this.imContacts = imContacts;
    }
}
