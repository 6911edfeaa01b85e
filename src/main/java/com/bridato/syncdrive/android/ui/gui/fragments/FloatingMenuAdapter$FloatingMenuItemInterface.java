package com.bridato.syncdrive.android.ui.gui.fragments;

/**
 * Callback queried by the item id given to addItem. isVisible is asked on every
 * refreshVisibleItems, and isChecked and getBadgeCount on every row bind.
 */
public interface FloatingMenuAdapter$FloatingMenuItemInterface {

   /**
    * Return whether this item should be displayed in the list or not.
    * @param id The id of this item
    * @return true if the item should be added to the menu, false otherwise
    */
   boolean isVisible(int id);

   /**
    * Return the counter that must be displayed on the right side of this item.
    * @param id The id of this item
    * @return the number to show on this item, -1 if not number should be shown.
    */
   int getBadgeCount(int id);

   /**
    * Return whether this item is checked or not.
    * @param id The id of this item
    * @return true if the item is checked, false otherwise
    */
   boolean isChecked(int id);

}
