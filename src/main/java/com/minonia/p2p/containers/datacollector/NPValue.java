package com.minonia.p2p.containers.datacollector;

/**
 * <b>Table</b>: NPValue
 * <br>
 * <p>
 * This represent a base item
 * <br>
 * <br>
 *
 */
public class NPValue extends Base {



}
