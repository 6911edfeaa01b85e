/*
 * Mutable holder for a media restore scan. Four lists hold items sorted as added, updated, deleted
 * or unchanged, and two counters hold processed and total counts. The getters return the live
 * lists, so callers fill and read them in place.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

public class MediaRestoreScanState {
   
   private int processedCount;
   private int totalCount;
   /**
    * The lists are final and created once, and each getter returns the same instance rather than a
    * copy.
    */
   private final List<DescriptionItem> addedItems = new ArrayList<DescriptionItem>();
   private final List<DescriptionItem> updatedItems = new ArrayList<DescriptionItem>();
   private final List<DescriptionItem> deletedItems = new ArrayList<DescriptionItem>();
   private final List<DescriptionItem> unchangedItems = new ArrayList<DescriptionItem>();

   public final List<DescriptionItem> getAddedItems() {
      return addedItems;
   }

   public final List<DescriptionItem> getUpdatedItems() {
      return updatedItems;
   }

   public final List<DescriptionItem> getDeletedItems() {
      return deletedItems;
   }

   public final List<DescriptionItem> getUnchangedItems() {
      return unchangedItems;
   }

   public final int getTotalCount() {
      return totalCount;
   }

   /**
    * Any int is accepted, and no link to processedCount or to the list sizes is enforced.
    */
   public final void setTotalCount(final int totalCount) {
      this.totalCount = totalCount;
   }

   public final int getProcessedCount() {
      return processedCount;
   }

   /**
    * Callers set progress from outside; this class never derives it from the lists.
    */
   public final void setProcessedCount(final int processedCount) {
      this.processedCount = processedCount;
   }

   
}
