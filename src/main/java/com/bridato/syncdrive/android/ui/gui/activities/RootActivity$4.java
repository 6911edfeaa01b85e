package com.bridato.syncdrive.android.ui.gui.activities;

import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.util.Log;

class RootActivity$4 extends AsyncTask<Void, Void, Void> {
    private ApiConfigUpdater.ConfigChangedType configChangedType;
    final RootActivity activity;

    RootActivity$4(RootActivity activity, Log log) {
        super(log);
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        this.activity.mApiConfigManager.registerConfigListener();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.configChangedType = this.activity.mApiConfigManager.getConfigChangedType();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        ApiConfigUpdater.ConfigChangedType changedType = this.activity.mApiConfigManager.getConfigChangedType();
        if (changedType == ApiConfigUpdater.ConfigChangedType.CLIENT || changedType == ApiConfigUpdater.ConfigChangedType.CARRIER_AND_CLIENT) {
            this.activity.checkUpdate();
        }
    }
}
