package com.minonia.p2p.containers;

import java.util.LinkedHashMap;

/**
 * Array collection: the items of a content scan by category name, in the order they were added.
 */
public class ItemCollection
{
    private final LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();

    public void add(Item item)
    {
        items.put(item.getName(), item);
    }

    public LinkedHashMap<String, Item> getItems()
    {
        return items;
    }
}
