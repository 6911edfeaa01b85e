package com.minonia.p2p.containers;

/**
 * This class represents one item in exogenous file: a category of the device's content, with the
 * number of its entries and their size in bytes.
 * 
 */
public class Item implements IJSONConstants
{
    private final String name;
    private final int count;
    private final long size;

    public Item(String name, int count, long size)
    {
        this.name = name;
        this.count = count;
        this.size = size;
    }

    public String getName()
    {
        return name;
    }

    public int getCount()
    {
        return count;
    }

    public long getSize()
    {
        return size;
    }
}
