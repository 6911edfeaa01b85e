/*
 * Icon setting that inherits everything from Wallpaper, making it a SettingsBase as well.
 */
package com.minonia.p2p.containers.settings;

public class Icon extends Wallpaper {

}
