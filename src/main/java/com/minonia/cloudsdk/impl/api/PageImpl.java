package com.minonia.cloudsdk.impl.api;

import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.IPage;

import java.util.List;

/**
 * Page class.
 * 
 * @param <K>
 *            the PD key
 * @param <T>
 *            the PD item
 */
public class PageImpl<K extends IPDKey, T extends IPDItem<K> > implements IPage {
    /**
     * The index is 0 until setIndex is called, and the token is null until setToken is called.
     */
    private int index;
    private IPDItemList items;
    private String token = null;
    
    @Override
    public int getIndex() {
        return this.index;
    }
    
    @Override
    public IPDItemList getItems() {
        return this.items;
    }
    
    public final void setItems(IPDItemList items) {
        this.items = items;
    }

    /**
     * set the List of items
     * @param itemRecord the items of the page
     */
    public final void setItemList(List<T> itemRecord) {
        // Wraps the given list in a new PDItemList that holds the same list reference. Anything
        // set earlier through setItems is replaced.
        PDItemList<K, T>items = new PDItemList<K, T>();
        items.setItems(itemRecord);
        this.items = items;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
    
    public final void setToken(String token) {
        this.token = token;
    }
    
    public final String getToken () {
        return this.token;
    }
    
}
