/*
 * Adapts an Android Cursor to the item list interface. Each positioning method moves the cursor
 * and, when the move succeeds, has the subclass build an item from the current row through
 * getCurrentItem. With no cursor set, the count is zero and every lookup returns null.
 */
package com.minonia.cloudsdk.impl.api;

import android.database.Cursor;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDKey;

import java.util.List;

public abstract class BPDItemListCursor<K extends IPDKey, T extends IPDItem<K>>
        implements IPDItemList<K, T> {
  protected Cursor cursor = null;

  public final void setCursor(Cursor cursor) {
    this.cursor = cursor;
  }

  @Override
  public int getCount() {
    int count = 0;

    if (cursor != null) {
      count = cursor.getCount();
    }

    return count;
  }

  /**
   * Returns null when position lies outside the cursor's rows, because moveToPosition then fails.
   */
  @Override
  public T getItem(int position) {
    T item = null;

    if (cursor != null) {
      if (cursor.moveToPosition(position)) {
        item = getCurrentItem();
      }
    }

    return item;
  }

  @Override
  public T next() {
    T item = null;

    if (cursor != null) {
      if (cursor.moveToNext()) {
        item = getCurrentItem();
      }
    }

    return item;
  }

  @Override
  public T prev() {
    T item = null;

    if (cursor != null) {
      if (cursor.moveToPrevious()) {
        item = getCurrentItem();
      }
    }
    return item;
  }

  @Override
  public List<T> iterator() {
    return null;
  }

  @Override
  public void close() {
    // Nulling the field after closing makes later calls behave as if no cursor had been set, and a
    // second close does nothing.
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
  }

  abstract public T getCurrentItem();
}
