package com.bridato.syncdrive.android.model.permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.content.LocalBroadcastManager;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.util.sync.SyncConfigurationPrefHelper;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * PermissionManager - entry point to managing runtime permissions.
 */
@Singleton
public class PermissionManager implements PermissionConstant {

    /**
     * Passed to startActivityForResult by showPermissionDialog, so the dialog's answer reaches the
     * activity's onActivityResult with code 987.
     */
    public static int PERMISSION_DIALOG_REQUEST_CODE = 987;

    public static int DEFAULT_REQUEST_TYPE = 2;

    private static final String PERMISSIONS_CHANGE_ACTION = "com.bridato.syncdrive.android.model.permission.PERMISSIONS_CHANGE";

    /**
     * PermissionNotificationCancelledReceiver writes its callback intent with these same literal
     * key strings, so renaming a key here means changing it there as well.
     */
    private static final String EXTRA_REQUEST_CODE = "com.bridato.syncdrive.android.permission.extra.REQUEST_CODE";

    private static final String EXTRA_PERMISSIONS = "com.bridato.syncdrive.android.permission.extra.PERMISSIONS";

    private static final String EXTRA_GRANT_RESULTS = "com.bridato.syncdrive.android.permission.extra.GRANT_RESULTS";

    private static final int MESSAGE_REQUEST_RESULT = 1;

    private static final int MESSAGE_ADD_LISTENER = 2;

    private static final int MESSAGE_REMOVE_LISTENER = 3;

    /** Indicates a change of permissions after a permission result */
    private static final int MESSAGE_PERMISSIONS_CHANGED = 4;

    /**
     * Also used as the request code in requestAllPermissions, so those results reach the activity
     * with code 5.
     */
    private static final int MESSAGE_REQUEST_DIRECT_PERMISSIONS = 5;

    /**
     * 0 and -1 equal PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, so platform grant
     * arrays can be compared with them directly.
     */
    private static final int RESULT_GRANTED = 0;

    private static final int RESULT_DENIED = -1;

    /**
     * Keyed by the code request() returns. An entry stays until its MESSAGE_REQUEST_RESULT is
     * handled; a new entry under the same code replaces the old one.
     */
    final HashMap<Integer, OperationEntry> operationEntries = new HashMap<>();

    final HashSet<OnPermissionsChangedListener> permissionsChangedListeners = new HashSet<>();

    /**
     * Wraps at 10000 so the request codes stay within a fixed range.
     */
    private int requestCounter;

    private final SyncConfigurationPrefHelper syncConfigPrefHelper;

    private final PermissionRequestFactory permissionRequestFactory;

    private final ContextCompat contextCompat;

    private final ActivityCompat activityCompat;

    private final Log log;

    private final Context context;

    private final NotificationManager notificationManager;

    private final Handler handler;

    private final IPermissionNotification permissionNotification;
    
    private boolean permissionDialogEnabled;

    @Inject
    public PermissionManager(SyncConfigurationPrefHelper syncConfigPrefHelper,
            PermissionRequestFactory permissionRequestFactory, ContextCompat contextCompat,
            ActivityCompat activityCompat, HandlerFactory handlerFactory, Log log, Context context,
            NotificationManager notificationManager, IPermissionNotification permissionNotification) {
        this.syncConfigPrefHelper = syncConfigPrefHelper;
        this.permissionRequestFactory = permissionRequestFactory;
        this.contextCompat = contextCompat;
        this.activityCompat = activityCompat;
        this.log = log;
        this.context = context;
        this.notificationManager = notificationManager;
        // callback is a field initializer, and those run before the constructor body, so it is
        // already set here.
        this.handler = HandlerFactory.createHandler(callback);
		this.permissionNotification = permissionNotification;
        return;
    }
    
