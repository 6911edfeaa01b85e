package com.minonia.cloudshare.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.minonia.common.components.android.cloudshare.R;
import com.minonia.containers.contacts.EmailData;
import com.minonia.containers.contacts.PhoneData;
import com.minonia.util.Log;

import java.util.ArrayList;

/**
 * Reads contact names, ids, phones and emails through the column names chosen by ContactsWrapper.
 * Lookup methods close their own cursor. The query and search methods hand the cursor to the
 * caller, who must close it.
 */
public class NativeContactsHelper {

  protected final Log log;
  protected final ContactsWrapper wrapper;

  public NativeContactsHelper(Log log, ContactsWrapper wrapper) {
    this.log = log;
    this.wrapper = wrapper;
  }

  /**
   * Returns display name of contact for specified user URI
   *
   * @param context android.content.Context
   * @param uri - user's uri
   * @return display name
   */
  public final String getDisplayName(Context context, Uri uri) {
    Cursor cursor = null;
    String name = null;
    // Any failure, including a null cursor from query or a missing column, is caught and yields
    // null. Only the first row is read.
    try {
      cursor = context.getContentResolver().query(uri, new String[] { wrapper.getDisplayNameColumn() }, null, null, null);
      if (cursor.moveToFirst()) {
        name = cursor.getString(cursor.getColumnIndex(wrapper.getDisplayNameColumn()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return name;
  }

  /**
   * Returns contact id for specified user URI
   *
   * @param context android.content.Context
   * @param uri - user's uri
   * @return contact id
   */
  public final String getContactId(Context context, Uri uri) {
    Cursor cursor = null;
    String contactId = null;
    try {
      cursor = context.getContentResolver().query(uri, new String[] { wrapper.getIdColumn() }, null, null, null);
      if (cursor.moveToFirst()) {
        contactId = cursor.getString(cursor.getColumnIndex(wrapper.getIdColumn()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return contactId;
  }

  /**
   * Returns photo URI of contact for specified user URI
   *
   * @param context android.content.Context
   * @param uri - user's uri
   * @return photo URI
   */
  public final String getLabel(Context context, Uri uri) {
    Cursor cursor = null;
    String label = null;
    try {
      // Reads the photo URI column, not the label column.
      cursor = context.getContentResolver().query(uri, new String[] { wrapper.getPhotoUriColumn() }, null, null, null);
      if (cursor.moveToFirst()) {
        label = cursor.getString(cursor.getColumnIndex(wrapper.getPhotoUriColumn()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(cursor);
    }
    return label;
  }

  /**
   * Returns the phone numbers for specified contact id
   *
   * @param context android.content.Context
   * @param contactId - contact id
   * @return list of {@link PhoneData} with phone number and phone type populated in each
   *         PhoneData object
   */
  public final ArrayList<PhoneData> getPhoneNumbers(Context context, String contactId) {
    ArrayList<PhoneData> phoneDataList = new ArrayList<PhoneData>();
    Cursor phones = null;
    try {
      // An exception while iterating ends the loop, and the numbers read before it are still
      // returned.
      phones = queryPhones(context.getContentResolver(), contactId);
      while (phones.moveToNext()) {
        PhoneData data = new PhoneData();
        data.setPhoneNumber(phones.getString(phones.getColumnIndex(wrapper.getPhoneNumberColumn())));
        String type = phones.getString(phones.getColumnIndex(wrapper.getPhoneTypeColumn()));
        // Type 0 is the custom type, whose text is held in the label column.
        if ("0".equals(type)) {
          type = phones.getString(phones.getColumnIndex(wrapper.getLabelColumn()));
        }
        // Types 1 to 20 map to localised names. Any other value, such as a custom label, is kept
        // as read: "2" becomes the mobile string, while "Boat" stays "Boat".
        int resId = -1;
        if ("1".equals(type)) {
          resId = R.string.phone_type_home;
        } else if ("2".equals(type)) {
          resId = R.string.phone_type_mobile;
        } else if ("3".equals(type)) {
          resId = R.string.phone_type_work;
        } else if ("4".equals(type)) {
          resId = R.string.phone_type_fax_work;
        } else if ("5".equals(type)) {
          resId = R.string.phone_type_fax_home;
        } else if ("6".equals(type)) {
          resId = R.string.phone_type_pager;
        } else if ("7".equals(type)) {
          resId = R.string.phone_type_other;
        } else if ("8".equals(type)) {
          resId = R.string.phone_type_callback;
        } else if ("9".equals(type)) {
          resId = R.string.phone_type_car;
        } else if ("10".equals(type)) {
          resId = R.string.phone_type_company_main;
        } else if ("11".equals(type)) {
          resId = R.string.phone_type_isdn;
        } else if ("12".equals(type)) {
          resId = R.string.phone_type_main;
        } else if ("13".equals(type)) {
          resId = R.string.phone_type_other_fax;
        } else if ("14".equals(type)) {
          resId = R.string.phone_type_radio;
        } else if ("15".equals(type)) {
          resId = R.string.phone_type_telex;
        } else if ("16".equals(type)) {
          resId = R.string.phone_type_tty_tdd;
        } else if ("17".equals(type)) {
          resId = R.string.phone_type_work_mobile;
        } else if ("18".equals(type)) {
          resId = R.string.phone_type_work_pager;
        } else if ("19".equals(type)) {
          resId = R.string.phone_type_assistant;
        } else if ("20".equals(type)) {
          resId = R.string.phone_type_mms;
        }

        if (resId != -1) {
          type = context.getString(resId);
        }

        data.setPhoneType(type);
        phoneDataList.add(data);
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(phones);
    }
    return phoneDataList;
  }

  /**
   * The caller owns and must close the returned cursor. A null contactId is bound as the text
   * "null".
   */
  public final Cursor queryPhones(ContentResolver resolver, String contactId) {
    final Cursor phones = resolver.query(wrapper.getPhonesUri(),
                                         new String[] 
                                                    { 
                                                      wrapper.getPhoneNumberColumn(),
                                                      wrapper.getPhoneTypeColumn(),
                                                      wrapper.getLabelColumn()
                                                    },
                                          wrapper.getPhoneContactIdColumn() + "=?"
                                          , new String[] { String.valueOf(contactId) }, null);
    
    return phones;
  }

  /**
   * Returns the emails for specified contact id
   *
   * @param context android.content.Context
   * @param contactId - contact id
   * @return list of {@link EmailData} with emailAddress and email type
   */
  public final ArrayList<EmailData> getEmails(Context context, String contactId) {
    ArrayList<EmailData> emailDataList = new ArrayList<EmailData>();
    Cursor emails = null;
    try {
      // An exception while iterating ends the loop, and the addresses read before it are still
      // returned.
      emails = queryEmails(context.getContentResolver(), contactId);

      while (emails.moveToNext()) {
      // This would allow you get several email addresses
        EmailData data = new EmailData();
        data.setEmailAddress(emails.getString(emails.getColumnIndex(wrapper.getEmailDataColumn())));
        String type = emails.getString(emails.getColumnIndex(wrapper.getEmailTypeColumn()));
        // As with phones, type 0 takes its text from the label column.
        if ("0".equals(type)) {
          type = emails.getString(emails.getColumnIndex(wrapper.getLabelColumn()));
        }
        // Only types 1 to 4 are localised. Other values are kept as read.
        int resId = -1;
        if ("1".equals(type)) {
          resId = R.string.email_type_home;
        } else if ("2".equals(type)) {
          resId = R.string.email_type_work;
        } else if ("3".equals(type)) {
           resId = R.string.email_type_other;
        } else if ("4".equals(type)) {
           resId = R.string.email_type_mobile;
        }

         if (resId != -1) {
         type = context.getString(resId);
        }

       data.setEmailType(type);
        emailDataList.add(data);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeCursor(emails);
    }
    return emailDataList;
  }

  public final Cursor queryEmails(ContentResolver resolver, String contactId) {
    final Cursor emails = resolver.query(wrapper.getEmailsUri(),
                                         new String[] { 
                                                        wrapper.getEmailDataColumn(),
                                                        wrapper.getEmailTypeColumn(),
                                                        wrapper.getLabelColumn()
                                                       },
                                         wrapper.getEmailContactIdColumn() + "=?"
                                         , new String[] { String.valueOf(contactId) }, null);

    return emails;
  }

  /**
   * Returns Cursor for contacts which have the string from the name field
   *
   * @param contentResolver android.content.ContentResolver
   * @param selection - search key
   * @return cursor
   */
  public final Cursor searchContacts(ContentResolver contentResolver, String selection) {
    // The key is matched anywhere in the name, so "ann" is bound as "%ann%". Any % or _ inside the
    // key acts as a wildcard, and a null key becomes "%null%". The caller must close the cursor.
    final String where = String.format("%s IS NOT NULL AND %s LIKE ?",
                                       wrapper.getDisplayNameColumn(),
                                       wrapper.getDisplayNameColumn());
    final String args[] = new String[] { "%" + selection + "%" };

    final Cursor cursor = contentResolver.query(wrapper.getContactsUri(),
                                               new String[]
                                                          { wrapper.getIdColumn(),
                                                            wrapper.getDisplayNameColumn(),
                                                            wrapper.getPhotoUriColumn() },
                                               where,
                                               args,
                                               null);
    return cursor;
  }

  /**
   * Returns Cursor for contacts which have the string from the email field
   *
   * @param contentResolver android.content.ContentResolver
   * @param selection - search key
   * @return cursor
   */
  public final Cursor searchEmails(ContentResolver contentResolver, String selection) {
    final String where = String.format("%s IS NOT NULL AND %s LIKE ?",
    				       wrapper.getEmailDataColumn(),
                                       wrapper.getEmailDataColumn());
    final String args[] = new String[] { "%" + selection + "%" };

    // A null projection returns every column of the emails table. The caller must close the
    // cursor.
    final Cursor cursor = contentResolver.query(wrapper.getEmailsUri(), null, where, args, null);

    return cursor;
  }

  /**
   * Returns Cursor for contacts which have the string from the phone number field
   *
   * @param contentResolver android.content.ContentResolver
   * @param selection - search key
   * @return cursor
   */
  public final Cursor searchPhones(ContentResolver contentResolver, String selection) {
    final String where = String.format("%s IS NOT NULL AND %s LIKE ?",
    				        wrapper.getPhoneNumberColumn(),
                                        wrapper.getPhoneNumberColumn());

    final String args[] = new String[] { "%" + selection + "%" };
    // A null projection returns every column of the phones table. The caller must close the
    // cursor.
    final Cursor cursor = contentResolver.query(wrapper.getPhonesUri(), null, where, args, null);

    return cursor;
  }


  /**
   * Reads the photo URI column of the current cursor row, if the cursor has it
   *
   * @param cursor database cursor
   * @return photo URI or null
   */
  public final String readLabel(Cursor cursor) {
    // The photo column may not be in the cursor's projection, so -1 is checked before reading.
    String label = null;
    try {
      int labelColumnIndex = cursor.getColumnIndex(wrapper.getPhotoUriColumn());
      if (labelColumnIndex != -1) {
        label = cursor.getString(labelColumnIndex);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return label;
  }

  /**
   * Closes database cursor, ignores if cursor is null
   * @param cursor database cursor
   */
  public final void closeCursor(Cursor cursor) {
    // Accepts null or an already closed cursor. A failure to close is printed, not thrown.
    if (cursor != null && !cursor.isClosed()) {
      try {
        cursor.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
