/*
 * Contents record that declares nothing of its own beyond Base.
 */
package com.minonia.p2p.containers.datacollector;

public class Contents extends Base {

}
