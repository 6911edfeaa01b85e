/*
 * Helpers shared by the contacts screens: picking candidate email addresses for the user, checking
 * and trimming phone and email strings, creating or removing the app's sync account and switching
 * contact sync for it, building SQL IN-list text, and showing several alert dialogs. Account work
 * goes through AccountManager with an Account built from the account_name and account_type string
 * resources, so getAccount, enableSyncInSettings and removeCloudAccount act on the same account.
 * The dialogs are built by DialogFactory from a DialogDetails, and several methods read flags from
 * the ch_prefs shared preferences file.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.torsavio.android.sync.provider.Settings;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.CustomAlertDialog;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogDetails.MessageType;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.DialogFactory;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NabUiUtils {
    private final Context context;
    private final Log log;
    private final DialogFactory dialogFactory;
    private final TelephonyManager telephonyManager;

    private static final String LOG_TAG = "NabUiUtils";

    @Inject
    public NabUiUtils(Context context, Log log, DialogFactory dialogFactory, TelephonyManager telephonyManager) {
        this.context = context;
        this.log = log;
        this.dialogFactory = dialogFactory;
        this.telephonyManager = telephonyManager;
    }

    public List<EmailAddress> getEmailAddressAssociatedwithDevice() {
        List<EmailAddress> mAcctList = new ArrayList<EmailAddress>();
        List<String> mEmailID = new ArrayList<String>();
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccounts();
        String accountTxt = null;

        boolean isEmailAddresSelected = false;
        accountTxt = Settings.SettingsTable.getStringSetting(context.getContentResolver(),
                "email.address");
        if (!TextUtils.isEmpty(accountTxt)) {
            EmailAddress emailAddress = new EmailAddress();
            emailAddress.setEmail(accountTxt);
            emailAddress.setSelected(true);
            mAcctList.add(emailAddress);
            mEmailID.add(accountTxt);
            isEmailAddresSelected = true;
        }

        for (Account account : accounts) {
            // mEmailID keeps duplicates out, including an account equal to the stored setting.
            if (emailPattern.matcher(account.name).matches() && !mEmailID.contains(account.name)) {
                EmailAddress emailAddress = new EmailAddress();
                emailAddress.setEmail(account.name);
                emailAddress.setSelected(isEmailAddresSelected ? false : true);
                mAcctList.add(emailAddress);
                mEmailID.add(account.name);
                isEmailAddresSelected = true;
            }
        }
        return mAcctList;
    }

    /**
     * Removes whitespace, hyphens and parentheses only, so (555) 123-4567 becomes 5551234567 while
     * a leading plus sign stays.
     */
    public static String removeSpecialChars(String number) {
        number = number.replaceAll("[\\s\\-()]", "");
        return number;
    }

    public static boolean isValidEmailValid(String email) {
        String regex = "^[\\w]([\\.\\w\\+\\-]*[\\w])?@([\\w\\-]+\\.)+[a-zA-Z]{2,}$";
        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(email);
        return m.matches();

    }

    /**
     * True when at least one account of the configured type exists, whatever its name.
     */
    public boolean isCloudAccountCreated() {
        AccountManager accountManager = AccountManager.get(context);
        Account[] mycloudAccounts = accountManager.getAccountsByType(context.getResources().getString(R.string.account_type));
        return mycloudAccounts.length > 0;
    }

    @SuppressLint("MissingPermission")
    public boolean addAccount() {
        boolean isAdded = false;
        if (!isCloudAccountCreated()) {
            Account account = getAccount();
            try {
                if (AccountManager.get(context).addAccountExplicitly(account, null, null)) {
                    enableSyncInSettings(true);
                    isAdded = true;
                }
            } catch(final SecurityException exe) {
                // not allowed to add the account; report it as not added
            }
        }
        return isAdded;
    }

    /**
     * True marks the account syncable (1) for the contacts authority and turns automatic sync on;
     * false sets syncable to 0 and turns automatic sync off.
     */
    public void enableSyncInSettings(boolean isEnableSync) {
        final Account account = new Account(
                context.getResources().getString(R.string.account_name),
                context.getResources().getString(R.string.account_type) );

        if (isEnableSync) {
            updateSyncSettings(account, 1, true);
        } else {
            updateSyncSettings(account, 0, false);
        }
    }

    private void updateSyncSettings(Account account,
                                    final int isSyncable, final boolean syncAutomatically) {
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY,
                isSyncable);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY,
                syncAutomatically);
    }

    @SuppressLint("MissingPermission")
    public void removeCloudAccount() {
        // No callback or handler is passed, so this returns without waiting for or reporting the
        // result of the removal.
        AccountManager.get(context).removeAccount(getAccount(), null, null);
    }

    /**
     * Builds the cloud account from the configured account name and type.
     *
     * @return the cloud account object.
     */
    public Account getAccount() {
        Account account = new Account(
                context.getResources().getString(R.string.account_name),
                context.getResources().getString(R.string.account_type));
        return account;
    }

    /**
     * Shows the contacts information popup unless the user ticked its do-not-show-again box
     * earlier. The passed dialog is reused while it is showing, so repeated calls do not stack
     * popups; callers should keep the returned dialog, either the new one or the one passed in,
     * possibly null, for the next call.
     */
    public CustomAlertDialog showAlertDialog(
            final Activity packagedActivity, CustomAlertDialog customAlertDialog) {
        if (packagedActivity != null) {
            final SharedPreferences prefs = packagedActivity.getSharedPreferences("ch_prefs",
                    Context.MODE_PRIVATE);
            if (prefs != null && !prefs.getBoolean("DO_NOT_SHOW_CONTACTS_POPUP", false)) {
                // Writes the checkbox state to the same preference the guard above reads, using
                // commit so the value is saved before the listener returns.
                CompoundButton.OnCheckedChangeListener doNotShowAgainListener = new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                        if (log.isDebugOrHigher()) {
                            log.d(LOG_TAG, "show again execute");
                        }
                        final SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("DO_NOT_SHOW_CONTACTS_POPUP", isChecked);
                        edit.commit();
                    }
                };
                if (customAlertDialog == null || !customAlertDialog.isShowing()) {
                    // The positive button's listener only logs.
                    customAlertDialog = DialogFactory.buildAlertDialog(new DialogDetails(packagedActivity, MessageType.INFORMATION,
                            packagedActivity.getString(R.string.contacts_popup_title),
                            packagedActivity.getString(R.string.contacts_popup_message),
                            packagedActivity.getString(R.string.dialog_positive_button),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    if (log.isDebugOrHigher()) {
                                        log.d(LOG_TAG, "title info dialog");
                                    }
                                }
                            }, null, null, null, packagedActivity.getString(R.string.contacts_popup_do_not_show_again), doNotShowAgainListener));
                    customAlertDialog.setOwnerActivity(packagedActivity);
                    customAlertDialog.show();
                }
            }
        }
        return customAlertDialog;
    }

    /**
     * Builds and shows a dialog that neither the back key nor an outside touch can dismiss, so the
     * user must press a button. It returns the DialogDetails rather than the dialog, so the caller
     * gets no handle to dismiss it.
     */
    public DialogDetails showAlertDialog(
            final Activity packagedActivity, MessageType type, String title,
            String message, String positiveButtonText,
            DialogInterface.OnClickListener positiveListener, String negativeButtonText,
            DialogInterface.OnClickListener negativeListener) {
        DialogDetails dialogDetails = new DialogDetails(packagedActivity,
                type, title, message, positiveButtonText, positiveListener,
                negativeButtonText, negativeListener);
        CustomAlertDialog customAlertDialog = DialogFactory.buildAlertDialog(dialogDetails);
        customAlertDialog.setCancelable(false);
        customAlertDialog.setCanceledOnTouchOutside(false);
        customAlertDialog.setOwnerActivity(packagedActivity);
        customAlertDialog.show();

        return dialogDetails;
    }

    /**
     * Same non-cancelable setup with only a positive button, but returns the dialog itself so the
     * caller can dismiss it.
     */
    public CustomAlertDialog showDialog(final Activity packagedActivity,
                                        MessageType type, String title, String message, String positiveButtonText,
                                        DialogInterface.OnClickListener positiveListener) {
        DialogDetails dialogDetails = new DialogDetails(packagedActivity,
                type, title, message, positiveButtonText, positiveListener,
                null, null);
        CustomAlertDialog customAlertDialog = DialogFactory.buildAlertDialog(dialogDetails);
        customAlertDialog.setCancelable(false);
        customAlertDialog.setCanceledOnTouchOutside(false);
        customAlertDialog.setOwnerActivity(packagedActivity);
        customAlertDialog.show();

        return customAlertDialog;
    }

    /**
     * Joins the values into quoted SQL literals for an IN clause, doubling any single quote.
     * Example: [a, b'c] gives 'a','b''c'. An empty list gives two quotes, one empty literal, and a
     * null element becomes the text null.
     */
    public String getSelectionArgs(List<String> assetGuideList) {
        StringBuilder sb = new StringBuilder();
        final String[] idList = assetGuideList
                .toArray(new String[assetGuideList.size()]);
        sb.append("'");
        for (int i = 0; i < idList.length; i++) {
            // escape quotes so a value cannot break out of its SQL literal
            sb.append(String.valueOf(idList[i]).replace("'", "''"));
            if (i < idList.length - 1) {
                sb.append("','");
            }
        }
        return sb.append("'").toString();
    }

    public SharedPreferences getNabPreferences() {
        return context.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Reads the stored status from ch_prefs, 0 when none has been saved.
     */
    public int getDvAccountStatusCode(Activity packagedActivity) {
        SharedPreferences prefs = packagedActivity.getSharedPreferences(
                "ch_prefs", Context.MODE_PRIVATE);
        int statusCode = prefs.getInt(
                "dvAccountStatusCode", 0);
        return statusCode;
    }

    public void showDvAccountDisableDialog(final Activity packagedActivity) {
        String title = "";
        String message = "";
        int statusCode = getDvAccountStatusCode(packagedActivity);

        // Code 4548 selects the alternate title and message; every other value, including the
        // default 0, gets the standard pair.
        if (statusCode == 4548) {
            title = packagedActivity.getString(R.string.dv_account_disabled_title_alt);
            message = packagedActivity.getString(R.string.dv_account_disabled_message_alt);
        } else {
            title = packagedActivity.getString(R.string.dv_account_disabled_title);
            message = packagedActivity.getString(R.string.dv_account_disabled_message);
        }
        // Uses the non-cancelable showAlertDialog with a single dialog_positive_button and no
        // listener, so the user can only acknowledge it.
        showAlertDialog(packagedActivity, MessageType.INFORMATION, title, message,
                packagedActivity.getString(R.string.dialog_positive_button), null, null, null);
    }

    /**
     * Holds one candidate address and whether it is preselected, as filled in by
     * getEmailAddressAssociatedwithDevice.
     */
    public static class EmailAddress {
        boolean selected;

        String email;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
