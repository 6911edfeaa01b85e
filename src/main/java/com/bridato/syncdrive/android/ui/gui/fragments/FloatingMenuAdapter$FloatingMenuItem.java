package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * This class represents an item of the FloatingMenuAdapter
 */
public class FloatingMenuAdapter$FloatingMenuItem {

   /**
    * The adapter that created this item, set once in the constructor.
    */
   final FloatingMenuAdapter adapter;
   private String title;
   private int itemId;
   private int defaultIconRes;
   private int alternateIconRes;
   private boolean showIndicator;
   protected FloatingMenuAdapter.FloatingMenuItemInterface callback;

   /**
    * This constructor will create a menu item with a title and an id. A specific id will allow to retrieve the item and its element to a view when refreshing the adapter
    * @param id The id of the item
    * @param title The title of the item
    */
   public FloatingMenuAdapter$FloatingMenuItem(FloatingMenuAdapter adapter, int id, String title, int defaultIconRes, int alternateIconRes, FloatingMenuAdapter.FloatingMenuItemInterface callback, boolean showIndicator) {
      this.adapter = adapter;
      this.title = "";
      this.itemId = id;
      this.title = title;
      this.defaultIconRes = defaultIconRes;
      this.alternateIconRes = alternateIconRes;
      this.showIndicator = showIndicator;
      this.callback = callback;
   }

   /**
    * Used by the adapter as the row id for this item's position.
    */
   protected final int getItemId() {
      return itemId;
   }

   /**
    * Return whether this item should be displayed in the list or not.
    * @return true if the item should be added to the menu, false otherwise
    */
   public final boolean isVisible() {
      // Without a callback the item is always visible, never checked, and has badge count -1.
      if(callback != null) {
         return callback.isVisible(itemId);
      }

      return true;
   }

   /**
    * Return whether this item should be enable or not.
    * @return true if this item is enabled, false otherwise
    */
   public final boolean isEnabled() {
      if(callback != null) {
         ;
      }

      return true;
   }

   /**
    * Return whether this item is checked or not.
    * @return true if this item is checked, false otherwise
    */
   public final boolean isChecked() {
      if(callback != null) {
         return callback.isChecked(itemId);
      }

      return false;
   }

   /**
    * Return the counter that must be displayed on the right side of this item.
    * @return the number to show on this item, -1 if no number should be shown.
    */
   public final int getBadgeCount() {
      if(callback != null) {
         // The callback's value is passed through unchecked; the adapter shows a badge only for
         // values above zero.
         return callback.getBadgeCount(itemId);
      }

      return -1;
   }

   /**
    * -1 means no icon; the adapter then clears the image.
    */
   public final int getDefaultIconRes() {
      return defaultIconRes;
   }

   public final int getAlternateIconRes() {
      return alternateIconRes;
   }

   public final String getTitle() {
      return title;
   }

   public final boolean isShowIndicator() {
      return showIndicator;
   }

}
