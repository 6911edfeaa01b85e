package com.bridato.syncdrive.android.ui.gui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Install-button handler for one row. It opens the store page of that row's package.
 */
class RestoreAppListFragment$AppListAdapter$1 implements View.OnClickListener {
    final RestoreAppListFragment$AppListAdapter adapter;
    final RestoreAppListFragment$ApplicationItem item;

    RestoreAppListFragment$AppListAdapter$1(final RestoreAppListFragment$AppListAdapter adapter, final RestoreAppListFragment$ApplicationItem item) {
        this.adapter = adapter;
        this.item = item;
    }
    
    @Override
    public void onClick(final View v) {
        try {
            final Uri parse = Uri.parse("market://details?id=" + this.item.getPackageName());
            final Intent intent = new Intent("android.intent.action.VIEW", parse);
            // FLAG_ACTIVITY_NO_HISTORY | FLAG_ACTIVITY_NEW_TASK: the store opens in its own task
            // and is not kept in the back stack.
            intent.setFlags(1073741824 | 268435456);
            // Set before launching, so the flag stays true even when the market intent fails and
            // the web fallback runs.
            this.adapter.fragment.mPreferencesEndPoint.putBoolean("play_store_launched_from_syncdrive", true);
            this.adapter.context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            this.adapter.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + this.item.getPackageName())));
        }
    }
}
