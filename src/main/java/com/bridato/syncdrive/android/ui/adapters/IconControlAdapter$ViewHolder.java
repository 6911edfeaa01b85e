package com.bridato.syncdrive.android.ui.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one IconControlAdapter row, kept as the row's tag.
 */
class IconControlAdapter$ViewHolder {
    ImageView iconView;
    TextView titleView;
    TextView descriptionView;
    TextView infoView;
}
