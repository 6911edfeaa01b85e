/*
 * Home-screen widget provider: on each update it builds a RemoteViews from one layout in this
 * package and pushes it to every widget id passed in. Enabling and disabling the widget do
 * nothing.
 */
package com.bridato.syncdrive.android.ui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

public class HomeWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            // A fresh RemoteViews is built for each id. An empty id array updates nothing.
            RemoteViews cloudViews = new RemoteViews(context.getPackageName(),  R.layout.bI);
            manager.updateAppWidget(appWidgetId, cloudViews);
        }  
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
