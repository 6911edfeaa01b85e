/*
 * Contract for an adapter that receives paged results of description items. Each page arrives
 * through onPageLoaded with its position and container, and failures arrive through onLoadError;
 * both carry whether the load was a refresh. Implementers also answer item index and name lookups
 * and handle progress actions.
 */
package com.bridato.syncdrive.android.model.adapters.paging;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;

public interface PagingAdapter<T extends AbstractDescriptionItem> {

    public int indexOfItem(T item);

    public void refresh();

    public void onPageSelected(int position);

    public void onLoadError(Exception e, boolean isRefresh);

    public void onPageLoaded(boolean success, int position, DescriptionContainer<T> container,
            boolean isRefresh);

    public boolean onProgressAction(ListGuiCallback.ProgressAction action, String title,
            Object extra);

    public String[] getItemNames(int index);
}
