package com.vallevel.service;

import android.content.Context;
import android.content.Intent;

/**
 * Talks to the service of the sync layer: commands to its managers, events back to the API.
 */
public final class DeviceServiceApi {

    /** Extra naming the manager a command is for. */
    public static final String EXTRA_MANAGER = "com.vallevel.service.manager";

    /** Extra holding the command. */
    public static final String EXTRA_COMMAND = "com.vallevel.service.command";

    private DeviceServiceApi() {
    }

    /** Sends the command intent to the named manager of the service. */
    public static void sendCommand(Context context, String managerName, Intent intent) {
        Intent command = new Intent(intent);
        command.setClass(context, DeviceService.class);
        command.putExtra(EXTRA_MANAGER, managerName);
        context.startService(command);
    }

    /** Sends a command without parameters to the named manager of the service. */
    public static void sendCommand(Context context, String managerName, String command) {
        sendCommand(context, managerName, new Intent().putExtra(EXTRA_COMMAND, command));
    }

    /** The action, made private to this application by its package name. */
    public static String getAction(Context context, String action) {
        return context.getPackageName() + "." + action;
    }

    /** Broadcasts the intent to this application only, under the application's own action. */
    public static void sendBroadcast(Context context, String action, Intent intent) {
        intent.setAction(getAction(context, action));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
