/*
 * Holds one action-bar navigation entry: the title shown in the drop-down, the tag sent to the
 * pager as its adapter type and used to find the contacts fragment, and that fragment.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.support.v4.app.Fragment;

 class ContactsActivity$FragmentParams {
         final String title;

         final String tag;

         final Fragment fragment;
         
         final ContactsActivity activity;

         public ContactsActivity$FragmentParams(final ContactsActivity activity, final String title, final String tag, 
            final Fragment fragment) {  
             this.activity = activity;
             this.title = title;
             this.tag = tag;
             this.fragment = fragment;
         }
     }
