package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser$AppModel;
import com.minonia.p2p.containers.settings.Application;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appends one entry for each non-empty "data" broadcast, then notifies both the list view and the
 * listener.
 */
class ApplicationRecomendationAdapter$1 extends BroadcastReceiver {
    final ApplicationRecomendationAdapter adapter;
    
    ApplicationRecomendationAdapter$1(final ApplicationRecomendationAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String stringExtra = intent.getStringExtra("data");
        // A null or empty payload is ignored.
        if (!TextUtils.isEmpty((CharSequence)stringExtra)) {
            try {
                // Only checks that the payload parses; the result is not used
                new Application(new JSONObject(stringExtra));
                // The lists change only after parsing succeeds, so a payload that throws
                // JSONException leaves them untouched.
                final XmlApprecomendationParser$AppModel appModel = new XmlApprecomendationParser$AppModel();
                appModel.appName = null;
                appModel.appBundle = null;
                this.adapter.models.add(appModel);
                this.adapter.packageNames.add(appModel.appBundle);
                this.adapter.titles.add(appModel.appName);
                // Must follow the add to models, so that getCount reports the new row.
                this.adapter.notifyDataSetChanged();
                if (this.adapter.listener != null) {
                    this.adapter.listener.onAppListChanged(this.adapter.titles);
                }
            }
            catch (JSONException ex) {}
        }
    }
}
