/*
 * Word setting, used as the element type of UserDictionary.
 */
package com.minonia.p2p.containers.settings;

public class Word extends SettingsBase {



}
