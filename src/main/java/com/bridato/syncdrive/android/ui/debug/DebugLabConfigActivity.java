/*
 * Shows a debug list with one plain text row per value: the three lab configuration labels, five
 * service addresses and the debug flag. The values are read once in onCreate, so they are not
 * refreshed while the screen stays open.
 */
package com.bridato.syncdrive.android.ui.debug;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bridato.syncdrive.android.model.configuration.DebugProperties;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivity;

/**
 * Debug screen: the lab configuration labels the app fetches its configuration with, the
 * service addresses in use and the debug switches.
 */
public class DebugLabConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is built in code instead of from a layout.
        ListView list = new ListView(this);
        // Each string becomes one row of the built-in single-line item layout.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
                "primary label: " + mLabConfigHelper.getPrimaryLabel(),
                "secondary label: " + mLabConfigHelper.getSecondaryLabel(),
                "tertiary label: " + mLabConfigHelper.getTertiaryLabel(),
                "atp: " + mApiConfigManager.getAtpUrl(),
                "dv: " + mApiConfigManager.getDvUrl(),
                "nab: " + mApiConfigManager.getNabUrl(),
                "osg: " + mApiConfigManager.getOsgUrl(),
                "notifier: " + mApiConfigManager.getNotifierUrl(),
                "debug: " + DebugProperties.isDebugEnabled(false)}));
        setContentView(list);
    }
}
