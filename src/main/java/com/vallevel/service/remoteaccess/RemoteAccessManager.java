package com.vallevel.service.remoteaccess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.ShareObject;
import com.vallevel.service.remoteaccess.request.connector.BRequestRefreshContactActivityConnector;
import com.vallevel.service.request.BAbstractRequestConnector;
import com.vallevel.service.request.BAbstractRequestHelper;
import com.vallevel.service.request.BRequestRetryController;
import com.vallevel.service.request.connector.IResponse;
import com.vallevel.tools.DateTools;
import com.vallevel.tools.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Remote access side of the service: refreshes the contact activity (how many contacts changed on
 * the server since the start of each of three periods) through one batch request, and sends the
 * counts to the API (DefaultRemoteAccess). The server is the one the user directory commands name;
 * its batch service and contacts are at BATCH_PATH and CONTACTS_PATH under it.
 */
public class RemoteAccessManager extends BAbstractObserversManager implements BAbstractRequestHelper.IResponseReceiver {

    public static final String NAME = "RemoteAccessManager";
    public static final String COMMAND_REFRESH_CONTACT_ACTIVITY = "service.impl.RemoteAccessManager.command.refreshcontactactivity";

    /** Names of the queries of the batch: contacts changed since each period's start, latest icons. */
    public static final String QRETRIEVE_PERIOD1 = "qretrieveperiod1";
    public static final String QRETRIEVE_PERIOD2 = "qretrieveperiod2";
    public static final String QRETRIEVE_PERIOD3 = "qretrieveperiod3";
    public static final String QRETRIEVE_6 = "qretrieve6";
    /** Suffixes of the preferences the connector keeps for each query. */
    public static final String PREF_DATE = ".date";
    public static final String PREF_CONTENTRANGE = ".contentrange";
    public static final String PREF_ICONURI = ".iconuri";
    public static final String PREF_ICONETAG = ".iconetag";

    public static final String BATCH_PATH = "/batch";
    public static final String CONTACTS_PATH = "/contacts";

    private static final String TAG = "RemoteAccessManager - ";
    private static final String[] PERIOD_EXTRAS = { " INPUT_PARAM_DATE_PERIOD1", " INPUT_PARAM_DATE_PERIOD2", " INPUT_PARAM_DATE_PERIOD3" };
    private static final String[] PERIOD_QUERIES = { QRETRIEVE_PERIOD1, QRETRIEVE_PERIOD2, QRETRIEVE_PERIOD3 };
    private static final String USER_PREFERENCES = NAME + ".user";
    private static final String EXTRA_URL = "service.userdirectory.param.url";
    private static final String EXTRA_LOGIN = "service.userdirectory.param.login";
    private static final String EXTRA_TOKEN = "service.userdirectory.param.authtoken";
    private static final int OPERATION_REFRESH_CONTACT_ACTIVITY = 0x52410001;

    /** Sends the refresh requests to the request manager. */
    static class RefreshHelper extends BAbstractRequestHelper {
        RefreshHelper(Context context, Handler handler, IResponseReceiver receiver) {
            super(context, handler, receiver, null);
        }

        @Override
        protected String getRequestFactory() {
            return BRequestRefreshContactActivityConnector.class.getName();
        }

        boolean refresh(String[] strings, Bundle bundle) {
            return sendRequest(OPERATION_REFRESH_CONTACT_ACTIVITY, 0, 0, BRequestRetryController.RETRY_POLICY_NONE, strings,
                    null, null, bundle) != null;
        }
    }

    private RefreshHelper _requestHelper;
    /** Start of each period of the refresh under way, null when none is. */
    private long[] _periodTimes;

    /** Keeps the server URL and sign-in that user directory commands carry; a logout forgets them. */
    public static void saveUserParameters(Context context, Intent intent) {
        SharedPreferencesManager user = new SharedPreferencesManager(context, USER_PREFERENCES);
        if ("service.user.command.logout".equals(intent.getStringExtra(DeviceServiceApi.EXTRA_COMMAND))) {
            user.clear();
        }
        for (String extra : new String[] { EXTRA_URL, EXTRA_LOGIN, EXTRA_TOKEN }) {
            if (intent.hasExtra(extra)) {
                user.putString(extra, intent.getStringExtra(extra));
            }
        }
        user.commit();
    }

