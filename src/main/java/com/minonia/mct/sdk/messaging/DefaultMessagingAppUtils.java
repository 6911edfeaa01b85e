package com.minonia.mct.sdk.messaging;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

/**
 * Whether this app is the device's default messaging app, which it must be to write restored
 * messages, and the intent that asks the user to make it so.
 */
public class DefaultMessagingAppUtils {

    public boolean isDefaultMessagingApp(Context context) {
        return context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context));
    }

    public Intent getChangeDefaultIntent(Context context) {
        return new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
    }
}
