package com.minonia.p2p.containers.settings;

/**
 *
 *         <b>Settings</b> class This class can be used to hold Settings values
 *         and Account elements.
 *         <br>
 *         <br>
 *         <br>
 *
 */
public class Settings  {

}
