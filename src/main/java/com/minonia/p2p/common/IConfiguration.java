package com.minonia.p2p.common;

/**
 * Defines p2p configuration 
 */
public interface IConfiguration {

}
