package com.minonia.p2p.containers.datacollector;

/**
 * <b>Table</b>: Errors
 *
 */
public class Errors extends Base {

}