    private final Handler.Callback callback = new Handler.Callback() {
        public boolean handleMessage(final Message message) {
            boolean handled = true;
            switch (message.what) {
                case MESSAGE_REQUEST_RESULT: {
                    // The entry is removed before the callable runs, so a request code runs its
                    // callable at most once, even if two results are posted for it.
                    final OperationEntry operationEntry = operationEntries
                            .remove(Integer.valueOf(message.arg1));
                    if (operationEntry != null) {
                        // Runs for granted and denied alike; the result in arg2 is not read here.
                        operationEntry.callable.run();
                    }
                }
                    break;
                case MESSAGE_ADD_LISTENER:
                    // Listener adds and removes arrive as messages, so they run on the handler's
                    // thread in the order they were posted.
                    permissionsChangedListeners.add((OnPermissionsChangedListener) message.obj);
                    break;
                case MESSAGE_REMOVE_LISTENER:
                    permissionsChangedListeners.remove((OnPermissionsChangedListener) message.obj);
                    break;
                case MESSAGE_REQUEST_DIRECT_PERMISSIONS: {
                    // obj is the Activity passed to handlePermissionRequest, so that activity must
                    // implement OnRequestPermissionsResultCallback or this cast throws.
                    final OnRequestPermissionsResultCallback activity = (OnRequestPermissionsResultCallback) message.obj;
                    final Bundle data = message.getData();
                    // These grant results come from checkSelfPermission at the time the message
                    // was posted, not from a system dialog.
                    activity.onRequestPermissionsResult(data.getInt(EXTRA_REQUEST_CODE),
                            data.getStringArray(EXTRA_PERMISSIONS),
                            data.getIntArray(EXTRA_GRANT_RESULTS));
                    break;
                }
                case MESSAGE_PERMISSIONS_CHANGED:
                    // the listener interface declares no callback, so nothing is notified
                    for (OnPermissionsChangedListener listener : permissionsChangedListeners) {
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    };
    
    /**
     * Request a callable for execution after permission have been granted or denied.
     *
     * @param activity
     *            the activity launching a request.
     * @param callable
     *            describing the callback including the permission request data.
     * @param tag
     *            the custom data to store in the operation entry.
     * @return the request code, means if you generate your own request and have to return it, you need to store the request code at some point.
     */
    public final int request(final Activity activity, final PermissionCallable callable,
            final Object tag) {
        // The counter cycles through 0..9999 and 100 is added, so request codes run from 100 to
        // 10099. For example, counter 9999 yields code 10099 and resets to 0, so the next call
        // yields 100. This range never meets the fixed codes 1, 2, 4, 6 and 8 used by the builders
        // here.
        final PermissionRequest request = callable.getRequest();
        final int code = this.requestCounter;
        this.requestCounter = (code + 1) % 10000;
        final int requestCode = code + 100;
        request.setRequestCode(requestCode);
        // The entry is stored before any result is posted, because the handler and
        // onPermissionsResult look the entry up by this code.
        this.operationEntries.put(requestCode, new OperationEntry(callable, tag));
		if (hasAllPermissions(activity, request.getPermissions())) {
			// all permissions are granted, so the deny flags are cleared
			clearDeniedFlags(activity, request.getPermissions());
			// Posted rather than run directly, so the callable runs from the handler after
			// request() has returned.
			this.postResult(requestCode, RESULT_GRANTED);
		} else {
			//whenever we have to make a new request, check for deny-flag. if not raised, raise the flag by writing
			//if raised, don't raise
			String[] permissions = request.getPermissions();
			// For each permission not permanently denied, the group's flag is set only if it is
			// still unset. Permissions outside the six groups are skipped.
			for (String s : permissions) {
				if (!ActivityCompat.hasPermanentlyDeniedPermission(activity, new String[]{s})) {
					if (Arrays.asList(CONTACT_PERMISSIONS).contains(s)) {
						if (!isDeniedFlagSet(activity, "checked_contacts_deny"))
							setDeniedFlag(activity, s);
					} else if (Arrays.asList(SMS_PERMISSIONS).contains(s)) {
						if (!isDeniedFlagSet(activity, "checked_messages_deny"))
							setDeniedFlag(activity, s);
					} else if (Arrays.asList(STORAGE_PERMISSIONS).contains(s)) {
						if (!isDeniedFlagSet(activity, "checked_storage_deny"))
							setDeniedFlag(activity, s);
					} else if (Arrays.asList(PHONE_STATE_PERMISSIONS).contains(s)) {
						if (!isDeniedFlagSet(activity, "checked_phone_deny"))
							setDeniedFlag(activity, s);
					} else if (s != null && s.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
						if (!isDeniedFlagSet(activity, "checked_location_deny"))
							setDeniedFlag(activity, s);
					} else if (s != null && s.equals(Manifest.permission.CAMERA)) {
						if (!isDeniedFlagSet(activity, "checked_camera_deny"))
							setDeniedFlag(activity, s);
					}
				} else if (ActivityCompat.hasPermanentlyDeniedPermission(activity, new String[]{s})){
					// This clears the flags of every permission in the request, including flags
					// set earlier in this same loop; later permissions in the loop can set them
					// again.
					clearDeniedFlags(activity, permissions);
				}
			}
			this.handlePermissionRequest(activity,
					request.toBuilder().requestCode(requestCode).build());
		}
        return requestCode;
    }
    
    private void postResult(final int requestCode, final int result) {
        // arg1 carries the request code the handler uses to find and remove the entry.
        this.handler.obtainMessage(MESSAGE_REQUEST_RESULT, requestCode, result, Integer.valueOf(requestCode)).sendToTarget();
    }

    /**
     * The checks are independent ifs, so a permission listed in several groups sets each group's
     * flag. Returns true only if s matched a group. A null s matches nothing unless a group array
     * holds null.
     */
    private static boolean setDeniedFlag(Activity activity, String s){
		SharedPreferences.Editor editor = activity.getSharedPreferences("GeneralPref", Context.MODE_PRIVATE).edit();
		boolean isChangeMade = false;

		if (Arrays.asList(CONTACT_PERMISSIONS).contains(s)) {
			editor.putBoolean("checked_contacts_deny", true);
			isChangeMade = true;
		} if (Arrays.asList(SMS_PERMISSIONS).contains(s)) {
			editor.putBoolean("checked_messages_deny", true);
			isChangeMade= true;
		} if (Arrays.asList(STORAGE_PERMISSIONS).contains(s)) {
			editor.putBoolean("checked_storage_deny",true);
			isChangeMade = true;
		}
		if (Arrays.asList(PHONE_STATE_PERMISSIONS).contains(s)) {
			editor.putBoolean("checked_phone_deny", true);
			isChangeMade = true;
		}
		if (s != null && s.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
			editor.putBoolean("checked_location_deny", true);
			isChangeMade = true;
		}
		if (s != null && s.equals(Manifest.permission.CAMERA)) {
			editor.putBoolean("checked_camera_deny", true);
			isChangeMade = true;
		}

		// apply() writes asynchronously, but a read from the same SharedPreferences instance right
		// after already sees the new value.
		editor.apply();
		return isChangeMade;
	}

	/**
	 * Throws on a null array. An empty array makes no changes and returns false.
	 */
	private static boolean clearDeniedFlags(Activity activity, String[] s){
		SharedPreferences.Editor editor = activity.getSharedPreferences("GeneralPref", Context.MODE_PRIVATE).edit();
		boolean isChangeMade = false;
		for (String item: s) {
			if (Arrays.asList(CONTACT_PERMISSIONS).contains(item)) {
				editor.putBoolean("checked_contacts_deny", false);
				isChangeMade = true;
			} if (Arrays.asList(SMS_PERMISSIONS).contains(item)) {
				editor.putBoolean("checked_messages_deny", false);
				isChangeMade= true;
			} if (Arrays.asList(STORAGE_PERMISSIONS).contains(item)) {
				editor.putBoolean("checked_storage_deny", false);
				isChangeMade = true;
			}
			if (Arrays.asList(PHONE_STATE_PERMISSIONS).contains(item)) {
				editor.putBoolean("checked_phone_deny", false);
				isChangeMade = true;
			}
			if (item != null && item.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
				editor.putBoolean("checked_location_deny", false);
				isChangeMade = true;
			}
			if (item != null && item.equals(Manifest.permission.CAMERA)) {
				editor.putBoolean("checked_camera_deny", false);
				isChangeMade = true;
			}
		}
		editor.apply();
		return isChangeMade;
	}

	/**
	 * A flag that was never written reads as false.
	 */
	private static boolean isDeniedFlagSet(Activity activity, String deniedFlag) {
		SharedPreferences pref = activity.getSharedPreferences("GeneralPref", Context.MODE_PRIVATE);
		return pref.getBoolean(deniedFlag, false);
	}

	private static void showPermissionDialog(Activity activity, String text, String textRequest,
			int requestCode) {
		// This is an implicit intent, so some activity must declare this action, or
		// startActivityForResult throws ActivityNotFoundException.
		Intent intent = new Intent("com.bridato.syncdrive.intent.action.PERMISSION_DIALOG_ACTIVITY");
		intent.putExtra("permission_dialog_text", text);
		intent.putExtra("permission_dialog_text_request", textRequest);
		intent.putExtra("permission_code", 1);
		activity.startActivityForResult(intent, requestCode);
	}

    /**
     * @param activity the activity requesting permissions.
     * @param permissionConstants containing a method which returns all permissions.
     * @param requestResult not used.
     * @return true when all permissions are not available and an request dialog is shown, false otherwise.
     */
    public final boolean requestAllPermissions(Activity activity, IPermissionConstants permissionConstants, int requestResult){

		boolean permissionsRequestCalled = false;
        // Null arguments return false and send no request.
        if (activity == null || permissionConstants == null) {
            new IllegalArgumentException("Error activity: " + activity + ", permissionConstants: " + permissionConstants);
        } else {
            String[] allPermissions = permissionConstants.getAllPermissions();

            List<String> permissionToRequest = new ArrayList<>();
            for (String permission : allPermissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                    permissionToRequest.add(permission);
                }
            }
            if (!permissionToRequest.isEmpty()) {
				// Only permissions not yet granted are requested. If all are granted, nothing is
				// asked and the method returns false.
				activityCompat.requestPermissions(activity, permissionToRequest.toArray(new String[permissionToRequest.size()]),
						MESSAGE_REQUEST_DIRECT_PERMISSIONS);
				permissionsRequestCalled = true;
            }
        }
        return permissionsRequestCalled;
    }

    /**
     * Check if the calling context has a particular permission granted.
     * @param context the context to check.
     * @param permission the permission to check.
     * @return true if permission is granted
     */
    public final boolean hasPermission(@NonNull Context context, @NonNull String permission){
        //noinspection MissingPermission
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check if the context has all the required permissions.
     * @param context which should be checked for permissions.
     * @param permissions the permissions which are required for this context.
     * @return true if the context has all requested permissions, false otherwise.
     */
    public final boolean hasAllPermissions(@NonNull Context context, @NonNull String[] permissions){
        // An empty array returns true.
        for(String permission : permissions){
            if (!hasPermission(context, permission)){
                return false;
            }
        }
        return true;
    }

    /**
     * check contact permissions.<br>
     *
     * @param activity
     *            the activity that checks the permissions.
     * @return true if the contact permissions are present, false otherwise.
     */
    public final boolean checkContactPermissions(@NonNull Activity activity) {
        boolean result = hasAllPermissions(activity, CONTACT_PERMISSIONS);
        if(!result){
            // The factory request has the fixed code 2 and no operation entry, so its result only
            // triggers the broadcast and the sync setting update in onPermissionsResult.
            handlePermissionRequest(activity, permissionRequestFactory.createContactRequest());
        }
        return result;
    }

    /**
     * check sms permissions.<br>
     *
     * @param activity
     *            the activity that checks the permissions.
     * @return true if the sms permissions are present, false otherwise.
     */
    public final boolean checkSmsPermissions(@NonNull Activity activity) {
        boolean result = hasAllPermissions(activity, SMS_PERMISSIONS);
        if(!result){
            handlePermissionRequest(activity, permissionRequestFactory.createSmsRequest());
        }
        return result;
    }

    /**
     * check storage permissions.<br>
     *
     * @param activity
     *            the activity that checks the permissions.
     * @return true if the storage permissions are present, false otherwise.
     */
    public final boolean checkStoragePermissions(@NonNull Activity activity) {
        boolean result = hasAllPermissions(activity, STORAGE_PERMISSIONS);
        if (!result){
            // Builder code 1 is the same code requestMandatoryPermissions uses.
            handlePermissionRequest(activity,
                    new PermissionRequest.Builder(1)
                            .permissions(PermissionRequestFactory.STORAGE_PERMISSIONS)
                            .secondaryText(permissionRequestFactory.resources.getString(R.string.permission_storage_secondary))
                            .primaryText(permissionRequestFactory.resources.getString(R.string.permission_storage_primary))
                            .build());
        }
        return result;
    }

    /**
     * Counts the permissions that are not granted.<br>
     *
     * @param context
     *            the context asks for permissions.
     * @param aPermissions
     *            permissions strings array.
     * @return true if none of the permissions is granted, false otherwise.
     */
    public final boolean allPermissionsGranted(@NonNull Context context, final String[] aPermissions) {
        int todoCount = 0;
        for (final String aPermission : aPermissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                    context, aPermission)) {
                todoCount++;
            }
        }
        return todoCount == aPermissions.length;
    }

    /**
     * When the dialog mode is on, the system request is only made if some group is seen for the
     * first time (its flag was unset) or a permission is permanently denied. Otherwise a result
     * built from the current permission states is posted to the activity and the app's own dialog
     * is shown instead.
     */
    public final void handlePermissionRequest(Activity activity, PermissionRequest permissionRequest){
		boolean isHandled = false;
		
		if (this.permissionDialogEnabled) {

			// Any permission that matches a group and still has no flag sets isHandled; once set,
			// isHandled stays true, because setDeniedFlag returns true for every permission that
			// reaches it here.
			for (String s : permissionRequest.getPermissions()) {
				if (!ActivityCompat.hasPermanentlyDeniedPermission(activity, new String[]{s})) {
					if (Arrays.asList(CONTACT_PERMISSIONS).contains(s)) {
						if (!isDeniedFlagSet(activity, "checked_contacts_deny"))
							isHandled = setDeniedFlag(activity, s);
					} else if (Arrays.asList(SMS_PERMISSIONS).contains(s)) {
						if (!isDeniedFlagSet(activity, "checked_messages_deny"))
							isHandled = setDeniedFlag(activity, s);
					} else if (Arrays.asList(STORAGE_PERMISSIONS).contains(s)) {
						if (!isDeniedFlagSet(activity, "checked_storage_deny"))
							isHandled = setDeniedFlag(activity, s);
					} else if (Arrays.asList(PHONE_STATE_PERMISSIONS).contains(s)) {
						if (!isDeniedFlagSet(activity, "checked_phone_deny"))
							isHandled = setDeniedFlag(activity, s);
					} else if (s != null && s.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
						if (!isDeniedFlagSet(activity, "checked_location_deny"))
							isHandled = setDeniedFlag(activity, s);
					} else if (s != null && s.equals(Manifest.permission.CAMERA)) {
						if (!isDeniedFlagSet(activity, "checked_camera_deny"))
							isHandled = setDeniedFlag(activity, s);
					}
				} else {
					// A permanently denied permission sets its group flag and always goes to the
					// system request.
					setDeniedFlag(activity, s);
					isHandled = true;
				}
			}

			if (!isHandled) {
				String[] permissions = permissionRequest.getPermissions();
				// Holds one checkSelfPermission result per permission, in the same order as
				// permissions.
				int[] grantResults = new int[permissions.length];
				for (int i = 0; i < grantResults.length; i++) {
					grantResults[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
				}

				// Sending the message before startActivityForResult does not change the order: the
				// message is only handled after this method returns.
				Message message = handler.obtainMessage(MESSAGE_REQUEST_DIRECT_PERMISSIONS, activity);
				Bundle bundle = new Bundle();
				bundle.putInt(EXTRA_REQUEST_CODE, permissionRequest.getRequestCode());
				bundle.putStringArray(EXTRA_PERMISSIONS, permissions);
				bundle.putIntArray(EXTRA_GRANT_RESULTS, grantResults);
				message.setData(bundle);
				message.sendToTarget();

				// Requires at least one permission, because the first one decides which dialog is
				// shown. Location and camera have no dialog; for them only the posted result is
				// delivered.
				String permissionType = permissions[0];
				int permissionDialogRequestCode = PERMISSION_DIALOG_REQUEST_CODE;
				if (Arrays.asList(CONTACT_PERMISSIONS).contains(permissionType)) {
					showPermissionDialog(activity, context.getString(R.string.permission_dialog_contacts_text),
							context.getString(R.string.permission_dialog_contacts_request), permissionDialogRequestCode);
				} else if (Arrays.asList(SMS_PERMISSIONS).contains(permissionType)) {
					showPermissionDialog(activity, context.getString(R.string.permission_dialog_sms_text),
							context.getString(R.string.permission_dialog_sms_request),
							permissionDialogRequestCode);
				} else if (Arrays.asList(STORAGE_PERMISSIONS).contains(permissionType)) {
					showPermissionDialog(activity, context.getString(R.string.permission_dialog_storage_text),
							context.getString(R.string.permission_dialog_storage_request),
							permissionDialogRequestCode);
				} else if (Arrays.asList(PHONE_STATE_PERMISSIONS).contains(permissionType)) {
					showPermissionDialog(activity, context.getString(R.string.permission_dialog_phone_text),
							context.getString(R.string.permission_dialog_phone_request),
							permissionDialogRequestCode);
				}
				return;
			}
		}

		// dialog mode is off or a permission was handled above, so request the permissions
		this.activityCompat.requestPermissions(activity, permissionRequest.getPermissions(), permissionRequest.getRequestCode());
	}

    /**
     * Request all mandatory permissions for the application using ActivityCompat.requestPermissions if needed.
     * @param activity the activity requesting the permissions.
     * @param permissionConstants the interface containing the mandatory permissions.
     * @return true, when a permission request is necessary false otherwise (in this case we can start our application).
     */
    public final boolean requestMandatoryPermissions(@NonNull Activity activity, @NonNull IPermissionConstants permissionConstants) {
        boolean permissionsRequestCalled = false;
        String[] mandatoryPermissions = permissionConstants.getMandatoryPermissions();

        List<String> permissionToRequest = new ArrayList<>();
        for (String permission : mandatoryPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                permissionToRequest.add(permission);
            }
        }
        if (!permissionToRequest.isEmpty()){
            // Request code 1, the same code that checkStoragePermissions builds with.
            activityCompat.requestPermissions(activity, permissionToRequest.toArray(new String[permissionToRequest.size()]), 1);
            permissionsRequestCalled = true;
        }

        return permissionsRequestCalled;
    }

    /**
     * check permissions.<br>
     * @param activity the activity that asks for permissions.
     * @param requiredPerm the permissions that being requested by the app
     * @param requestCode the request number of the request
     * @return true if a request for all required permissions is going to be handled, false otherwise.
     */
    public final boolean requestPermissions(@NonNull Activity activity, String[] requiredPerm, int requestCode) {
        boolean permissionRequested = false;
        List<String> permissionsToGet = new ArrayList<>();

        for (String permission : requiredPerm) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                permissionsToGet.add(permission);
            }
        }

