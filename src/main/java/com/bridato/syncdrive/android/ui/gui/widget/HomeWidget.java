/*
 * Home-screen widget provider that drives everything through broadcasts sent back to itself.
 * onUpdate binds five buttons to PendingIntents whose actions name the button, and onReceive
 * dispatches on the action. A click action opens an activity with a bundle of extras. The
 * widget-update action writes four counts into the layout and swaps the visibility of two views,
 * then schedules an alarm that later sends "swapBackViews" to swap them back. The class keeps no
 * fields; the only state lives in the widgets' RemoteViews and the pending alarm.
 */
package com.bridato.syncdrive.android.ui.gui.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.homescreen.HomeScreenConstants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;
import com.bridato.syncdrive.android.ui.gui.activities.ItemsBackupScreenActivity;
import com.bridato.syncdrive.android.ui.gui.activities.MusicViewPager;

public class HomeWidget extends AppWidgetProvider implements
        Constants, HomeScreenConstants {
    @Override
    public void onUpdate(Context context, AppWidgetManager ma,
            int[] appWidgetIds) {
        // Every widget id gets an identical RemoteViews, so all placed instances share the same
        // button bindings.
        for (int appWidgetId: appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.bI);

            views.setOnClickPendingIntent(R.id.pT,
                    createBroadcastIntent(context, "photosClick"));
            views.setOnClickPendingIntent(R.id.pS,
                    createBroadcastIntent(context, "musicClick"));
            views.setOnClickPendingIntent(R.id.pP,
                    createBroadcastIntent(context, "docsClick"));
            views.setOnClickPendingIntent(R.id.pO,
                    createBroadcastIntent(context, "contactsClick"));
            views.setOnClickPendingIntent(R.id.pU,
                    createBroadcastIntent(context, "sharesClick"));

            ma.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Each PendingIntent uses request code 0 and no flags; the five stay distinct only because
     * their actions differ, and matching PendingIntents are compared by action and component.
     */
    private static PendingIntent createBroadcastIntent(Context context,
            String action) {
        Intent intent = new Intent(context, HomeWidget.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate;
        // custom actions then fall through to the checks below.
        super.onReceive(context, intent);
        if ("com.minonia.syncdrive.widgetupdate".equals(intent.getAction())) {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(),
                                                R.layout.bI);
            // Counts come from int extras, and a missing extra leaves the text empty rather than
            // showing 0.
            views.setTextViewText(R.id.nN,
                    getIntExtraText(intent, "photos"));
            views.setTextViewText(R.id.nM,
                    getIntExtraText(intent, "music"));
            views.setTextViewText(R.id.nL,
                    getIntExtraText(intent, "docs"));
            views.setTextViewText(R.id.nK,
                    getIntExtraText(intent, "contacts"));
            views.setViewVisibility(R.id.pR, View.INVISIBLE);
            views.setViewVisibility(R.id.pQ, View.VISIBLE);
            
            // Swap the views back after one minute
            Intent swapBack = new Intent(context, HomeWidget.class);
            // Because the alarm's PendingIntent is always built the same way, a second update
            // arriving before the minute is up replaces the pending alarm. For example, updates at
            // 0 s and 30 s give a single swap back at 90 s. ELAPSED_REALTIME does not wake the
            // device, so while it sleeps the swap waits until it wakes.
            swapBack.setAction("swapBackViews");
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 60000L,
                    PendingIntent.getBroadcast(context, 0, swapBack, 0));
            // This pushes to every instance of this widget at once. The delayed swap back later
            // updates only the two swapped views.
            instance.updateAppWidget(new ComponentName(context.getPackageName(),
                                                       HomeWidget.class.getCanonicalName()),
                                     views);
        } else if ("swapBackViews".equals(intent.getAction())) {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bI);
            views.setViewVisibility(R.id.pQ, View.INVISIBLE);
            views.setViewVisibility(R.id.pR, View.VISIBLE);
            // Asks for every id currently placed for this provider. The partial update changes
            // only the two visibilities and keeps the counts written earlier.
            instance.partiallyUpdateAppWidget(instance.getAppWidgetIds(new ComponentName(
                    context.getPackageName(), HomeWidget.class.getCanonicalName())), views);
        } else if ("photosClick".equals(intent.getAction())) {

            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 1);
            bundle.putString("adapter_type", "PICTURE");
            bundle.putInt("page_index", 0);
            // This second put replaces "PICTURE" under the same key, so the activity receives
            // "GALLERY".
            bundle.putString("adapter_type", "GALLERY");

            Intent openAllPhotos = new Intent(context, GridListViewPager.class);
            openAllPhotos.putExtras(bundle);
            // The receiver's context is not an activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK; each click branch sets it for that reason.
            openAllPhotos.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openAllPhotos);
        } else if ("musicClick".equals(intent.getAction())) {

            Bundle bundle = new Bundle();
            bundle.putInt("page_index", 2);
            bundle.putString("adapter_type", "SONG");
            bundle.putInt("MODE", 1);

            Intent openAllSongs = new Intent(context, MusicViewPager.class);
            openAllSongs.putExtras(bundle);
            openAllSongs.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openAllSongs);
        } else if ("docsClick".equals(intent.getAction())) {

            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 1);
            bundle.putInt("page_index", 0);
            bundle.putString("adapter_type", "DOCUMENT");
            // The documents screen is opened sorted on "versionCreated" in descending order, with
            // a title from a string resource and an options menu id passed along.
            bundle.putString("field", "versionCreated");
            bundle.putString("direction", "desc");
            bundle.putString("name", context.getResources().getString(R.string.dD));

            bundle.putInt("options_menu_res_id", R.menu.r);

            Intent openAllDoc = new Intent(context, GridListViewPager.class);
            openAllDoc.putExtras(bundle);
            openAllDoc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openAllDoc);
        } else if ("contactsClick".equals(intent.getAction())) {
            // Contacts go to a different activity and carry only the mode and adapter type, with
            // no page index.
            Bundle bundle = new Bundle();
            bundle.putInt("MODE", 1);
            bundle.putString("adapter_type", "CONTACTS");

            Intent openAllContacts = new Intent(context, ItemsBackupScreenActivity.class);
            openAllContacts.putExtras(bundle);
            openAllContacts.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openAllContacts);
        } else if ("sharesClick".equals(intent.getAction())) {
            // The shares branch is the only one that sends no "MODE" extra.
            Bundle bundle = new Bundle();
            bundle.putString("adapter_type", "SHARE");
            bundle.putInt("page_index", 0);
            
            Intent openWidgetShares = new Intent(context, GridListViewPager.class);
            openWidgetShares.putExtras(bundle);
            openWidgetShares.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openWidgetShares);
        }
    }

    /**
     * The hasExtra check tells an absent extra apart from a real 0: "photos" = 12 gives "12",
     * absent gives "". An extra that is present but not an int reads as the default 0 and shows
     * "0".
     */
    private static String getIntExtraText(Intent intent, String name) {
        return intent.hasExtra(name) ? String.valueOf(intent.getIntExtra(name, 0)) : "";
    }
}
