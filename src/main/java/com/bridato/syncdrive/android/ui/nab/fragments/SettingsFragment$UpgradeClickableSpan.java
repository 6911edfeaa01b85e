/*
 * Clickable span for the upgrade link text; it holds the fragment weakly, so the span does not
 * keep it alive, and a click after the fragment is collected does nothing.
 */
package com.bridato.syncdrive.android.ui.nab.fragments;

import android.text.style.ClickableSpan;
import android.view.View;

import java.lang.ref.WeakReference;

class SettingsFragment$UpgradeClickableSpan extends ClickableSpan {

    private final WeakReference<SettingsFragment> fragmentRef;

    public SettingsFragment$UpgradeClickableSpan(SettingsFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onClick(View widget) {
        SettingsFragment settingsFragment = fragmentRef.get();
        if (settingsFragment != null) {
            settingsFragment.onClick(widget);
        }
    }
}
