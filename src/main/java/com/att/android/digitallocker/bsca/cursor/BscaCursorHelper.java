/*
 * Base for helpers that load BSCA items for one item id and back cursors with them. The
 * constructor takes the customer and image manager from the application, calls initCursors, then
 * stores the context, a new BSCAAdapter, the item id, the requery listener and the search query,
 * and calls initBscaAdapter last. Subclasses supply both init hooks and retrieveData. Three
 * comparator helpers sort lists in place by name, by creation date or by file extension.
 * notifyOnCursorRequeryListener forwards to the listener only when one is set, and searchTotal and
 * searchedItems hold search state that the getters expose.
 */
package com.att.android.digitallocker.bsca.cursor;

import android.content.Context;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.model.BscaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Common methods shared by all cursor helpers
 */
public abstract class BscaCursorHelper {

   /**
    * id column in bsca cursors
    */
   public static final String ID = "ID";
   /**
    * preview_url column in bsca cursors
    */
   public static final String PREVIEW_URL = "PREVIEW_URL";
   /**
    * url column in bsca cursors
    */
   public static final String URL = "URL";

   /**
    * _ID is used by many Android platform/classes for Cursors
    */
   protected static final String _ID = "_ID";

   protected String mSearchQuery;
   protected int searchTotal;
   /**
    * Starts empty and is shared with callers through getSearchedItems; resetSearchedItems clears
    * it in place rather than replacing it.
    */
   protected List<BscaObject> searchedItems = new ArrayList<BscaObject>();

   protected ImageRetrievalManager mImageManager;
   protected Context mContext;
   protected BSCAAdapter mBscaAdapter;

   protected String mItemId;
   protected Customer mCustomer;
   protected OnCursorRequery mOnCursorRequeryListener;

   protected abstract void initCursors();
   protected abstract void initBscaAdapter();

   public BscaCursorHelper(Context context, String itemId, OnCursorRequery listener, String searchQuery, DigitalLockerApplication application) {
      mCustomer = application.getCustomer();
      mImageManager = application.getImageRetriever();
      // initCursors runs before mContext, mBscaAdapter, mItemId and the listener are assigned, so
      // an override must not rely on them; initBscaAdapter runs after all fields are set.
      initCursors();
      mContext = context;
      mBscaAdapter = new BSCAAdapter(context, true);
      mItemId = itemId;
      mOnCursorRequeryListener = listener;
      mSearchQuery = searchQuery;
      initBscaAdapter();
   }

   public void setSearchQuery(String searchQuery) {
      mSearchQuery = searchQuery;      
   }
   
   public abstract void retrieveData(int action);

   /**
    * Sort list by name
    * @param data sortable list
    */
   protected void sortByName(ArrayList<? extends BscaObject> data) {
      // Compares lower-cased names, so "apple" sorts before "Banana"; a named item goes before one
      // with a null name, and two null names compare equal.
      Collections.sort(data, new Comparator<BscaObject>() {
         public int compare(BscaObject object1, BscaObject object2) {
            if (object1.getName() != null && object2.getName() != null)
            {
               String object1Name = new String(object1.getName().toLowerCase());
               String object2Name = new String(object2.getName().toLowerCase());
               return object1Name.compareTo(object2Name);
            }
            else if (object1.getName() != null)
            {
               return -1;
            }
            else if (object2.getName() != null)
            {
               return 1;
            }
            return 0;

         }
      });
   }

   /**
    * Sort list by upload date
    * @param data sortable list
    */
   protected void sortByCreationDate(List< ? extends BscaObject> data) {
      sortByCreationDate(data, true);
   }
   
   /**
    * Sort list by upload date
    * @param data sortable list
    * @param sortAscending true to sort ascending, false for descending 
    */
   protected void sortByCreationDate(List< ? extends BscaObject> data, final boolean sortAscending) {
      // Null dates sort last when ascending and first when descending, because the descending
      // branch flips every result, including the null cases.
      Collections.sort(data, new Comparator<BscaObject>() {
         public int compare(BscaObject object1, BscaObject object2) {
            
            if (object1.getCreationDate() != null && object2.getCreationDate() != null)
            {
               return sortAscending ? object1.getCreationDate().compareTo(object2.getCreationDate()) : 
                  object2.getCreationDate().compareTo(object1.getCreationDate());
            }
            else if (object1.getCreationDate() != null)
            {
               return sortAscending ? -1 : 1;
            }
            else if (object2.getCreationDate() != null)
            {
               return sortAscending ? 1 : -1;
            }
            return 0;
         }
      });
   }

   /**
    * Sort list by file type
    * @param data sortable image list
    */
   protected void sortByFileType(ArrayList<? extends BscaObject> data) {
      Collections.sort(data, new Comparator<BscaObject>() {
         public int compare(BscaObject object1, BscaObject object2) {
            if (object1.getName() != null && object2.getName() != null)
            {
               String object1Name = new String(object1.getName().toLowerCase());
               String object2Name = new String(object2.getName().toLowerCase());
               int lastDotObject1 = object1.getName().lastIndexOf('.');
               int lastDotObject2 = object2.getName().lastIndexOf('.');
               // Names are compared extension first: "b.jpg" becomes "jpgb" and "a.png" becomes
               // "pnga", so jpg files precede png files and ties fall back to the base name. A
               // name without a dot sorts before one with a dot, and a null name on either side
               // compares equal to anything.
               if ((lastDotObject1 == -1) == (lastDotObject2 == -1))
               {
                  if (lastDotObject1 != -1 && lastDotObject2 != -1) {
                     object1Name = object1Name.substring(lastDotObject1 + 1) + object1Name.substring(0, lastDotObject1);
                     object2Name = object2Name.substring(lastDotObject2 + 1) + object2Name.substring(0, lastDotObject2);
                  }
                  return object1Name.compareTo(object2Name);
               }
               else if (lastDotObject1 != -1) 
               {
                  return 1;
               }
               else 
               {
                  return -1;
               }
            }
            return 0;
         }
      });
   }

   /**
    * Simple cursor requery listener.
    */
   public interface OnCursorRequery {
      /**
       * Called after the cursor requeries.
       */
      void onCursorRequery();
   }

   protected void notifyOnCursorRequeryListener() {
      if (mOnCursorRequeryListener != null) {
         mOnCursorRequeryListener.onCursorRequery();
      }
   }

   /**
    * Always true here, so every object counts as a search match unless a subclass overrides this.
    */
   protected boolean isInSearchResults(BscaObject object) {
      // implement if you want to filter based on search query
      return true;
   }

   public int getSearchTotal() {
      return searchTotal;
   }

   /**
    * Returns the field itself, not a copy, so callers see later additions and the clearing done by
    * resetSearchedItems.
    */
   public List<BscaObject> getSearchedItems() {
      return searchedItems;
   }

   public void resetSearchedItems() {
      searchedItems.clear();
   }

   public String getItemId() {
      return mItemId;
   }
}
