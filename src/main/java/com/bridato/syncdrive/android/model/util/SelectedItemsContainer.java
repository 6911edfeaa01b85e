/*
 * Collects selected items page by page, keeping one entry per page number, and joins them into a
 * single list on demand. A running total of the stored items is kept alongside.
 */
package com.bridato.syncdrive.android.model.util;

import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SelectedItemsContainer {

    private class PageSelectedItemContainer {
        private int pageNumber;

        private List<DescriptionItem> items;
    }

    /**
     * Pages stay in the order their number was first set, not in numeric order, and
     * getSelectedItems joins them in that order.
     */
    private final List<PageSelectedItemContainer> pageContainers = Collections
            .synchronizedList(new ArrayList<PageSelectedItemContainer>());

    /**
     * Running sum of all page list sizes; clear resets it to 0.
     */
    private final AtomicInteger count = new AtomicInteger(0);

    public final void setPageSelection(final List<DescriptionItem> sel, final int pageNumber) {
        PageSelectedItemContainer pageContainer = null;
        for (PageSelectedItemContainer container : pageContainers) {
            if (container.pageNumber == pageNumber) {
                pageContainer = container;
                break;
            }
        }
        if (pageContainer == null) {
            pageContainer = new PageSelectedItemContainer();
            pageContainer.pageNumber = pageNumber;
            // The caller's list itself is stored, so replacing this page later clears and refills
            // that same list object.
            pageContainer.items = sel;
            count.addAndGet(pageContainer.items.size());
            pageContainers.add(pageContainer);
        } else {
            // There is already a same page value, that is why we will replace older one
            List<DescriptionItem> newItems = new ArrayList<DescriptionItem>(sel);
            // The copy made above matters because sel may be this stored list, which clear() would
            // otherwise empty. For example, with 3 items stored and 5 new ones, count goes down by
            // 3 and then up by 5.
            count.addAndGet(pageContainer.items.size() * -1);
            pageContainer.items.clear();
            pageContainer.items.addAll(newItems);
            count.addAndGet(newItems.size());
        }
    }

    public final List<DescriptionItem> getSelectedItems() {
        List<DescriptionItem> items = new ArrayList<DescriptionItem>();
        for (PageSelectedItemContainer pageContainer : pageContainers) {
            items.addAll(pageContainer.items);
        }
        return items;
    }

    public final void clear() {
        pageContainers.clear();
        count.getAndSet(0);
    }

}
