/*
 * Resolves, once at construction, the content URIs and column names for contacts, phones and
 * emails. It reads them by reflection from ContactsContract when that class is present and takes
 * them from the legacy Contacts provider otherwise. The getters hand out these values, and
 * NativeContactsHelper builds its queries and cursor column lookups from them without knowing
 * which provider supplied them. Fields are written only in the constructor.
 */
package com.minonia.cloudshare.contacts;

import android.net.Uri;
import android.provider.Contacts;

import com.minonia.util.Log;

public class ContactsWrapper {

  private final Log        log;
  private Uri              contactsUri;
  private Uri              phonesUri;
  private Uri              emailsUri;
  private String           idColumn;
  private String           displayNameColumn;
  private String           phoneContactIdColumn;

  private String phoneTypeColumn;
  private String phoneNumberColumn;
  private int mobileType;

  private String emailTypeColumn;
  private String emailContactIdColumn;
  private String emailDataColumn;

  private String labelColumn;

  private String photoUriColumn;

  /**
   * The outer catch handles only the failure of the first probe, which means the newer provider is
   * absent and the legacy constants are used. Failures inside the inner block are caught and
   * ignored, so every field assigned after the failing lookup stays null and no fallback follows.
   */
  @SuppressWarnings("unchecked")
  public ContactsWrapper(Log log) {

    this.log = log;

    try {
      // The class is loaded only to test that it exists; the result is discarded.
      Class.forName("android.provider.ContactsContract");
      try {
        final Class<?> contacts = Class.forName("android.provider.ContactsContract$Contacts");
        // Each reflective read takes a public static field, so Field.get ignores the object it is
        // passed.
        contactsUri = (Uri) contacts
          .getField("CONTENT_URI")
          .get(contacts);
        idColumn = (String) contacts
          .getField("_ID")
          .get(contacts);
        displayNameColumn = (String) contacts
          .getField("DISPLAY_NAME")
          .get(contacts);

        final Class<?> email = Class.forName("android.provider.ContactsContract$CommonDataKinds$Email");
        emailsUri = (Uri) email
          .getField("CONTENT_URI")
          .get(email);
        emailTypeColumn = (String) email
          .getField("TYPE")
          .get(email);
        emailContactIdColumn = (String) email
          .getField("CONTACT_ID")
          .get(email);
        emailDataColumn = (String) email
          .getField("DATA")
          .get(email);

        final Class<?> phone = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
        phonesUri = (Uri) phone
          .getField("CONTENT_URI")
          .get(phone);
        phoneContactIdColumn = (String) phone
          .getField("CONTACT_ID")
          .get(phone);
        phoneTypeColumn = (String) phone
          .getField("TYPE")
          .get(phone);
        phoneNumberColumn = (String) phone
          .getField("NUMBER")
          .get(phone);
        // The mobile phone type is an int constant, so it is read with getInt instead of get.
        mobileType = phone
          .getField("TYPE_MOBILE")
          .getInt(phone);
        final Class<?> commonColumms = Class.forName("android.provider.ContactsContract$CommonDataKinds$CommonColumns");
        // LABEL is looked up on the Phone class; since it is static, the commonColumms class
        // object passed to get has no effect. Loading that class can still throw
        // ClassNotFoundException, which the inner catch ignores.
        labelColumn = (String) phone
          .getField("LABEL")
          .get(commonColumms);

        // PHOTO_URI is read last, so a failure in any earlier lookup leaves this column null.
        photoUriColumn = (String) phone
          .getField("PHOTO_URI")
          .get(phone);

      } catch (SecurityException se) {
        se.toString();
      } catch (NoSuchFieldException nsfe) {
        nsfe.toString();
      } catch (IllegalArgumentException iae) {
        iae.toString();
      } catch (IllegalAccessException iae) {
        iae.toString();
      } catch (ClassNotFoundException cnfe) {
        cnfe.toString();
      }

    } catch (ClassNotFoundException cnfe) {

      // ContactsContract is not available, fall back to the old contacts provider
      contactsUri = Contacts.People.CONTENT_URI;
      // In the legacy provider, phones and contact methods link to a person through PERSON_ID
      // instead of CONTACT_ID.
      phonesUri = Contacts.Phones.CONTENT_URI;
      emailsUri = Contacts.ContactMethods.CONTENT_URI;

      idColumn = Contacts.People._ID;
      displayNameColumn = Contacts.People.DISPLAY_NAME;
      phoneContactIdColumn = Contacts.Phones.PERSON_ID;
      phoneTypeColumn = Contacts.Phones.TYPE;
      phoneNumberColumn = Contacts.Phones.NUMBER;
      mobileType = Contacts.PhonesColumns.TYPE_MOBILE;
      emailTypeColumn = Contacts.ContactMethods.TYPE;
      emailContactIdColumn = Contacts.ContactMethods.PERSON_ID;
      emailDataColumn = Contacts.ContactMethods.DATA;
      // The label and photo URI columns get no column name of their own in this branch.
      labelColumn = "";
      photoUriColumn = "";
    }

  }

  /**
   * A getter can return null if the reflective setup stopped partway through.
   */
  public final Uri getContactsUri() {
    return contactsUri;
  }

  public final Uri getPhonesUri() {
    return phonesUri;
  }

  public final Uri getEmailsUri() {
    return emailsUri;
  }

  public final String getIdColumn() {
    return idColumn;
  }

  public final String getDisplayNameColumn() {
    return displayNameColumn;
  }

  public final String getPhoneContactIdColumn() {
    return phoneContactIdColumn;
  }

  public final String getPhoneTypeColumn() {
    return phoneTypeColumn;
  }

  public final String getPhoneNumberColumn() {
    return phoneNumberColumn;
  }

  public final String getEmailTypeColumn() {
    return emailTypeColumn;
  }

  public final String getEmailContactIdColumn() {
    return emailContactIdColumn;
  }

  public final String getEmailDataColumn() {
    return emailDataColumn;
  }

  public final String getLabelColumn() {
    return labelColumn;
  }
  
  /**
   * In the legacy branch this is the empty string set in the constructor, and NativeContactsHelper
   * still places it in its projections.
   */
  public final String getPhotoUriColumn() {
    return photoUriColumn;
  }

}