    /** The server URL or authentication token (authtoken) that the last user directory commands gave. */
    public static String getUserParameter(Context context, String name) {
        return new SharedPreferencesManager(context, USER_PREFERENCES).getString("service.userdirectory.param." + name, null);
    }

    @Override
    public void onCreate(IServiceManager serviceManager, TServiceParameters serviceParameters,
            Map<String, ShareObject> mapShareObjects) {
        super.onCreate(serviceManager, serviceParameters, mapShareObjects);
        _requestHelper = new RefreshHelper(_context, new Handler(Looper.getMainLooper()), this);
    }

    @Override
    public boolean backGroundRequired() {
        return _periodTimes != null;
    }

    @Override
    public void onNewCommand(Intent intent) {
        String command = intent.getStringExtra(DeviceServiceApi.EXTRA_COMMAND);
        if (!COMMAND_REFRESH_CONTACT_ACTIVITY.equals(command)) {
            Log.w(CoreConfig.TAG, TAG + "unknown command " + command);
            return;
        }
        if (_periodTimes != null) {
            sendResult(11, null);
            return;
        }
        SharedPreferencesManager user = new SharedPreferencesManager(_context, USER_PREFERENCES);
        String url = user.getString(EXTRA_URL, null);
        String[] strings = new String[5];
        long[] times = new long[PERIOD_EXTRAS.length];
        boolean missing = TextUtils.isEmpty(url);
        for (int i = 0; i < PERIOD_EXTRAS.length; i++) {
            strings[2 + i] = intent.getStringExtra(PERIOD_EXTRAS[i]);
            times[i] = DateTools.parseDate(strings[2 + i]);
            missing |= times[i] < 0;
        }
        if (missing) {
            Log.e(CoreConfig.TAG, TAG + "refresh: no server URL or period");
            sendResult(12, null);
            return;
        }
        url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        strings[0] = url + BATCH_PATH;
        strings[1] = url + CONTACTS_PATH;
        Bundle bundle = new Bundle();
        bundle.putString(BAbstractRequestConnector.PARAM_TOKEN, user.getString(EXTRA_TOKEN, null));
        _periodTimes = times;
        if (!_requestHelper.refresh(strings, bundle)) {
            _periodTimes = null;
            sendResult(10, null);
        }
    }

    /** The batch ran: the count of each period is the total its query matched. */
    @Override
    public void onResponseReceived(IResponse response) {
        long[] times = _periodTimes;
        _periodTimes = null;
        if (times == null || response == null) {
            return;
        }
        int status = response.getStatus();
        int error = (status == 0 || status == 5) ? status : (response.getErrorType() > 0 ? response.getErrorType() : 10);
        ArrayList<RemoteAccessContactActivity> activities = new ArrayList<RemoteAccessContactActivity>();
        if (error == 0 || error == 5) {
            SharedPreferencesManager saved = new SharedPreferencesManager(_context,
                    BRequestRefreshContactActivityConnector.class.getName());
            for (int i = 0; i < PERIOD_QUERIES.length; i++) {
                activities.add(new RemoteAccessContactActivity(PERIOD_QUERIES[i], 0,
                        saved.getInt(PERIOD_QUERIES[i] + PREF_CONTENTRANGE, 0), times[i]));
            }
        }
        sendResult(error, activities);
    }

    /** State 1 (refresh ended) with its error code and, on success, the activities. */
    private void sendResult(int errorCode, ArrayList<RemoteAccessContactActivity> activities) {
        Intent intent = new Intent();
        intent.putExtra("ApiLauncherClass", _apiLauncherClass);
        intent.putExtra("RemoteAccess_state", 1);
        intent.putExtra("RemoteAccess_error_code", errorCode);
        if (activities != null && !activities.isEmpty()) {
            intent.putParcelableArrayListExtra("RemoteAccess_reponsevalue_list", activities);
        }
        DeviceServiceApi.sendBroadcast(_context, "send_api_event", intent);
    }
}
