package com.att.android.digitallocker.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.app.GetProperties;
import com.att.eds.digitallocker.bsca.model.Property;
import com.att.eds.digitallocker.json.GsonBuilderFactory;
import com.google.gson.Gson;

import java.util.List;

/**
 * The <code>PropertyManager</code> class retrieves and caches the client
 * properties provided by the BSCA.
 * 
 */
public class PropertyManager {

    static private final String TAG = "DigitalLocker.PropertiesManager";
    static private final String PROPERTIES_VERSION = "1";
    static private final String CLIENT_MIN_VERSION_NAME = "androidphone_ClientIntegerVersionMinimum";
    static private final String CLIENT_CURRENT_VERSION_NAME = "androidphone_ClientCurrentIntegerVersion";

    static private int mClientMinVersionCode = 0;
    static private int mClientCurrentVersionCode = 0;

    /**
     * Retrieves properties from the BSCA.
     * 
     * @param context
     *            The current context
     * @param useCachedPropsIfAvailable
     *            An optional boolean flag that can be set to have the cached properties reused if available otherwise
     *            the latest from the BSCA will be requested
     */
    static public void getProperties(Context context, boolean useCachedPropsIfAvailable) {
        final Context appContext = context.getApplicationContext();
        Log.d(TAG, "getProperties(useCachedConfigIfAvailable=" + useCachedPropsIfAvailable + ")");

        // create listener for the get properties action
        BSCAAdapter.OnActionListener getPropertiesListener = new BSCAAdapter.OnActionListener() {

            @Override
            public void onActionComplete(Action action) {
                if (action instanceof GetProperties) {
                    GetProperties getProps = (GetProperties) action;
                    DigitalLockerApplication app = ((DigitalLockerApplication) context.getApplicationContext());

                    if (getProps.isSuccessful()) {
                        GetProperties.Response getPropsResponse = (GetProperties.Response) getProps.getResponse();
                        // Parse the properties
                        List<Property> properties = getPropsResponse.getProperties();
                        if ((properties != null) && !properties.isEmpty()) {
                            for (Property prop : properties) {
                                if (CLIENT_MIN_VERSION_NAME.equals(prop.getName())) {
                                    mClientMinVersionCode = Integer.parseInt(prop.getValue());
                                } else if (CLIENT_CURRENT_VERSION_NAME.equals(prop.getName())) {
                                    mClientCurrentVersionCode = Integer.parseInt(prop.getValue());
                                }
                            }
                        }

                        // Notify any registered listeners
                        if(app.getPropActionResultListener() != null){
                            app.getPropActionResultListener().onResult(200);
                        }

                        // Store the client copy of properties
                        Gson gson = GsonBuilderFactory.getGsonBuilder().create();
                        UserPreferenceMetadata.setString(appContext, "ATTLocker",
                                "prefCachedProp", gson.toJson(getPropsResponse));
                    } else {
                        Log.i(TAG, "action failed....");
                    }
                }
            }
        };

        GetProperties.Response cachedPropResponse = null;

        // Check if the UI wants to use cached config data if available.
        if (useCachedPropsIfAvailable) {
            Log.d(TAG, "Attempting to use cached properties");
            // Retrieve the client copy of properties (if available)
            String cachedProperties = UserPreferenceMetadata.getString(appContext,
                    "ATTLocker", "prefCachedProp");
            if (cachedProperties != null) {
                Gson gson = GsonBuilderFactory.getGsonBuilder().create();
                cachedPropResponse = gson.fromJson(cachedProperties, GetProperties.Response.class);
            }
        }

        // Create a reference final variable for use in the following anonymous classes
        final GetProperties.Response finalCachedPropResponse = cachedPropResponse;

        // If there is cached config data, simply return it right away
        if (cachedPropResponse != null) {
            Log.d(TAG, "Cached properties was not null");
            Handler handler = new Handler();

            /**
             * Use Handler here to emulate callback in asynchronous response.
             */
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "Notifying app");
                    GetProperties getPropAction = new GetProperties();
                    getPropAction.setResponse(finalCachedPropResponse);
                    getPropAction.setSuccessful(true);
                    getPropertiesListener.onActionComplete(getPropAction);
                }
            });
        } else { // There wasn't any cached data available, so call the BSCA live
            Log.d(TAG, "Retrieving fresh properties from BSCA");

            // create action and fill in request data and send
            GetProperties.Request getPropReq = new GetProperties.Request();
            getPropReq.setversion(PROPERTIES_VERSION);

            BSCAAdapter bscaAdapter = new BSCAAdapter(context, false);
            bscaAdapter.setOnActionListener(getPropertiesListener);
            bscaAdapter.getProperties(getPropReq);
        }
    }

    /**
     * Retrieves properties from the BSCA
     * 
     * @param context
     *            The current context
     */
    static public void getProperties(Context context) {
        getProperties(context, false);
    }

    static public int getClientMinVersionCode() {
        return mClientMinVersionCode;
    }

    static public int getClientCurrentVersionCode() {
        return mClientCurrentVersionCode;
    }
}
