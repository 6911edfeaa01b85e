/*
 * Holds the display data for one restorable app: name, installed flag, in-memory icon, icon file
 * path and package name. The adapter reads the icon, path, flag and name when binding a row, and
 * InstallClickListener reads the package name to build the store link.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.graphics.Bitmap;

class RestoreAppListFragment$ApplicationItem
{
    private final Bitmap icon;
    private final String iconPath;
    private final String name;
    private final String packageName;
    final RestoreAppListFragment fragment;
    /**
     * Read directly by the adapter to pick the icon source and to toggle the install button.
     */
    final boolean installed;
    
    public final Bitmap getIcon() {
        return this.icon;
    }
    
    public final String getIconPath() {
        return this.iconPath;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final String getPackageName() {
        return this.packageName;
    }
    
    public RestoreAppListFragment$ApplicationItem(final RestoreAppListFragment fragment, final String name, final boolean installed, final String iconPath, final Bitmap icon, final String packageName) {
        this.fragment = fragment;
        this.name = name;
        this.installed = installed;
        this.iconPath = iconPath;
        this.icon = icon;
        this.packageName = packageName;
    }
}
