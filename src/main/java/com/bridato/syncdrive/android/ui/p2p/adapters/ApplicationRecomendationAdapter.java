/*
 * Adapter that lists recommended apps read from an XML resource, skipping any package the config
 * manager reports as installed. The constructor builds three parallel lists (models, packageNames,
 * titles), passes the titles to the listener, and registers a local broadcast receiver for the
 * ApplicationsIO.className action. Each such broadcast whose "data" extra parses as JSON appends
 * one entry to all three lists, refreshes the view and notifies the listener again. Callers must
 * call unregister to detach the receiver; getView draws each model's icon and name by position.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser;
import com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser$AppModel;
import com.minonia.mct.sdk.content.extractors.settings.ApplicationsIO;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationRecomendationAdapter extends BaseAdapter {
    /**
     * Kept in step with models, so entry i of packageNames, titles and models describes the same
     * app, in parsed XML order.
     */
    public List<String> packageNames;
    public List<String> titles;
    final List<XmlApprecomendationParser$AppModel> models;
    private final Context context;
    private final Log log;
    private final ApiConfigManager configManager;
    final ApplicationRecomendationAdapter$AppListChanges listener;
    /**
     * Created at field initialisation with a reference to this adapter; it is registered at the
     * end of the constructor and stays registered until unregister.
     */
    BroadcastReceiver receiver = new AppDataReceiver(this);
    
    public ApplicationRecomendationAdapter(final Context context, final Log log, final ApiConfigManager configManager, final ApplicationRecomendationAdapter$AppListChanges listener) {
        this.context = context;
        this.configManager = configManager;
        this.packageNames = new ArrayList<String>();
        this.titles = new ArrayList<String>();
        this.log = log;
        final XmlApprecomendationParser parser = new XmlApprecomendationParser();
        // The parser reads R.xml.app_recommendations, and getApps supplies the list that this
        // adapter then filters in place.
        parser.parseXml(this.context.getResources(), R.xml.app_recommendations);
        this.models = parser.getApps();
        // Apps that are already installed are not recommended
        final Iterator<XmlApprecomendationParser$AppModel> iterator = this.models.iterator();
        while (iterator.hasNext()) {
            final XmlApprecomendationParser$AppModel next = iterator.next();
            if (!this.configManager.isPackageInstalled(next.appBundle)) {
                this.packageNames.add(next.appBundle);
                this.titles.add(next.appName);
            }
            else {
                // Removing through the iterator shrinks models itself without a
                // ConcurrentModificationException, so getCount counts only apps that are not
                // installed.
                iterator.remove();
            }
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("NewApplist@@").append(this.models.size()).append(this.packageNames).append(this.titles);
        // The listener is assigned before it is notified, and a null listener is allowed: it
        // simply gets no callbacks here or from the receiver.
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onAppListChanged(this.titles);
        }
        // From here on, the receiver holds a reference to this adapter until unregister is called.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.receiver, new IntentFilter(ApplicationsIO.className));
    }
    
    /**
     * Any exception from unregistering is swallowed, so calling this more than once does not
     * throw.
     */
    public final void unregister() {
        try {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.receiver);
        }
        catch (Exception ex) {}
    }
    
    @Override
    public int getCount() {
        // Sized from models, which matches the sizes of packageNames and titles because every add
        // or remove touches all three together.
        return this.models.size();
    }
    
    @Override
    public Object getItem(final int n) {
        // No item object is exposed; getView reads models directly by position.
        return null;
    }
    
    @Override
    public long getItemId(final int n) {
        return 0L;
    }
    
    @Override
    public View getView(final int n, View inflate, final ViewGroup viewGroup) {
        // A recycled row is reused as is; a new row is inflated only when none is passed, without
        // attaching it to a parent.
        if (inflate == null) {
            inflate = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.app_recommendation_item, (ViewGroup)null);
        }
        final ImageView imageView = (ImageView)((RelativeLayout)inflate.findViewById(R.id.app_icon_container)).findViewById(R.id.app_icon);
        final XmlApprecomendationParser$AppModel appModel = this.models.get(n);
        // A bitmap takes precedence over a named drawable; if both are null the ImageView is left
        // as it was.
        if (appModel.iconBitmap != null) {
            imageView.setImageBitmap(appModel.iconBitmap);
        }
        else if (appModel.appIcon != null) {
            // The drawable is looked up by name in this app's package; getIdentifier returns 0
            // when no drawable has that name.
            imageView.setImageResource(this.context.getResources().getIdentifier(appModel.appIcon, "drawable", this.context.getPackageName()));
        }
        ((TextView)inflate.findViewById(R.id.app_name)).setText((CharSequence)appModel.appName);
        return inflate;
    }

    /**
     * Static nested receiver that reaches the adapter through an explicit field rather than an
     * implicit outer reference.
     */
    static class AppDataReceiver extends BroadcastReceiver {
        final ApplicationRecomendationAdapter adapter;

        AppDataReceiver(final ApplicationRecomendationAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A null or empty "data" extra is ignored, with no list change and no callback.
            final String stringExtra = intent.getStringExtra("data");
            if (!TextUtils.isEmpty((CharSequence)stringExtra)) {
                // If the payload is not valid JSON, the JSONException is caught and nothing is
                // added or notified.
                try {
                    // Only checks that the payload parses; the result is not used
                    new Application(new JSONObject(stringExtra));
                    // The appended model has null name and bundle, so a null is also added to
                    // packageNames and titles, keeping all three lists the same length.
                    final XmlApprecomendationParser$AppModel appModel = new XmlApprecomendationParser$AppModel();
                    appModel.appName = null;
                    appModel.appBundle = null;
                    this.adapter.models.add(appModel);
                    this.adapter.packageNames.add(appModel.appBundle);
                    this.adapter.titles.add(appModel.appName);
                    // Called after all three lists are updated, so the list view re-reads a
                    // consistent count and models.
                    this.adapter.notifyDataSetChanged();
                    if (this.adapter.listener != null) {
                        this.adapter.listener.onAppListChanged(this.adapter.titles);
                    }
                }
                catch (JSONException ex) {}
            }
        }
    }
}
