package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.util.Log;

/**
 * Base of the app's list adapters: holds the context, log and configuration they share. Row ids
 * are the row positions unless a subclass knows better.
 */
public abstract class AbstractBaseAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final Log mLog;
    protected final ApiConfigManager mApiConfigManager;

    protected AbstractBaseAdapter(Context context, Log log, ApiConfigManager apiConfigManager) {
        this.mContext = context;
        this.mLog = log;
        this.mApiConfigManager = apiConfigManager;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
