/*
 * Checked exception that openShareItem throws when a single shared resource is a contact or a
 * group; its code, SHOW_CONTACT or SHOW_GROUP, tells the caller which case arose.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

public class FragShareHelper$UnableToOpenException extends Exception {

   public final int mCode;
   public static final int SHOW_CONTACT = 1;
   public static final int SHOW_GROUP = 2;
   final FragShareHelper helper;

   public FragShareHelper$UnableToOpenException(FragShareHelper helper, int code, String message) {
      super(message);
      this.helper = helper;
      this.mCode = code;
   }

   public int getCode() {
      return this.mCode;
   }
   
}
