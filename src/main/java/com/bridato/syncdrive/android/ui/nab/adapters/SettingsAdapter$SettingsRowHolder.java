/*
 * Caches one settings row's child views so a recycled row is rebound without repeating
 * findViewById lookups; checkBox and button stay null when the row layout lacks them.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

class SettingsAdapter$SettingsRowHolder {
    CompoundButton checkBox;
    Button button;
    ImageView icon;
    TextView subtitle;
    TextView title;

    SettingsAdapter$SettingsRowHolder() {
    }
}
