package com.bridato.syncdrive.android.ui.util;

import android.content.Context;
import android.os.ResultReceiver;

/**
 * Makes the task that signs the user out and clears what the account left on the device.
 */
public interface LogOutTaskFactory {

    LogOutTask createLogOutTask(Context context, boolean clearHashTable, ResultReceiver resultReceiver);

    LogOutTask createLogOutTask(Context context, boolean clearHashTable, ResultReceiver resultReceiver, boolean nabReset);
}
