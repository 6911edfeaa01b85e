/*
 * Receives the result of the mark-as-viewed request that FragShareHelper sends for a share. On
 * success it copies the viewed flag into the share item, if that item is still reachable, and then
 * asks the share state manager to start the share service. The pre-execute and failure callbacks
 * do nothing.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.minonia.cloudshare.ShareModelException;
import com.minonia.cloudshare.ShareRequestResult;
import com.minonia.cloudshare.ShareResultHandler;
import com.minonia.cloudshare.ShareStateManager;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;

import java.lang.ref.WeakReference;

class FragShareHelper$ViewShareResultHandler implements ShareResultHandler {

   private final ShareStateManager stateManager;
   /**
    * Held weakly so a pending request does not keep the item alive; once it is collected,
    * onSuccess skips the flag update but still starts the service.
    */
   private final WeakReference<ShareDescriptionItem> itemRef;
   private final boolean viewed;

   public FragShareHelper$ViewShareResultHandler(ShareStateManager stateManager, ShareDescriptionItem item, boolean viewed) {
      this.stateManager = stateManager;
      this.itemRef = new WeakReference<>(item);
      this.viewed = viewed;
   }

   @Override
   public void onPreExecute() {
   }

   @Override
   public void onSuccess(ShareRequestResult result) {
      ShareDescriptionItem item = this.itemRef.get();
      if(item != null) {
         item.setViewedSinceShareLastModified(this.viewed);
      }

      this.stateManager.startShareService();
   }

   @Override
   public void onFail(ShareModelException error) {
   }

}
