/*
 * Caches a row's child views and position so binding skips repeated view lookups.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.widget.ImageView;
import android.widget.TextView;

class RestoreAppListFragment$ViewHolderItem
{
    ImageView actionView;
    ImageView iconView;
    public int position;
    TextView nameView;
    TextView statusView;
}
