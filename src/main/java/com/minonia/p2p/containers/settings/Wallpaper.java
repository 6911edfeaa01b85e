/*
 * Wallpaper setting with no members of its own; Icon extends it.
 */
package com.minonia.p2p.containers.settings;

public class Wallpaper extends SettingsBase {



}
