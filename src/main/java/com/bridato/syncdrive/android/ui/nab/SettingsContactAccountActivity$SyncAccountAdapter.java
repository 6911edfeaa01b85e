/*
 * Array adapter that draws one row per NabAccount with a title, an optional subtitle, an icon and
 * a sync checkbox. The constructor counts synced accounts into checkedCount. The checkbox listener
 * keeps that count current, and getView reads it to lock the box of a lone synced account. The
 * activity reads the same list back through toParcelableArray when it sets its result, so flag
 * changes made here reach the caller.
 */
package com.bridato.syncdrive.android.ui.nab;

import com.bridato.syncdrive.android.ui.R;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.minonia.syncdrive.android.nab.api.NabAccount;

import java.util.Iterator;
import java.util.List;

class SettingsContactAccountActivity$SyncAccountAdapter extends ArrayAdapter<NabAccount> {
    final List<NabAccount> accounts;
    final SettingsContactAccountActivity activity;
    private final AuthenticatorDescription authenticatorTypes[];
    private final Context context;
    /**
     * Number of accounts whose isSynced is true. It is set in the constructor and changed
     * afterwards only by AccountCheckBoxClickListener.
     */
    int checkedCount;
    private final LayoutInflater inflater;
    private int layoutResId;
    private final PackageManager packageManager;

    public SettingsContactAccountActivity$SyncAccountAdapter(SettingsContactAccountActivity settingscontactaccountactivity, Context context1, int resource, List list) {

        super(context1, resource, list);
        layoutResId=-1;
        activity = settingscontactaccountactivity;
        context = context1;
        layoutResId = resource;
        inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        accounts = list;
        // Fetched once here; getView scans this array on every row to find an icon by account
        // type.
        authenticatorTypes = AccountManager.get(context).getAuthenticatorTypes();
        packageManager = context.getPackageManager();
        // Counts the synced accounts. Example: flags true, false, true leave checkedCount at 2,
        // and an empty list leaves it at 0.
        Iterator iterator = accounts.iterator();
        do {
            if (!iterator.hasNext()) {
                return;
            }
            if (((NabAccount)iterator.next()).isSynced()) {
                checkedCount = 1 + checkedCount;
            }
        } while (true);
    }

    public final int getCheckedCount() {
        return checkedCount;
    }

    /**
     * Copies the accounts, with their current sync flags, into a new array in list order, for the
     * activity's result intent.
     */
    public final Parcelable[] toParcelableArray() {
        Parcelable aparcelable[] = new Parcelable[accounts.size()];
        accounts.toArray(aparcelable);
        return aparcelable;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Only a freshly inflated row gets a new holder; a recycled row keeps the holder already
        // stored in its tag.
        if (row == null) {
            row = inflater.inflate(layoutResId, parent, false);
            row.setTag(new SettingsContactAccountActivity$SyncAccountAdapter$Holder(this, position, row));
        }

        SettingsContactAccountActivity$SyncAccountAdapter$Holder holder = (SettingsContactAccountActivity$SyncAccountAdapter$Holder)row.getTag();
        // Both are reset on every call because rows are recycled.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.subtitle.setVisibility(View.GONE);
        if (accounts != null) {
            NabAccount account = accounts.get(position);
            if (account != null) {
                // When exactly one account is synced, its box is disabled so that account cannot
                // be unchecked. With none or several synced, every box is enabled.
                if (checkedCount == 1 && account.isSynced()) {
                    holder.checkBox.setEnabled(false);
                } else {
                    holder.checkBox.setEnabled(true);
                }
                holder.checkBox.setChecked(account.isSynced());
                if (holder.title != null) {
                    String title = account.getDisplayName();
                    if (!TextUtils.isEmpty(title)) {
                        // A display name that is also the name of a string resource in the
                        // activity's package is replaced by that resource's text. Any other name
                        // is shown as it is, and an empty name falls back to the account type.
                        int stringId = activity.getResources().getIdentifier(title.toString(), "string", activity.getPackageName());
                        if (stringId > 0) {
                            title = activity.getResources().getString(stringId);
                        }
                    }
                    if (!TextUtils.isEmpty(title)) {
                        holder.title.setText(title);
                    } else {
                        holder.title.setText(account.getAccountType());
                    }
                }
                // The account name is shown as a subtitle only when the title just set differs
                // from R.string.oP. Neither the account name nor the subtitle's current text may
                // equal ExampleVendor, ignoring case.
                if (activity.isNonPhoneAccount(holder.title) && activity.isNonMinoniaAccount(holder.subtitle, account)) {
                    holder.subtitle.setText(account.getAccountName());
                    holder.subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.subtitle.setVisibility(View.GONE);
                }
                // Nothing is drawn when the row has no icon view or that view is gone.
                if (holder.icon != null && holder.icon.getVisibility() != View.GONE) {
                    Drawable drawable = null;
                    // The account whose display name equals R.string.ax uses R.drawable.bF. Others
                    // take the icon of the first authenticator with a matching type and a nonzero
                    // icon id. If that icon cannot be loaded, the system default app icon is used,
                    // and R.drawable.cw is used when no authenticator matches.
                    if (!activity.getString(R.string.ax).equals(account.getDisplayName())) {
                        for (AuthenticatorDescription description : authenticatorTypes) {
                            if (description.type.equals(account.getAccountType()) && description.iconId != 0) {
                                drawable = this.packageManager.getDrawable(description.packageName, description.iconId,
                                null);
                                if (drawable == null) {
                                    drawable = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                                }
                                break;
                            }
                        }

                    } else {
                        drawable = context.getResources().getDrawable(R.drawable.bF);
                    }
                    if (drawable == null) {
                        drawable = context.getResources().getDrawable(R.drawable.cw);
                    }
                    holder.icon.setImageDrawable(drawable);
                }
            }
        }
        return row;
    }
}
