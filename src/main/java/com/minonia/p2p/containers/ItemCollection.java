package com.minonia.p2p.containers;

/**
 * Array collection
 */
public class ItemCollection
{

   
}
