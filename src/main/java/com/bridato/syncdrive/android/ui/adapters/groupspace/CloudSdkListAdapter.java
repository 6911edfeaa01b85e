/*
 * Base RecyclerView adapter over an IPDItemList: subclasses supply bindItem and their view
 * holders, while this class counts, identifies and binds rows from the list. setItems installs a
 * list and clearItems releases it, and both close the list they drop. hasItems and items together
 * decide whether any rows show. A receiver registered in the constructor listens for a logout
 * broadcast and empties the adapter when one arrives.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;

import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;

public abstract class CloudSdkListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected boolean hasItems = false;
    protected IPDItemList items;
    private final BroadcastReceiver logoutReceiver = new LogoutReceiver(this);
    
    public CloudSdkListAdapter(final Context context, final PackageNameHelper packageNameHelper) {
        this.context = context;
        // The intent action comes from packageNameHelper with the ".LOGOUT" suffix, so only that
        // broadcast reaches the receiver.
        context.registerReceiver(this.logoutReceiver, new IntentFilter(packageNameHelper.getPackageNameWithSuffix(".LOGOUT")));
    }
    
    public abstract void bindItem(final VH holder, final int position, final IPDItem item);
    
    public final IPDItemList getItems() {
        return this.items;
    }
    
    @Override
    public long getItemId(final int position) {
        long itemId;
        // IDs are the item's hashCode widened to long, and the ID is -1 when no list is set.
        if (this.items != null) {
            itemId = this.items.getItem(position).hashCode();
        }
        else {
            itemId = -1L;
        }
        return itemId;
    }
    
    @Override
    public int getItemCount() {
        // Reports zero rows whenever no list is set, so the view is never asked to bind rows from
        // a cleared list.
        if (this.hasItems && this.items != null) {
            return this.items.getCount();
        }
        return 0;
    }
    
    @Override
    public void onBindViewHolder(final VH vh, final int pos) {
        if (!this.hasItems) {
            throw new IllegalStateException("this should only be called when the IPDItemList is valid");
        }
        if (this.items == null) {
            throw new IllegalStateException("this should only be called when the IPDItemList is valid");
        }
        if (this.items.getItem(pos) == null) {
            throw new IllegalStateException("couldn't move IPDItemList to position " + pos);
        }
        try {
            this.bindItem(vh, pos, this.items.getItem(pos));
        }
        catch (Exception ex) {}
    }
    
    public final void clearItems() {
        if (this.items != null) {
            this.items.close();
            this.items = null;
            this.hasItems = false;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, as on a second clearItems call, so that case is caught and ignored.
            this.context.unregisterReceiver(this.logoutReceiver);
        }
        catch (IllegalArgumentException ex) {}
    }
    
    public final IPDItemList setItems(final IPDItemList items) {
        // The previous list is closed before it is replaced, and hasItems then follows whether the
        // new list is null.
        if (this.items != null) {
            this.items.close();
        }
        this.hasItems = (items != null);
        this.items = items;
        return this.items;
    }
    
    @Override
    public void setHasStableIds(final boolean hasStableIds) {
        // The argument is ignored and stable IDs are always on, matching the per-item values from
        // getItemId.
        super.setHasStableIds(true);
    }

    /**
     * Logout receiver; clearItems also unregisters it, so it handles at most one broadcast per
     * registration. The list shown is told that its rows are gone.
     */
    static class LogoutReceiver extends BroadcastReceiver {
        final CloudSdkListAdapter adapter;

        LogoutReceiver(final CloudSdkListAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            this.adapter.clearItems();
            this.adapter.notifyDataSetChanged();
        }
    }
}
