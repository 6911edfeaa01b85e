package com.minonia.p2p.containers;

/**
 * This class represents one item in exogenous file
 * 
 */
public class Item implements IJSONConstants
{

   
}