        // When nothing is missing, no system request is made, so the activity receives no
        // onRequestPermissionsResult for this code.
        if (!permissionsToGet.isEmpty()) {
            activityCompat.requestPermissions(activity, permissionsToGet.toArray(new String[permissionsToGet.size()]), requestCode);
            permissionRequested = true;
        }
        return permissionRequested;
    }

    /**
     * the update on sync settings after user changed the permissions in settings.<br>
     */
    public final void updateSyncSettings() {
        this.updateSyncSetting(CONTACT_PERMISSIONS, "contacts.sync");
        this.updateSyncSetting(SMS_PERMISSIONS, "messages.sync");
        this.updateSyncSetting(PHONE_STATE_PERMISSIONS, "calllogs.sync");
        // The storage permissions control five separate settings, each checked on its own.
        this.updateSyncSetting(STORAGE_PERMISSIONS, "settings");
        this.updateSyncSetting(STORAGE_PERMISSIONS, "music.sync");
        this.updateSyncSetting(STORAGE_PERMISSIONS, "document.sync");
        this.updateSyncSetting(STORAGE_PERMISSIONS, "photos.sync");
        this.updateSyncSetting(STORAGE_PERMISSIONS, "videos.sync");
    }

    /**
     * The value "-1" marks a setting that was switched off only because a permission was missing.
     */
    private void updateSyncSetting(String[] permission, String preference) {
        // if permissions are not granted, check shared prefs. and close sync for
        // that feature, just toggle switch on Sync Screen
        if ((!hasAllPermissions(context, permission))
                && this.syncConfigPrefHelper.getSettingAsBoolean2(preference)) {
            // An enabled sync whose permissions are gone is switched off and marked "-1".
            this.syncConfigPrefHelper.setSetting(preference, "-1");
        } else if (hasAllPermissions(context, permission)
                && "-1".equals(this.syncConfigPrefHelper.getSetting(preference))) {

            // Only a setting marked "-1" is turned back on, so a sync the user switched off stays
            // off after the permissions return.
            this.syncConfigPrefHelper.setSettingBoolean(preference, true);
        }
    }

    public final void onPermissionsResult(final int requestCode, final int[] grantResults) {
        // The broadcast and the listener message go out for every result, including request codes
        // that were not issued by request().
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(
                new Intent(PERMISSIONS_CHANGE_ACTION));

        // we also have to inform our registered observers
        this.handler.sendEmptyMessage(MESSAGE_PERMISSIONS_CHANGED);

        // settings change for sync
        this.updateSyncSettings();

        // Only codes issued by request() have an entry. An empty grantResults array counts as
        // granted.
        if (this.operationEntries.containsKey(Integer.valueOf(requestCode))) {
            this.postResult(requestCode, allResultsGranted(grantResults) ? RESULT_GRANTED : RESULT_DENIED);
        }
    }

    /**
     * Compares against 0, so any value other than PERMISSION_GRANTED, including -1, fails.
     */
    public static boolean allResultsGranted(final int[] grantResults) {
        for (final int result : grantResults) {
            if (result != RESULT_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * get permissions to make sync work.<br>
     * @param context the context to check permissions on.
     * @return the permissions request necessary for the correct execution of sync operations.
     */
    public final PermissionRequest buildSyncRequest(@NonNull Context context, @NonNull IPermissionConstants constants) {

        // Returns null when nothing is missing.
        PermissionRequest request = null;
        boolean contactSync = this.syncConfigPrefHelper.getSettingAsBoolean2("contacts.sync");
        boolean smsSync = this.syncConfigPrefHelper.getSettingAsBoolean2("messages.sync");

        boolean contactsPermission = hasAllPermissions(context, CONTACT_PERMISSIONS);
        boolean smsPermission = hasAllPermissions(context, SMS_PERMISSIONS);

        boolean photosSync = this.syncConfigPrefHelper.getSettingAsBoolean2("photos.sync");
        boolean musicSync = this.syncConfigPrefHelper.getSettingAsBoolean2("music.sync");
        boolean documentSync = this.syncConfigPrefHelper.getSettingAsBoolean2("document.sync");

        boolean storagePermission = hasAllPermissions(context,STORAGE_PERMISSIONS);

        List<String> permissions = new ArrayList<>();
        // When both syncs are on and both permissions are missing, one request with code 6 asks
        // for all optional permissions. If only one is missing, only that group's request is
        // built.
        if (contactSync && smsSync) {
            if (!contactsPermission && !smsPermission) {
                request = new PermissionRequest.Builder(6)
                        .permissions(constants.getOptionalPermissions())
                        .secondaryText(permissionRequestFactory.resources
                                .getString(R.string.permission_sync_secondary))
                        .primaryText(permissionRequestFactory.resources
                                .getString(R.string.permission_sync_primary)).build();
            } else if (!contactsPermission) {
                request = permissionRequestFactory.createContactRequest();
            } else if (!smsPermission) {
                request = permissionRequestFactory.createSmsRequest();
            }
        } else if (contactSync && !contactsPermission && !smsSync) {
            request = permissionRequestFactory.createContactRequest();
        } else if (smsSync && !smsPermission && !contactSync) {
            request = permissionRequestFactory.createSmsRequest();
        }
        // When storage is missing, the request built above is replaced by one with code 8 and no
        // texts: storage permissions come first, then the earlier ones, with duplicates dropped by
        // the builder.
        if (!storagePermission) {
            // storage permissions are added in front of the other requested permissions
			permissions.addAll(Arrays.asList(STORAGE_PERMISSIONS));
			if (request != null && request.getPermissions()!= null) {
				for (String permission : request.getPermissions()) {
					permissions.add(permission);
				}
			}
            request = PermissionRequestFactory.createRequest(permissions
                    .toArray(new String[permissions.size()]));
        }
        return request;
    }

    /**
     * @return true if the contact permissions are granted, false otherwise.
     */
    public final boolean hasContactPermissions(){
        return hasAllPermissions(context, CONTACT_PERMISSIONS);
    }

    /**
     * @return true if the storage permissions are granted, false otherwise.
     */
    public final boolean hasContactsPermission() {
        return hasContactPermissions();
    }

    public final boolean hasMessagesPermission() {
        return hasSmsPermissions();
    }

    public final boolean hasStoragePermissions() {
        return hasAllPermissions(context, STORAGE_PERMISSIONS);
    }

    /**
     * @return true if the sms permissions are granted, false otherwise.
     */
    public final boolean hasSmsPermissions() {
        return hasAllPermissions(context, SMS_PERMISSIONS);
    }

    /**
     * @return true if the phone state permissions are granted, false otherwise.
     */
    public final boolean hasPhoneStatePermissions() {
        return hasAllPermissions(context, PHONE_STATE_PERMISSIONS);
    }

	public final IPermissionNotification getPermissionNotification() {
		return permissionNotification;
	}

	/**
	 * Listener registered for permission changes.
	 */
	public interface OnPermissionsChangedListener {
	}

	/**
	 * Holds the callable and the custom data of a pending permission request.
	 */
	static class OperationEntry {

		OperationEntry(PermissionCallable callable, Object data) {
			this.callable = callable;
			this.data = data;
		}

		final PermissionCallable callable;

		final Object data;

	}
}
