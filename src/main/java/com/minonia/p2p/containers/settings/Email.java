package com.minonia.p2p.containers.settings;

/**
 * 
 * <b>Table</b>:Email <br>
 * 
 */
public class Email extends SettingsBase {



}
