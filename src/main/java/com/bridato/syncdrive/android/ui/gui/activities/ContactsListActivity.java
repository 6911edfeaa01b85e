/*
 * Picks a contact through the system contact picker and hands back its name, its id and the value
 * from getLabel as result extras. onCreate injects dependencies, then either recovers from a
 * crashed application state by marking the app as exiting and relaunching its launcher activity,
 * or starts the picker with request code 1. onActivityResult turns the picker's answer into this
 * activity's own result and finishes.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.application.NotificationCreator;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApplicationState;
import com.minonia.cloudshare.contacts.ContactsWrapper;
import com.minonia.cloudshare.contacts.NativeContactsHelper;
import com.minonia.util.Log;

import javax.inject.Inject;

public class ContactsListActivity extends ListActivity {

    @Inject
    ApiConfigManager mApiConfigManager;
    @Inject
    NativeContactsHelper mNativeContactsHelper;
    @Inject
    Log mLog;
    @Inject
    NotificationCreator mNotificationCreator;

    @Inject
    ContactsWrapper mContactsWrapper;

    /**
     * Set by markExiting during crash recovery and not read in this class.
     */
    protected boolean exiting;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InjectedApplication app = (InjectedApplication) getApplicationContext();
        // Injection has to come first, because the crash check below reads mApiConfigManager.
        app.inject(this);
        boolean restart = false;
        // On a crashed state the app is moved to exiting, its notifications are cleared and its
        // launcher intent is started, so the picker is never opened.
        if (mApiConfigManager.getApplicationState() == ApplicationState.CRASHED) {
            mApiConfigManager.setApplicationState(ApplicationState.EXITING);
            mNotificationCreator.cancelAllNotifications();
            mApiConfigManager.updateApplicationState(ApplicationState.EXITING);
            markExiting(true);
            if (!isFinishing()) {
                finish();
            }
            Intent intent = getPackageManager()
                    .getLaunchIntentForPackage(getApplicationContext().getPackageName());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(intent);
            restart = true;
        }
        if (!restart) {
            Intent contactsIntent = new Intent(Intent.ACTION_PICK, mContactsWrapper.getContactsUri());
            startActivityForResult(contactsIntent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cancellation is passed on with an empty intent.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
            return;
        } else {
            // A successful result with any request code other than 1 sets no result and doesn't
            // finish the activity.
            switch (requestCode) {
                case 1:
                    Uri contact = data.getData();
                    Bundle extras = new Bundle();
                    String name = mNativeContactsHelper.getDisplayName(getBaseContext(), contact);
                    String id = mNativeContactsHelper.getContactId(getBaseContext(), contact);
                    String photoUri = mNativeContactsHelper.getLabel(getBaseContext(), contact);
                    // Each extra is added only when its lookup returned non-null, so callers must
                    // treat all three keys as optional.
                    if (name != null) {
                        extras.putString("contact_name", name);
                    }
                    if (id != null) {
                        extras.putString("contact_id", id);
                    }
                    if (photoUri != null) {
                        extras.putString("contact_photo_uri", photoUri);
                    }
                    Intent data2 = new Intent();
                    data2.putExtras(extras);
                    setResult(RESULT_OK, data2);
                    finish();
                    break;
            }
        }
    }

    private synchronized void markExiting(boolean isNormalExiting) {
        exiting = true;
    }
}
