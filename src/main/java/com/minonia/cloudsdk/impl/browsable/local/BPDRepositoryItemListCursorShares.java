/*
 * Turns the current row of a repository cursor into a repository item. Columns are read by
 * position: column 0 supplies both the key id and the display name, and column 3 supplies the
 * last-modified time as a decimal number string.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDRepositoryItem;
import com.minonia.cloudsdk.impl.api.BPDItemListCursor;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDRepositoryKey;
import com.minonia.util.LogImpl;

public class BPDRepositoryItemListCursorShares extends BPDItemListCursor {
    public BPDRepositoryItemListCursorShares() {

    }

    @Override
    public final IPDItem getCurrentItem() {
        // A new item is built on each call from the row the cursor is on; the cursor is not moved.
        return this.createRepositoryItem();
    }

    private IPDRepositoryItem createRepositoryItem() {
        PDRepositoryItem item = null;
        if(this.cursor != null) {
            new LogImpl();
            // The same id string serves as both the key and the item name, so two rows with equal
            // ids produce items that cannot be told apart.
            String id = this.cursor.getString(0);
            PDRepositoryKey key = new PDRepositoryKey(id);
            item = new PDRepositoryItem(key);
            item.setName(id);
            // Column 3 must hold plain decimal digits. For example, "1500" becomes 1500, while
            // text such as a formatted date throws NumberFormatException and leaves the date
            // unset.
            String modifiedDate = this.cursor.getString(3);
            if(!TextUtils.isEmpty(modifiedDate)) {
                try {
                    item.setLastModifiedDate(Long.valueOf(modifiedDate));
                } catch (NumberFormatException numberFormatException) {
                    // a non-numeric date is left unset
                }
            } else {

                Object[] logArgs = new Object[1];
                logArgs[0] = id;
            }
        }

        return item;
    }
}
