/*
 * Builds explicit intents for the app's screens and starts them from a given Context, Activity or
 * Fragment, choosing task flags, extras and, for screens that report back, one of the request-code
 * constants below. The injected collaborators are used only by launchMainActivity, which starts a
 * sync, finishes the caller and forwards the source intent's action and extras to the splash
 * screen. launchActivity sends incoming share and get-content intents to their handler screens and
 * reports whether it handled the action. The permission launchers store the requested screen, the
 * device type and a root-activity relaunch marker as extras.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.gui.nativeintegration.IntentActivityManager;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AccessCodeActivity;
import com.bridato.syncdrive.android.ui.gui.activities.AddToGroupActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GetContentActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GroupsContactsListActivity;
import com.bridato.syncdrive.android.ui.gui.activities.OneTouchUploadActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileActivity;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileDetailInformation;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileSettings;
import com.bridato.syncdrive.android.ui.gui.activities.ProfileViewActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;
import com.bridato.syncdrive.android.ui.nab.NabBaseActivity;
import com.bridato.syncdrive.android.ui.nab.SettingsContactAccountActivity;
import com.bridato.syncdrive.android.ui.nab.TermsOfService;
import com.bridato.syncdrive.android.ui.permission.SettingsPermissions;
import com.bridato.syncdrive.android.ui.permission.activities.PermissionActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLauncher
{
    private final IntentActivityManager mIntentActivityManager;
    private final PreferenceManager mPreferenceManager;

    private final SyncDrive mSyncDrive;
    /**
     * Request code used when the contact-account settings and access-code screens are started for
     * a result, so the caller's onActivityResult can tell their results apart from others.
     */
    public static final int EXIT_ON_PROVISION = 2;
    public static final int MANDATORY_PERMISSION_GRANTED_QRCODE_TARGET = 7;
    public static final int MANDATORY_PERMISSION_GRANTED_QRCODE_SOURCE = 6;
    public static final int MANDATORY_PERMISSION_GRANTED_SETTINGS_BACKUP = 8;
    /**
     * Request code for both add-to-group screens; when it is passed to launchPermissionActivity,
     * it also adds the FROM_ROOTACTIVITY_TO_RELAUNCH extra.
     */
    public static final int MANDATORY_PERMISSION_GRANTED_ROOTACTIVITY = 3;

    @Inject
    public ActivityLauncher(final IntentActivityManager intentActivityManager,
            final PreferenceManager preferenceManager, final SyncDrive syncDrive)
    {
        mIntentActivityManager = intentActivityManager;
        mPreferenceManager = preferenceManager;
        mSyncDrive = syncDrive;
    }

    /**
     * Adds NEW_TASK because a plain Context, unlike an Activity, has no task of its own to start
     * into; the other two flags bring an existing terms screen forward instead of pushing a
     * duplicate.
     */
    public void launchTermsOfService(final Context context)
    {
        final Intent outIntent = new Intent(context, TermsOfService.class);
        outIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(outIntent);
    }

    /**
     * Java picks this overload at compile time when the argument's static type is Activity; it
     * starts the screen in the caller's own task with no flags.
     */
    public void launchTermsOfService(final Activity activity)
    {
        final Intent outIntent = new Intent(activity, TermsOfService.class);
        activity.startActivity(outIntent);
    }

    /**
     * The context must be a NabBaseActivity, since it is cast to one and finished before the
     * splash intent is built; the sync is started first, whatever happens after.
     */
    public void launchMainActivity(final Context context, final Intent sourceIntent)
    {
        mSyncDrive.startSync();
        ((NabBaseActivity) context).finish();
        Intent splash = new Intent(context, SplashConnectingActivity.class);
        // Only while the preference is unset does a call add no_auth_if_succeed_earlier, and it
        // sets the preference at once, so later launches omit the extra.
        if (!mPreferenceManager.isSplashLaunchedOnce())
        {
            splash.putExtra("no_auth_if_succeed_earlier", true);
            mPreferenceManager.setSplashLaunchedOnce(true);
        }
        // For a get-content source nothing is started here, so the caller ends up finished with no
        // splash shown.
        if (!sourceIntent.getBooleanExtra("is_get_content_intent", false))
        {
            // setFlags replaces any flags already on the splash intent.
            splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            String action = sourceIntent.getAction();
            // Example: a launcher tap (ACTION_MAIN) or an intent with no action gets the manager's
            // main action, while ACTION_VIEW passes through unchanged.
            if (Intent.ACTION_MAIN.equals(action) || TextUtils.isEmpty(action))
            {
                action = mIntentActivityManager.getMainAction();
            }

            splash.setAction(action);
            // Copied after the first-launch extra, so a source extra with the same key overwrites
            // it.
            splash.putExtras(sourceIntent);

            context.startActivity(splash);

        }
    }

    /**
     * Returns true once it has started a handler for GET_CONTENT, SEND or SEND_MULTIPLE, and false
     * for any other action, leaving that case to the caller; the intent must carry an action,
     * since switching on a null String throws NullPointerException.
     */
    public boolean launchActivity(Activity activity, Intent intent)
    {
        boolean returnValue = true;
        Intent targetIntent;
        switch (intent.getAction())
        {
            case Intent.ACTION_GET_CONTENT:
                // Copies the whole incoming intent, data and extras included, and only redirects
                // its component; setFlags drops the copied flags, and FORWARD_RESULT makes
                // GetContentActivity's result go to whoever started this activity.
                targetIntent = new Intent(intent)
                        .setComponent(new ComponentName(activity, GetContentActivity.class))
                        .setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                activity.startActivity(targetIntent);
                break;
            case Intent.ACTION_SEND:
            case Intent.ACTION_SEND_MULTIPLE:
                // addFlags keeps the incoming flags and adds NEW_TASK, unlike the get-content
                // branch, which replaces them.
                targetIntent = new Intent(intent)
                        .setComponent(
                                new ComponentName(activity, OneTouchUploadActivity.class))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(targetIntent);
                break;
            default:
                returnValue = false;
                break;

        }
        return returnValue;
    }

    /**
     * CLEAR_TOP reuses an instance already in the task and closes the screens above it; the next
     * three launchers do the same.
     */
    public void launchProfileSettings(final Context context)
    {
        final Intent intent = new Intent(context, ProfileSettings.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void launchProfileDetailInformation(final Context context)
    {
        final Intent intent = new Intent(context, ProfileDetailInformation.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    /**
     * The account name travels under the profilename key.
     */
    public void launchProfileActivity(final Context context, final String accountName)
    {
        final Intent profileIntent = new Intent(context, ProfileViewActivity.class);
        profileIntent.putExtra("profilename", accountName);
        profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(profileIntent);
    }

    public void launchProfileView(final Context context)
    {
        final Intent profileIntent = new Intent(context, ProfileActivity.class);
        profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(profileIntent);
    }

    /**
     * The group id is stored under the group_name key, and the three other keys are sent as empty
     * strings.
     */
    public void launchContactGroupActivity(Activity parentActivity, String groupId)
    {
        final Intent contactGroupIntent = new Intent(parentActivity,
                GroupsContactsListActivity.class);
        contactGroupIntent.putExtra("group_name", groupId);
        contactGroupIntent.putExtra("title", "");
        contactGroupIntent.putExtra("contact_key", "");
        contactGroupIntent.putExtra("monitor_group_screen", "");
        parentActivity.startActivity(contactGroupIntent);
    }

    /**
     * Starting from the fragment sends the result to the fragment's own onActivityResult with
     * EXIT_ON_PROVISION; the fragment must be attached, since its activity serves as the intent's
     * context.
     */
    public void launchSettingsContactAccountClass(final Fragment fragment,
            final Parcelable[] accounts)
    {
        Intent settingsIntent = new Intent(fragment.getActivity(),
                SettingsContactAccountActivity.class);
        settingsIntent.putExtra("accounts", accounts);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        fragment.startActivityForResult(settingsIntent, ActivityLauncher.EXIT_ON_PROVISION);
    }

    public void launchAddToGroupActivity(final Activity activity,
            final List<String> selectedContacts)
    {
        final Intent intent = new Intent(activity, AddToGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Copied into an ArrayList because putStringArrayListExtra accepts only that type; a null
        // list throws NullPointerException here.
        ArrayList<String> selectedKeys = new ArrayList<String>(selectedContacts);
        intent.putStringArrayListExtra("_id", selectedKeys);
        activity.startActivityForResult(intent, ActivityLauncher.MANDATORY_PERMISSION_GRANTED_ROOTACTIVITY);
    }

    /**
     * Same as launchAddToGroupActivity, plus the accountName extra, with the same request code.
     */
    public void launchAddToGroupContactActivity(final Activity activity,
            final List<String> selectedContacts, String accountName)
    {
        final Intent intent = new Intent(activity, AddToGroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ArrayList<String> selectedKeys = new ArrayList<String>(selectedContacts);
        intent.putStringArrayListExtra("_id", selectedKeys);
        intent.putExtra("accountName", accountName);
        activity.startActivityForResult(intent, ActivityLauncher.MANDATORY_PERMISSION_GRANTED_ROOTACTIVITY);
    }

    /**
     * REORDER_TO_FRONT brings an existing access-code screen forward; its result arrives with
     * EXIT_ON_PROVISION, the same code the contact-account settings screen uses.
     */
    public void launchAccessCodeActivity(Activity activity)
    {
        Intent settingsIntent = new Intent(activity, AccessCodeActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(settingsIntent, ActivityLauncher.EXIT_ON_PROVISION);
    }

    /**
     * Delegates with device type 12, which the five-argument form stores unchanged.
     */
    public void launchPermissionActivity(Activity activity, int requestCode, int whichScreen, boolean shouldStartForResult) {
        launchPermissionActivity(activity,  requestCode, whichScreen, shouldStartForResult, 12);
    }
    /**
     * whichScreen is stored as WHICH_SCREEN; when shouldStartForResult is false, requestCode still
     * decides the relaunch extra, but no result comes back.
     */
    public void launchPermissionActivity(Activity activity, int requestCode, int whichScreen, boolean shouldStartForResult,int deviceType) {

        final Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("WHICH_SCREEN",whichScreen);
        if (requestCode == ActivityLauncher.MANDATORY_PERMISSION_GRANTED_ROOTACTIVITY) {
            intent.putExtra("FROM_ROOTACTIVITY_TO_RELAUNCH", 9);
        }
        // Only device types 10 and 11 are passed through; anything else falls back to 12
        if (deviceType==10 || deviceType==11) {
            intent.putExtra("permissions_device_type", deviceType);
        }
        else {
            intent.putExtra("permissions_device_type", 12);
        }
        // startActivityForResult delivers the outcome to this activity's onActivityResult under
        // requestCode.
        if (shouldStartForResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Same extras and launch choice as the five-argument form, plus settingsPermissions under
     * settings_permissions_data.
     */
    public void launchPermissionActivity(Activity activity, int requestCode, int whichScreen, boolean shouldStartForResult,int deviceType,SettingsPermissions settingsPermissions) {

        final Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("WHICH_SCREEN",whichScreen);
        if (requestCode == ActivityLauncher.MANDATORY_PERMISSION_GRANTED_ROOTACTIVITY) {
            intent.putExtra("FROM_ROOTACTIVITY_TO_RELAUNCH", 9);
        }
        // Example: a device type of 10 or 11 is stored as given, while 0 or 13 is stored as 12.
        if (deviceType==10 || deviceType==11) {
            intent.putExtra("permissions_device_type", deviceType);
        }
        else {
            intent.putExtra("permissions_device_type", 12);
        }
        intent.putExtra("settings_permissions_data",settingsPermissions);
        if (shouldStartForResult) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
