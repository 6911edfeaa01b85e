/*
 * Caches the views of one account row: the title, icon, subtitle and checkbox are looked up once,
 * and the list position the row was built for is stored. The checkbox gets a listener that updates
 * that account's sync flag and the adapter's checked count.
 */
package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;


class SettingsContactAccountActivity$SyncAccountAdapter$Holder {
    final SettingsContactAccountActivity$SyncAccountAdapter adapter;
    public CheckBox checkBox;
    public ImageView icon;
    public int position;
    public TextView subtitle;
    public TextView title;

    public SettingsContactAccountActivity$SyncAccountAdapter$Holder(SettingsContactAccountActivity$SyncAccountAdapter accountadapter, int pos, View row) {
        adapter = accountadapter;
        position = pos;
        title = (TextView)row.findViewById(R.id.hw);
        icon = (ImageView)row.findViewById(R.id.gx);
        subtitle = (TextView)row.findViewById(R.id.iN);
        // The subtitle stays hidden until getView decides to show it.
        subtitle.setVisibility(View.GONE);
        checkBox = (CheckBox)row.findViewById(R.id.cj);
        // The listener reads this holder's position and checkBox when it is clicked, so both must
        // already be set when it is attached.
        checkBox.setOnClickListener(new SettingsContactAccountActivity.AccountCheckBoxClickListener(this, accountadapter));

    }

}
