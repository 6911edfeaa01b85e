/*
 * Feeds a view pager with panels from a WhatsNewResource, one WhatsNewView per page. The
 * constructor sets the upgrade flag and loads the panel list, so getCount and getPanel work from
 * the first call. Each page view is built in instantiateItem and also serves as the pager's key
 * object, which destroyItem removes from the container.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.gui.views.WhatsNewView;
import com.bridato.syncdrive.android.ui.gui.widget.whatsnew.WhatsNewResource;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.util.Log;

public class WhatsNewAdapter extends PagerAdapter {

    private Context context;
    private WhatsNewResource resource;
    public WhatsNewAdapter(Context context, boolean isUpgrade, ApiConfigManager apiConfigManager, PreferencesEndPoint preferencesEndPoint, Log log) {
        this.context = context;
        this.resource = new WhatsNewResource(context.getResources(),apiConfigManager, preferencesEndPoint, log);
        this.resource.setUpgraded(isUpgrade);
        // Runs after setUpgraded, so the flag is already set when the panel list is loaded.
        this.resource.loadPanelList();
    }

    @Override
    public int getCount() {
        return resource.getPanelCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is built on every call; pages are not cached or reused.
        WhatsNewView view = new WhatsNewView(context, resource.getPanel(position));
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // A page matches its key only when they are the same view object, the one returned by
        // instantiateItem.
        return v == o;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page whenever
        // notifyDataSetChanged is called.
        return POSITION_NONE;
    }
}
